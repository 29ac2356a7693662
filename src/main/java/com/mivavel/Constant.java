/*
 * Fetches the Qiniu upload token from the server with a GET that sends the login token as the
 * Authorization header. JsonTool parses the JSON reply into a QiniuTokenReturn, and its token and
 * day count then go into JYApplication's preferences.
 */
package com.mivavel;

import com.mivavel.beans.QiniuTokenReturn;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.tools.JsonTool;

public class Constant {

	/**
	 * 请求七牛上传凭证，结果（uptoken、days）存入 JYApplication。不等待结果：请求在后台执行，
	 * 只有成功解析的返回包才会覆盖之前的凭证。
	 */
	public static void requestQiniuToken(String token) {
		String uri = "http://203.0.113.10/mivavel/userInfo/qiniu/uptoken";
		RequestHeader header = new RequestHeader("Authorization", token);
		HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {
			@Override
			public void callBack(String result) {
				QiniuTokenReturn qtr = JsonTool.jsonToObject(result, QiniuTokenReturn.class);
				if (qtr != null) {
					JYApplication.getInstance().setQnToken(qtr.getUptoken());
					JYApplication.getInstance().setQnDay(qtr.getDays());
				}
			}
		});
	}
}
