/*
 * Keeps a counter per event name as a decimal string and saves after every call. For example, a
 * missing count is stored as "1" and a stored "4" becomes "5".
 */
package com.norvitro;

/**
 * Counts each event by name in DSPropertiesUtil and saves the count.
 */
public class DSTrackAPI {

	public static void trackEvent(String event) {
		DSPropertiesUtil util = DSPropertiesUtil.getInstance();
		String count = util.getValue(event);
		util.setValue(event, String.valueOf(count == null ? 1 : Integer.parseInt(count) + 1));
		util.save();
	}
}
