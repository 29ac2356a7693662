// Stand-in for the Umeng update SDK: UmengUpdateListener, told on the main thread how an update check ended.
package com.umeng.update;

public interface UmengUpdateListener {
	/**
	 * @param updateStatus {@link UmengUpdateAgent#STATUS_YES}, {@link UmengUpdateAgent#STATUS_NO} or
	 *                     {@link UmengUpdateAgent#STATUS_TIMEOUT}
	 * @param updateInfo   what the service published, null on a time-out/failure
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
