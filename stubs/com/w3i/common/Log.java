/*
 * Stand-in for the offer-wall SDK's logger: writes to the Android log under the tag "OfferWall"
 * while logging is enabled (it is by default).
 */
package com.w3i.common;

public class Log {
	public static final String TAG = "OfferWall";
	private static boolean enabled = true;

	public static void enableLogging(boolean isEnabled) {
		enabled = isEnabled;
	}

	public static void i(String msg) {
		if (enabled) android.util.Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (enabled) android.util.Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (enabled) android.util.Log.e(TAG, msg);
	}
}
