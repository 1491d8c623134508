/*
 * Stand-in for the platform SDK's settings (the app's key and secret on the platform), not the
 * vendor's code: it only keeps the two values it is made with.
 */
package com.skynet.android;

public class SkynetSettings {
	public final String key;
	public final String secret;

	public SkynetSettings(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
