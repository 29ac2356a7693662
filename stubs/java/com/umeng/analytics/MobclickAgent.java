// Stand-in for the Umeng analytics SDK: MobclickAgent. Nothing is collected, so onKillProcess has nothing to save.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	private MobclickAgent() {
	}

	public static void onKillProcess(Context context) {
	}
}
