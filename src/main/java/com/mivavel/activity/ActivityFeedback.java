/*
 * Collects a required feedback text and an optional contact, wraps them in a Feedback bean
 * serialized to JSON, and posts it with the stored token as the Authorization header. The reply is
 * parsed as a Status, and the form is cleared only when its code is 5000.
 */
package com.mivavel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.beans.Feedback;
import com.mivavel.beans.Status;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.tools.JsonTool;

public class ActivityFeedback extends Activity {
	/**
	 * Only content must be non-empty; contact is sent exactly as typed, even when blank.
	 */
	private EditText ed_content, ed_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		ed_contact = (EditText) findViewById(R.id.act_feedback_contact);
		ed_content = (EditText) findViewById(R.id.act_feedback_content);
	}

	public void back(View v) {
		finish();
	}

	public void commit(View v) {
		final String content = ed_content.getText().toString();
		String contact = ed_contact.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请填写反馈意见", Toast.LENGTH_SHORT).show();
		} else {
			String uri = "http://203.0.113.10/app/feedback/opinion";
			RequestHeader requestHeader = new RequestHeader("Authorization",
					JYApplication.getInstance().getToken());
			String json = "";
			Feedback fb = new Feedback();
			fb.setContact(contact);
			fb.setOpinion(content);
			try {
				// If serialization throws, json stays the empty string and that empty body is
				// still posted.
				json = JsonTool.objectToJson(fb);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpConnection.getInstance().post(uri, json, requestHeader,
					new HttpConnection.CallbackListener() {

						@Override
						public void callBack(String result) {
							// A reply that does not parse to a Status yields null and is treated
							// as a failure, the same as any status code other than 5000.
							Status status = JsonTool.jsonToObject(result, Status.class);
							if (status == null || status.getStatusCode() != 5000) {
								Toast.makeText(ActivityFeedback.this, "反馈失败",
										Toast.LENGTH_SHORT).show();
								return;
							}
							// Fields are cleared only on success, so after a failure the user can
							// resubmit without retyping.
							ed_content.setText("");
							ed_contact.setText("");
							Toast.makeText(ActivityFeedback.this, "success",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
}
