/*
 * Supplies AreaBean entries to a wheel picker and shows each area's name as the row text.
 */
package com.mivavel.adapters;

import android.content.Context;

import com.mivavel.db.AreaBean;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelLocationAdapter extends AbstractWheelTextAdapter {
    private ArrayList<AreaBean> areas;

    public WheelLocationAdapter(Context context, int itemResource, int itemTextResource, ArrayList<AreaBean> areas) {
        super(context, itemResource, itemTextResource);
        this.areas = areas;
    }

    @Override
    public int getItemsCount() {
        // A null list counts as zero rows.
        return (areas != null) ? areas.size() : 0;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Returns null both for an index outside the list and for an area without a name, so the
        // wheel gets no text in either case.
        if (index >= 0 && index < areas.size()) {
            AreaBean area = areas.get(index);
            if (area.getName() != null) {
                return area.getName();
            }
        }
        return null;
    }
}
