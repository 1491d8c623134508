/*
 * Stand-in for the offer-wall SDK's version info: names this stand-in's own version.
 */
package com.w3i.offerwall;

public class Version {

	public static String getSdkVersion() {
		return "stand-in";
	}

	public static String getBugfixId() {
		return "0";
	}
}
