// Stand-in for the Easemob chat SDK 2.x: EMLog, the SDK's log helper (writes to android.util.Log).
package com.easemob.util;

import android.util.Log;

public class EMLog {
	private EMLog() {
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
