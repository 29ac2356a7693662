/*
 * A bottom-anchored popup that lets the user pick one of six complaint reasons and posts the
 * choice to a server endpoint. Callers chain setType with either setID or setDynamicID before
 * show, and the stored type selects which id ends up in the request URL. Tapping a reason option
 * runs report with that option's code and then closes the popup, while the cancel option only
 * closes it. The request body is the JSON of a ReportBean holding the reason code and an empty
 * description, sent with the app token as the Authorization header, and a toast appears when the
 * callback result is anything other than "fail".
 */
package com.mivavel.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.beans.ReportBean;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.tools.JsonTool;

public class ReportWindow extends PopupWindow implements View.OnClickListener {

    private Activity context;
    private View root;
    private View popView;
    private BoldTextView tv_sexy;
    private BoldTextView tv_cheat;
    private BoldTextView tv_insult;
    private BoldTextView tv_ad;
    private BoldTextView tv_political;
    private BoldTextView tv_violence;
    private BoldTextView tv_cancel;

    /**
     * Only read by report when type is REPORT_TYPE_PERSON; dynamicID is only read when type is
     * REPORT_TYPE_DYNAMIC, and type stays 0 until setType is called.
     */
    private int userID;
    private long dynamicID;
    private int type;

    /**
     * Target kinds passed to setType; they pick the URL path in report.
     */
    public  static final int REPORT_TYPE_PERSON = 10;
    public  static final int REPORT_TYPE_DYNAMIC = 11;
    /**
     * Reason codes sent as complainType, each bound to one option view in onClick.
     */
    private static final int REPORT_SEXY = 1;
    private static final int REPORT_CHEAT = 2;
    private static final int REPORT_INSULT = 3;
    private static final int REPORT_AD = 4;
    private static final int REPORT_POLITICAL = 5;
    private static final int REPORT_VIOLENCE = 6;

    public ReportWindow(Activity context) {
        super(context);
        this.context = context;
        popView = LayoutInflater.from(context).inflate(R.layout.pop_report_layout,null);

        tv_sexy = (BoldTextView) popView.findViewById(R.id.pop_sexy);
        tv_cheat = (BoldTextView) popView.findViewById(R.id.pop_cheat);
        tv_insult = (BoldTextView) popView.findViewById(R.id.pop_insult);
        tv_ad = (BoldTextView) popView.findViewById(R.id.pop_ad);
        tv_political = (BoldTextView) popView.findViewById(R.id.pop_political);
        tv_violence = (BoldTextView) popView.findViewById(R.id.pop_violence);
        tv_cancel = (BoldTextView) popView.findViewById(R.id.pop_report_cancel);
        root = popView.findViewById(R.id.pop_report_root);

        tv_sexy.setOnClickListener(this);
        tv_cheat.setOnClickListener(this);
        tv_insult.setOnClickListener(this);
        tv_ad.setOnClickListener(this);
        tv_political.setOnClickListener(this);
        tv_violence.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take input such as the back key while shown, and touches
        // outside its bounds are not delivered to it.
        setFocusable(true);
        setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.pop_dark_bg));
        setBackgroundDrawable(dw);
    }

    public void show() {
        // The first child of the activity's content frame serves only as the anchor whose window
        // hosts the popup; zero offsets with BOTTOM gravity put it flush against the bottom edge.
        View view = ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pop_sexy:
                report(type, REPORT_SEXY);
                break;
            case R.id.pop_cheat:
                report(type, REPORT_CHEAT);
                break;
            case R.id.pop_insult:
                report(type, REPORT_INSULT);
                break;
            case R.id.pop_ad:
                report(type, REPORT_AD);
                break;
            case R.id.pop_political:
                report(type, REPORT_POLITICAL);
                break;
            case R.id.pop_violence:
                report(type, REPORT_VIOLENCE);
                break;
            case R.id.pop_report_cancel:
                dismiss();
                break;
        }
        // Runs after every click, including a reason click after report has queued its request, so
        // the window closes without waiting for the server reply; the toast uses the activity as
        // its context.
        dismiss();
    }

    public ReportWindow setType(int type){
        this.type = type;
        return this;
    }

    public ReportWindow setID(int id){
        this.userID = id;
        return this;
    }

    public ReportWindow setDynamicID(long id){
        this.dynamicID = id;
        return this;
    }

    /**
     * Example: setType(REPORT_TYPE_PERSON).setID(42), then tapping the insult option, posts to the
     * user path ending in 42 with complainType 3.
     */
    private void report(int type, int reportType){
        String uri = "";
        switch (type){
            case REPORT_TYPE_PERSON:
                uri = "http://203.0.113.10/app/infamy/user/" + userID;
                break;
            case REPORT_TYPE_DYNAMIC:
                uri = "http://203.0.113.10/app/infamy/dynamic/" + dynamicID;
                break;
        }

        ReportBean rb = new ReportBean();
        rb.setComplainType(reportType);
        rb.setDescribe("");
        String data = "";
        try {
            data = JsonTool.objectToJson(rb);
        } catch (Exception e) {
            // The stack trace is printed and the post still goes ahead with whatever data holds.
            e.printStackTrace();
        }

        // The token comes from the application singleton and is sent as the header value
        // unchanged.
        RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());

        HttpConnection.getInstance().post(uri, data, header, new HttpConnection.CallbackListener() {
            @Override
            public void callBack(String result) {
                // Only a non-"fail" result shows a message; a "fail" result closes silently since
                // the popup is already dismissed.
                if (!result.equals("fail")){
                    Toast.makeText(ReportWindow.this.context,"举报成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
