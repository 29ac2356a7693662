// Stand-in for the Qiniu Android SDK: ResponseInfo, the outcome of one upload as UploadManager reports it.
package com.qiniu.android.http;

public final class ResponseInfo {
	/** HTTP status of the upload request, or -1 when no answer was received. */
	public final int statusCode;
	/** What went wrong, or null when the upload went through. */
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}
}
