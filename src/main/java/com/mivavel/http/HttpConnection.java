/*
 * Runs one HTTP request per instance and hands a successful response body to a callback on the
 * main thread. A caller takes a fresh object from getInstance and calls get, post, put or delete,
 * each of which stores its arguments through create, which then pushes the object to
 * ConnectionManager. When run executes, it builds its own client and sends the request with a JSON
 * Content-Type. A 2xx or 3xx body goes to sendMessage, which posts it through the shared
 * main-looper handler to the listener. A 401 sends the user to the login screen, other failures
 * reach only the log, and run ends by reporting didComplete.
 */
package com.mivavel.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mivavel.JYApplication;
import com.mivavel.activity.ActivityLogin;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpConnection implements Runnable {

	/**
	 * Bound to the main looper, so callBack runs on the UI thread whatever thread run is on; being
	 * static and shared by every request, it takes the listener from msg.obj instead of from a
	 * field.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DID_SUCCEED:
				CallbackListener listener = (CallbackListener) msg.obj;
				Bundle data = msg.getData();
				// The body arrives under the key callbackkey written by sendMessage; a message
				// without a listener is dropped.
				if (listener != null && data != null) {
					String result = data.getString("callbackkey");
					listener.callBack(result);
				}
				break;
			case DID_ERROR:
				break;
			}

		}
	};

	private HttpConnection() {

	}

	/**
	 * Values for Message.what; sendMessage only ever sends DID_SUCCEED.
	 */
	public static final int DID_START = 0;
	public static final int DID_SUCCEED = 2;
	public static final int DID_ERROR = 1;

	private static final int GET = 0;
	private static final int POST = 1;
	private static final int PUT = 2;
	private static final int DELETE = 3;
	private static final int BITMAP = 4;

	private int method;
	private HttpClient httpClient;
	private String uri;
	private String data;
	private CallbackListener listener;
	private RequestHeader header;

	/**
	 * All fields are set before push, since push hands this object on and run reads these fields.
	 */
	public void create(int method, String uri, String data,
			RequestHeader header, CallbackListener listener) {
		this.method = method;
		this.uri = uri;
		this.data = data;
		this.listener = listener;
		this.header = header;
		ConnectionManager.getInstance().push(this);
	}

	public static HttpConnection getInstance() {
		return new HttpConnection();
	}

	public void get(String uri, RequestHeader header, CallbackListener listener) {
		create(GET, uri, null, header, listener);
	}

	public void post(String uri, String data, RequestHeader header,
			CallbackListener listener) {
		create(POST, uri, data, header, listener);
	}

	public void put(String uri, String data, RequestHeader header,
			CallbackListener listener) {
		create(PUT, uri, data, header, listener);
	}

	public void delete(String uri, RequestHeader header,
			CallbackListener listener) {
		create(DELETE, uri, null, header, listener);
	}

	public void bitmap(String uri) {
		create(BITMAP, uri, null, header, listener);
	}

	@Override
	public void run() {

		HttpResponse httpResp;
		this.httpClient = getHttpClient();

		try {

			switch (method) {
			case GET:

				HttpGet httpGet = new HttpGet(uri);
				// setHeader replaces a header of the same name, so a caller header named
				// Content-Type overrides this JSON default.
				httpGet.setHeader(new RequestHeader("Content-Type",
						"application/json"));

				if (header != null) {
					httpGet.setHeader(header);
				}

				httpResp = this.httpClient.execute(httpGet);
				if (isHttpSuccessExecuted(httpResp)) {
					String result = EntityUtils.toString(httpResp.getEntity());
					sendMessage(result);
				} else {
					sendMessage("fail");
				}

				break;
			case POST:

				HttpPost httpPost = new HttpPost(uri);
				httpPost.setHeader(new RequestHeader("Content-Type",
						"application/json"));
				if (header != null) {
					httpPost.setHeader(header);
				}

				// StringEntity rejects a null string with an exception, so a POST or PUT with null
				// data ends in the catch below as a failure.
				httpPost.setEntity(new StringEntity(data, "utf-8"));
				httpResp = this.httpClient.execute(httpPost);
				if (isHttpSuccessExecuted(httpResp)) {
					String result = EntityUtils.toString(httpResp.getEntity());
					sendMessage(result);
				} else {
					sendMessage("fail");
				}

				break;
			case PUT:

				HttpPut httpPut = new HttpPut(uri);
				httpPut.setHeader(new RequestHeader("Content-Type",
						"application/json"));
				if (header != null) {
					httpPut.setHeader(header);
				}

				httpPut.setEntity(new StringEntity(data, "utf-8"));
				httpResp = this.httpClient.execute(httpPut);
				if (isHttpSuccessExecuted(httpResp)) {
					String result = EntityUtils.toString(httpResp.getEntity());
					sendMessage(result);
				} else {
					sendMessage("fail");
				}

				break;
			case DELETE:

				HttpDelete httpDelete = new HttpDelete(uri);
				httpDelete.setHeader(new RequestHeader("Content-Type",
						"application/json"));
				if (header != null) {
					httpDelete.setHeader(header);
				}
				httpResp = this.httpClient.execute(httpDelete);

				if (isHttpSuccessExecuted(httpResp)) {
					// A DELETE reply may carry no entity, for example on 204; that case yields an
					// empty string, which still counts as success.
					String result = httpResp.getEntity() == null ? "" : EntityUtils.toString(httpResp.getEntity());
					sendMessage(result);
				} else {
					sendMessage("fail");
				}
				break;
			case BITMAP:
				break;
			}


		} catch (Exception e) {
			// Timeouts, connection errors and body read errors all end here and, like a bad
			// status, reach only the log.
			sendMessage("fail");
		}
		// This request's client is done: shutting it down closes its connection.
		this.httpClient.getConnectionManager().shutdown();
		// Runs after success and failure alike, telling the manager this request is finished.
		ConnectionManager.getInstance().didComplete(this);
	}

	/**
	 * The string fail is the failure marker: it is logged and nothing is posted. Any other result,
	 * including an empty DELETE body, goes to the listener in a DID_SUCCEED message that carries
	 * the listener in obj.
	 */
	private void sendMessage(String result) {
		if (result.equals("fail")) {
			Log.e("result", result);
		} else {
			Message msg = Message.obtain(handler, HttpConnection.DID_SUCCEED,
					listener);
			Bundle data = new Bundle();
			data.putString("callbackkey", result);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	public static DefaultHttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// 连接超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		// 读取超时
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		// 系统代理设置 http.proxyHost / http.proxyPort
		if (System.getProperty("http.proxyHost") != null) {
			// Integer.getInteger reads the http.proxyPort system property and falls back to 80
			// when it is unset or not a number.
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80)));
		}
		return new DefaultHttpClient(httpParams);
	}

	public static boolean isHttpSuccessExecuted(HttpResponse response) {

		int statusCode = response.getStatusLine().getStatusCode();
		Log.e("statusCode", statusCode + "");

		// A 401 clears the stored token, shows a toast and starts the login screen from the
		// application context, which needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK drops the existing
		// activities. The request then counts as failed.
		if (statusCode == HttpStatus.SC_UNAUTHORIZED) {//请求授权码無效，跳到登录页面
			JYApplication.getInstance().setToken("");
			Context context = JYApplication.getInstance()
					.getApplicationContext();
			Toast.makeText(context, "登录信息失效，请重新登录", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(context, ActivityLogin.class);
			// 之前的所有Activity将销毁
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
			return false;
		} else {
			System.out.println("statusCode = :" + statusCode);
			// Only 200 to 399 pass: 204 and 302 give true, 199 and 404 give false.
			return !(statusCode <= 199 || statusCode >= 400); // 2xx 和 3xx 视为成功，其他都是失败
		}

	}

	public interface CallbackListener {
		void callBack(String result);
	}
}
