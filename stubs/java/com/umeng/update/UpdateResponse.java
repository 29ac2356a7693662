// Stand-in for the Umeng update SDK: UpdateResponse, the version the update stand-in service publishes.
package com.umeng.update;

public class UpdateResponse {
	/** The published versionName. */
	public final String version;
	/** Whether it is newer than the running app. */
	public final boolean hasUpdate;

	public UpdateResponse(String version, boolean hasUpdate) {
		this.version = version;
		this.hasUpdate = hasUpdate;
	}
}
