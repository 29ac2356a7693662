/*
 * Shows a bottom popup with three linked wheels for year, month and day, and reports the chosen
 * values as strings when Finish is tapped. The year list comes from CalendarUtil once. Moving the
 * year wheel rebuilds the month wheel through updateMonth, which resets month to its first item
 * and rebuilds the days through updateDay; moving the month wheel rebuilds only the days.
 * selectedYear, selectedMonth and selectedDay hold the labels under the wheels and are what the
 * listener receives. setListener must be called before Finish is tapped, and show needs an
 * Activity whose content view has at least one child.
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
import com.mivavel.adapters.WheelDateAdapter;
import com.mivavel.tools.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class JyDateWheel extends PopupWindow implements View.OnClickListener, OnWheelChangedListener{

    private static final String TAG = "JyDateWheel";

    private View wheelView;
    private View root;
    private Button finish;
    private WheelView year, month, day;

    private CalendarUtil calendarUtil;
    private Activity context;

    /**
     * Label lists backing each wheel. They are replaced wholesale by CalendarUtil results, and
     * wheel index i maps to list item i.
     */
    private ArrayList<String> mYear = new ArrayList<String>();
    private ArrayList<String> mMonth = new ArrayList<String>();
    private ArrayList<String> mDay = new ArrayList<String>();

    private String selectedYear;
    private String selectedMonth;
    private String selectedDay;

    private JyDateWheelClick listener;

    private Calendar calendar;

    public JyDateWheel(Activity context) {
        super(context);

        calendarUtil = CalendarUtil.getSingleton();
        this.context = context;
        this.calendar = Calendar.getInstance();

        wheelView = LayoutInflater.from(context).inflate(R.layout.pop_wheel, null);
        root = wheelView.findViewById(R.id.pop_wheel_root);
        finish = (Button) wheelView.findViewById(R.id.pop_wheel_finish);
        year = (WheelView) wheelView.findViewById(R.id.pop_wheel_left);
        month = (WheelView) wheelView.findViewById(R.id.pop_wheel_center);
        day = (WheelView) wheelView.findViewById(R.id.pop_wheel_right);
        // Must run before the year adapter is built below, because that adapter is handed mYear as
        // filled here.
        initData();

        finish.setOnClickListener(this);
        root.setOnClickListener(this);
        year.setViewAdapter(new WheelDateAdapter(context, R.layout.item_wheel_location,
                R.id.item_wheel_location_content, mYear));
        year.addChangingListener(this);
        month.addChangingListener(this);
        day.addChangingListener(this);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        // Fills the month and day wheels for the first year, so the selected fields hold labels
        // even if Finish is tapped before any scrolling.
        updateMonth();
        updateDay();

        // Preselect today's date
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DATE);
        // The year index is the offset from CalendarUtil.FIRST_YEAR, so the year list must start
        // at that year and step by one. Calendar.MONTH is zero-based (January is 0) and DATE is
        // one-based, so the 15th maps to index 14. Year is set before month, and month before day,
        // because a change on an outer wheel that reaches onChanged rebuilds the inner wheels and
        // resets them to their first item.
        year.setCurrentItem(y-CalendarUtil.FIRST_YEAR);
        month.setCurrentItem(m);
        day.setCurrentItem(d-1);

        setContentView(wheelView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.pop_dark_bg));
        setBackgroundDrawable(dw);
    }

    public void show() {
        View content = context.findViewById(android.R.id.content);
        View view = ((ViewGroup) content).getChildAt(0);
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void initData() {

        mYear = calendarUtil.getYears();

    }

    private void updateMonth() {
        mMonth = calendarUtil.getMonths();
        if (mMonth != null) {
            month.setViewAdapter(new WheelDateAdapter(context, R.layout.item_wheel_location,
                    R.id.item_wheel_location_content, mMonth));
            month.setCurrentItem(0);
            updateDay();
        } else {
            Log.i(TAG, "mMonth is null");
        }
    }

    private void updateDay() {
        int yearPosition = year.getCurrentItem();
        selectedYear = mYear.get(yearPosition);
        int monthPosition = month.getCurrentItem();
        selectedMonth = mMonth.get(monthPosition);
        // Month labels must parse as integers. The -1 turns a label such as "3" into 2, the
        // zero-based month that getDays receives.
        mDay = calendarUtil.getDays(Integer.parseInt(selectedYear), Integer.parseInt(selectedMonth) - 1);
        if (mDay != null) {
            day.setViewAdapter(new WheelDateAdapter(context, R.layout.item_wheel_location,
                    R.id.item_wheel_location_content, mDay));
            day.setCurrentItem(0);
            selectedDay = mDay.get(0);
        } else {
            Log.i(TAG, "mDay is null");
        }
    }

    public void setListener(JyDateWheelClick listener) {
        this.listener = listener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == year) {
            updateMonth();
        } else if (wheel == month) {
            updateDay();
        } else if (wheel == day) {
            selectedDay = mDay.get(newValue);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == finish) {
            listener.click(selectedYear, selectedMonth, selectedDay);
            dismiss();
        } else if (v == root) {
            dismiss();
        }
    }

    public interface JyDateWheelClick {
        void click(String year, String month, String day);
    }
}
