package jp.co.zenvanex.sdk;

import android.util.Log;

class SdkLog {
	private static volatile boolean initialized = false;

	/** Exceptions are logged once the SDK has read a valid config. */
	public static void initialize() {
		initialized = true;
	}

	public static void logException(Exception e) {
		if (initialized) {
			Log.e("CyPush", String.valueOf(e.getMessage()), e);
		}
	}
}
