/*
 * Supplies a list of preformatted date strings to a wheel picker, one row per index.
 */
package com.mivavel.adapters;

import android.content.Context;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelDateAdapter extends AbstractWheelTextAdapter {
    private ArrayList<String> dates;

    public WheelDateAdapter(Context context, int itemResource, int itemTextResource, ArrayList<String> dates) {
        super(context, itemResource, itemTextResource);
        this.dates = dates;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // An index outside the list returns null instead of throwing.
        return (index >= 0 && index < dates.size()) ? dates.get(index) : null;
    }

    @Override
    public int getItemsCount() {
        // A null list counts as zero rows.
        return (dates != null) ? dates.size() : 0;
    }
}
