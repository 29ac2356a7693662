// Stand-in for the Easemob chat SDK 2.x: EMCallBack, how EMChatManager reports a login or a sent message.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
