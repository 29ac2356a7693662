/*
 * Shows a bottom popup with three cascading wheels for province, city and area read from AreaDAO,
 * and hands the three selected AreaBean objects to a listener when Finish is tapped. Provinces
 * load once in initData. updateCity reads the province under the wheel, loads its cities, resets
 * the city wheel to its first item and calls updateArea, which loads that city's areas and selects
 * the first one. onChanged starts the same chain from whichever wheel moved, so mCurrentProvince,
 * mCurrentCity and mCurrentArea follow the wheels as they turn.
 */
package com.mivavel.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.mivavel.R;
import com.mivavel.adapters.WheelLocationAdapter;
import com.mivavel.db.AreaBean;
import com.mivavel.db.AreaDAO;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class JyLocationWheel extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

    private static final String TAG = "JyLocationWheel";

    private View wheelView;
    private View root;
    private Button btn_finish;
    private WheelView province, city, area;

    private AreaDAO dao;
    private Activity context;

    /**
     * Lists backing the wheels. Wheel index i corresponds to item i, which is how updateCity and
     * updateArea map a position to an id.
     */
    private ArrayList<AreaBean> mProvinces = new ArrayList<AreaBean>();
    private ArrayList<AreaBean> mCitys = new ArrayList<AreaBean>();
    private ArrayList<AreaBean> mAreas = new ArrayList<AreaBean>();

    private AreaBean mCurrentProvince;
    private AreaBean mCurrentCity;
    private AreaBean mCurrentArea;

    private JyLocationWheelClick listener;

    public JyLocationWheel(Activity context) {
        super(context);
        dao = new AreaDAO(context);
        this.context = context;

        wheelView = LayoutInflater.from(context).inflate(R.layout.pop_wheel, null);
        root = wheelView.findViewById(R.id.pop_wheel_root);
        btn_finish = (Button) wheelView.findViewById(R.id.pop_wheel_finish);
        province = (WheelView) wheelView.findViewById(R.id.pop_wheel_left);
        city = (WheelView) wheelView.findViewById(R.id.pop_wheel_center);
        area = (WheelView) wheelView.findViewById(R.id.pop_wheel_right);
        initData();

        btn_finish.setOnClickListener(this);
        root.setOnClickListener(this);
        province.setViewAdapter(new WheelLocationAdapter(context, R.layout.item_wheel_location,
                R.id.item_wheel_location_content, mProvinces));
        province.addChangingListener(this);
        city.addChangingListener(this);
        area.addChangingListener(this);

        province.setVisibleItems(7);
        city.setVisibleItems(7);
        area.setVisibleItems(7);

        // Runs the cascade once for province index 0, so the current province, city and area are
        // set before the first tap on Finish. getProvince must return a non-empty list, because
        // updateCity reads the item at the wheel's current index.
        updateCity();
        updateArea();

        setContentView(wheelView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.pop_dark_bg));
        setBackgroundDrawable(dw);
    }

    public void show() {
        // The popup is anchored to the first child of the activity's content frame and pinned to
        // the bottom edge, spanning the full width.
        View content = context.findViewById(android.R.id.content);
        View view = ((ViewGroup) content).getChildAt(0);
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Tapping the dimmed root dismisses without a callback. Finish calls the listener, which
        // must already have been set through setListener, and then dismisses.
        switch (v.getId()) {
            case R.id.pop_wheel_root:
                dismiss();
                break;
            case R.id.pop_wheel_finish:

                listener.click(mCurrentProvince, mCurrentCity, mCurrentArea);

                dismiss();
                break;
        }
    }

    private void initData() {

        mProvinces = dao.getProvince();

    }

    private void updateCity() {
        int position = province.getCurrentItem();
        mCurrentProvince = mProvinces.get(position);
        System.out.println("province = " + mCurrentProvince.getName());
        int provinceID = mCurrentProvince.getId();
        // The province id decides which cities load. A null result only logs and leaves the city
        // wheel and mCurrentCity as they were.
        mCitys = dao.getCity(provinceID);
        if (mCitys != null) {
            city.setViewAdapter(new WheelLocationAdapter(context, R.layout.item_wheel_location,
                    R.id.item_wheel_location_content, mCitys));
            city.setCurrentItem(0);
            updateArea();
        } else {
            Log.i(TAG, "mCitys is null");
        }
    }

    private void updateArea() {
        int position = city.getCurrentItem();
        mCurrentCity = mCitys.get(position);
        System.out.println("city = " + mCurrentCity.getName());
        int cityID = mCurrentCity.getId();
        mAreas = dao.getArea(cityID);
        if (mAreas != null) {
            area.setViewAdapter(new WheelLocationAdapter(context, R.layout.item_wheel_location,
                    R.id.item_wheel_location_content, mAreas));
            area.setCurrentItem(0);
            // Resetting the area wheel to item 0 also resets mCurrentArea here; on later scrolls,
            // the area case of onChanged updates it.
            mCurrentArea = mAreas.get(0);
            System.out.println("area = " + mCurrentArea.getName());
        } else {
            Log.i(TAG, "mArea is null");
        }
    }

    public void setListener(JyLocationWheelClick listener) {
        this.listener = listener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == province) {
            updateCity();
        } else if (wheel == city) {
            updateArea();
        } else if (wheel == area) {
            // newValue is the wheel's new index and is used directly as the position in mAreas.
            mCurrentArea = mAreas.get(newValue);
            System.out.println("area = " + mCurrentArea.getName());
        }
    }

    public interface JyLocationWheelClick {
        void click(AreaBean province, AreaBean city, AreaBean area);
    }
}
