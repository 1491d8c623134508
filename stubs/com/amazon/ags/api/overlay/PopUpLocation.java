/*
 * Stand-in for the game-services client library, not its code: where pop-ups show on screen.
 */
package com.amazon.ags.api.overlay;

public enum PopUpLocation {
	TOP_LEFT,
	TOP_CENTER,
	TOP_RIGHT,
	BOTTOM_LEFT,
	BOTTOM_CENTER,
	BOTTOM_RIGHT
}
