// Stand-in for the Getui push SDK: PushManager. It keeps what the app tells it (initialised, alias, silent time)
// so a test or run can read it back; pushes themselves reach the app's receiver as broadcasts sent by the host.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static PushManager instance;

	private boolean initialized;
	private String alias;
	private int silentBeginHour;
	private int silentDuration;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public synchronized void initialize(Context context) {
		initialized = true;
	}

	/** Binds the client to alias; always accepted. */
	public synchronized boolean bindAlias(Context context, String alias) {
		this.alias = alias;
		return true;
	}

	/**
	 * No pushes for duration hours from beginHour (0-23) on; a duration of 0 turns silent time off.
	 * Returns false, keeping the old setting, when a value is out of range.
	 */
	public synchronized boolean setSilentTime(Context context, int beginHour, int duration) {
		if (beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) {
			return false;
		}
		silentBeginHour = beginHour;
		silentDuration = duration;
		return true;
	}

	public synchronized boolean isInitialized() {
		return initialized;
	}

	public synchronized String getAlias() {
		return alias;
	}

	public synchronized int getSilentBeginHour() {
		return silentBeginHour;
	}

	public synchronized int getSilentDuration() {
		return silentDuration;
	}
}
