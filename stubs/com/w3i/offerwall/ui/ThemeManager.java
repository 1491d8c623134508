/*
 * Stand-in for the offer-wall SDK's theme manager: the single instance the publisher hands out;
 * the stand-in's screens keep the default look.
 */
package com.w3i.offerwall.ui;

public class ThemeManager {
	private static ThemeManager instance;

	public static ThemeManager getInstance() {
		if (instance == null)
			instance = new ThemeManager();
		return instance;
	}
}
