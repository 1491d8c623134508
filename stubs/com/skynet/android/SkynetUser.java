/*
 * Stand-in for the platform SDK's signed-in user, not the vendor's code: only a name.
 */
package com.skynet.android;

public class SkynetUser {
	public final String name;

	public SkynetUser(String name) {
		this.name = name;
	}
}
