/*
 * Second step of registration: takes the phone number and password from the previous screen, asks
 * the SMS SDK to send a verification code and lets the user submit it. onCreate starts a 60-second
 * countdown that hides the resend button until it ends, registers an SMS event handler whose
 * callbacks are relayed through handler, and starts the location tool. next posts number, password
 * and code; on status 5000 it stores token, user ID, phone and password in JYApplication, requests
 * an upload token and opens ActivityFinishInfo. onDestroy cancels the timer, stops location and
 * unregisters the SMS handlers.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mivavel.Constant;
import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.beans.BeanRegister;
import com.mivavel.beans.BeanReturn;
import com.mivavel.http.HttpConnection;
import com.mivavel.tools.JsonTool;
import com.mivavel.tools.LocationTool;
import com.mivavel.widgets.CustomProgressDialog;

public class ActivityVerify extends BaseActivity implements View.OnClickListener {

    /**
     * Countdown shared by onCreate and the resend button; restarting it reuses the same instance.
     */
    private TimeCount time;
    private Button btn_count, btn_resend;
    private TextView tv_showTel;
    private EditText ed_vCode;

    private static final String TAG = "Register";

    /**
     * Created on first use and reset to null on dismiss, so each startProgressDialog after a stop
     * builds a new dialog.
     */
    private CustomProgressDialog progressDialog = null;

    private String tel, pwd;
    private LocationTool locationTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JYApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_verify);
        // Counts 60000 ms in 1000 ms steps; it is started after initView because onTick writes
        // into the buttons bound there.
        time = new TimeCount(60000L, 1000);
        initView();
        time.start();
        Intent intent = getIntent();
        tel = intent.getStringExtra("tel");
        pwd = intent.getStringExtra("pwd");
        tv_showTel.setText("我们已经向手机号" + tel + "发送了一条短信验证消息");

        // The event, result and data are copied into a Message and passed to handler, so the
        // toasts in handleMessage are shown from the handler rather than from the SDK callback.
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh);
        // The number is sent with country code 86; the resend button repeats the same call.
        SMSSDK.getVerificationCode("86", tel);

        locationTool = LocationTool.getInstance(getApplicationContext()).start();


    }

    private void initView() {
        btn_count = (Button) findViewById(R.id.act_verify_count_btn);
        btn_resend = (Button) findViewById(R.id.act_verify_resend_btn);
        tv_showTel = (TextView) findViewById(R.id.act_verify_showtel_tv);
        ed_vCode = (EditText) findViewById(R.id.act_verify_code_ed);

        btn_resend.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void back(View v) {
        finish();
    }

    /**
     * Shows the dialog first, so every outcome below must dismiss it: empty input, an unparsable
     * reply, a non-5000 status, the "fail" reply and success each call stopProgressDialog. The
     * code is sent as an int parsed from the text field.
     */
    public void next(View v) {
        startProgressDialog();

        if (TextUtils.isEmpty(ed_vCode.getText())) {
            Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT)
                    .show();
            stopProgressDialog();
        } else {
            String registerJson = "";
            BeanRegister br = new BeanRegister();
            br.setPassword(pwd);
            br.setPhoneNum(tel);
            br.setVerifyCode(Integer.parseInt(ed_vCode.getText().toString()));

            try {
                registerJson = JsonTool.objectToJson(br);
            } catch (Exception e) {

                e.printStackTrace();
            }

            HttpConnection.getInstance().post(
                    "http://203.0.113.10/mivavel/verifyUsers", registerJson,
                    null, new HttpConnection.CallbackListener() {

                        @Override
                        public void callBack(String result) {
                            // A reply equal to the string "fail" counts as a failed request;
                            // anything else is parsed as a BeanReturn.
                            if (!result.equals("fail")) {
                                BeanReturn beanReturn = JsonTool
                                        .jsonToObject(result,
                                                BeanReturn.class);
                                if (beanReturn == null)
                                    stopProgressDialog();
                                else {
                                    if (beanReturn.getStatusCode() != 5000) {
                                        Toast.makeText(ActivityVerify.this,
                                                beanReturn.getStatusInfo(),
                                                Toast.LENGTH_SHORT).show();
                                        stopProgressDialog();
                                    } else {
                                        // The token is stored before the user ID, phone and
                                        // password, and the numeric user ID is kept as a string by
                                        // appending "".
                                        JYApplication.getInstance()
                                                .setToken(beanReturn.getToken());
                                        JYApplication.getInstance()
                                                .setUserID(
                                                        beanReturn.getUserID()
                                                                + "");

                                        JYApplication.getInstance().setPhoneNum(tel);
                                        JYApplication.getInstance().setPassword(pwd);

                                        Constant.requestQiniuToken(beanReturn
                                                .getToken());


                                        Intent intent = new Intent();
                                        intent.setClass(ActivityVerify.this,
                                                ActivityFinishInfo.class);
                                        startActivity(intent);

                                        stopProgressDialog();
                                    }
                                }
                            } else {
                                Toast.makeText(ActivityVerify.this, "注册失败，请重试",
                                        Toast.LENGTH_SHORT).show();
                                stopProgressDialog();
                            }
                        }
                    });
        }
    }

    /**
     * A completed send-code event shows a confirmation toast, and other completed events are only
     * logged. For any other result, data is cast to Throwable and its trace printed.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.i(TAG, "event=" + event);
            Log.i(TAG, "result=" + result);

            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Toast.makeText(getApplicationContext(), "验证码已经发送",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                ((Throwable) data).printStackTrace();

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled here so that onTick and onFinish stop touching the buttons after
        // the screen is gone.
        time.cancel();
        if (locationTool.isStart()) {
            locationTool.stop();
        }
        // Unregisters every SMS event handler, not only the one registered in onCreate.
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * While counting, the count button shows the remaining whole seconds and the resend button is
     * hidden; for example, 59999 ms left shows 59 through integer division. onFinish swaps the two
     * buttons back.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_count.setVisibility(View.VISIBLE);
            btn_resend.setVisibility(View.GONE);
            btn_count.setText("重新发送(" + millisUntilFinished / 1000 + "s)");

        }

        @Override
        public void onFinish() {
            btn_count.setVisibility(View.GONE);
            btn_resend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_verify_resend_btn:
                // Restarting the timer hides the resend button again on its first tick before a
                // new code is requested.
                time.start();
                SMSSDK.getVerificationCode("86", tel);
                break;
            default:
                break;
        }

    }

    /**
     * Reuses the existing dialog if one is showing, otherwise creates one with the registration
     * message.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("注册中，请稍候...");
        }

        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
