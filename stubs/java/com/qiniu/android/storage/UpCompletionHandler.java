// Stand-in for the Qiniu Android SDK: UpCompletionHandler, told on the main thread when an upload ends.
package com.qiniu.android.storage;

import org.json.JSONObject;

import com.qiniu.android.http.ResponseInfo;

public interface UpCompletionHandler {
	/**
	 * @param key      the key the file was put under
	 * @param info     status of the upload
	 * @param response the storage service's JSON answer, or null when there was none
	 */
	void complete(String key, ResponseInfo info, JSONObject response);
}
