// Stand-in for the Umeng update SDK: UpdateResponse, the version the update stand-in service publishes.
package com.umeng.update;

public class UpdateResponse {
	/** The published versionName. */
	public final String version;

	public UpdateResponse(String version) {
		this.version = version;
	}
}
