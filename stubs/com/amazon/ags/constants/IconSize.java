/*
 * Stand-in for the game-services client library, not its code: the size of an achievement icon.
 */
package com.amazon.ags.constants;

public enum IconSize {
	SMALL,
	LARGE
}
