/*
 * Shows a bottom popup with three cascading wheels for province, city and scenic spot read from
 * ScenicDAO, and hands the selected AreaBean objects to a listener on Finish. Provinces load once
 * in initData. updateCity loads the chosen province's cities, resets the city wheel and calls
 * updateArea, which loads that city's scenic spots through getScenic and selects the first.
 * onChanged runs the same chain from the wheel that moved, and the third wheel's index picks
 * mCurrentArea from mScenic.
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
import com.mivavel.db.ScenicDAO;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class JyScenicWheel extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

    private static final String TAG = "JyLocationWheel";

    private View wheelView;
    private View root;
    private Button btn_finish;
    private WheelView province, city, area;

    private ScenicDAO dao;
    private Activity context;

    private ArrayList<AreaBean> mProvinces = new ArrayList<AreaBean>();
    private ArrayList<AreaBean> mCitys = new ArrayList<AreaBean>();
    /**
     * Scenic spots of the current city, held as AreaBean objects. Item i backs index i of the
     * third wheel.
     */
    private ArrayList<AreaBean> mScenic = new ArrayList<AreaBean>();

    private AreaBean mCurrentProvince;
    private AreaBean mCurrentCity;
    private AreaBean mCurrentArea;

    private JyScenicWheelClick listener;

    public JyScenicWheel(Activity context) {
        super(context);
        dao = new ScenicDAO(context);
        this.context = context;

        wheelView = LayoutInflater.from(context).inflate(R.layout.pop_wheel, null);
        root = wheelView.findViewById(R.id.pop_wheel_root);
        btn_finish = (Button) wheelView.findViewById(R.id.pop_wheel_finish);
        province = (WheelView) wheelView.findViewById(R.id.pop_wheel_left);
        city = (WheelView) wheelView.findViewById(R.id.pop_wheel_center);
        area = (WheelView) wheelView.findViewById(R.id.pop_wheel_right);
        // Loads the provinces before the province adapter is built below, because that adapter
        // wraps mProvinces as set here.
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

        // Runs the cascade once for province index 0, so all three current selections are set
        // before the first Finish tap. getProvince must return a non-empty list, because
        // updateCity indexes into it.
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
        // Anchored to the first child of the activity's content frame, at the bottom edge and full
        // width.
        View content = context.findViewById(android.R.id.content);
        View view = ((ViewGroup) content).getChildAt(0);
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Root taps only dismiss. Finish passes the current selections to the listener, which
        // setListener must have supplied, and then dismisses.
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
        // A null city list only logs, keeping the previous city wheel and selections.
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
        // Scenic spots are looked up by the city's id. The wheel then restarts at the first spot,
        // which also becomes mCurrentArea.
        mScenic = dao.getScenic(cityID);
        if (mScenic != null) {
            area.setViewAdapter(new WheelLocationAdapter(context, R.layout.item_wheel_location,
                    R.id.item_wheel_location_content, mScenic));
            area.setCurrentItem(0);
            mCurrentArea = mScenic.get(0);
            System.out.println("area = " + mCurrentArea.getName());
        } else {
            Log.i(TAG, "mArea is null");
        }
    }

    public void setListener(JyScenicWheelClick listener) {
        this.listener = listener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == province) {
            updateCity();
        } else if (wheel == city) {
            updateArea();
        } else if (wheel == area) {
            // newValue is the third wheel's new index and is used as a position in mScenic.
            mCurrentArea = mScenic.get(newValue);
        }
    }

    public interface JyScenicWheelClick {
        void click(AreaBean province, AreaBean city, AreaBean area);
    }
}
