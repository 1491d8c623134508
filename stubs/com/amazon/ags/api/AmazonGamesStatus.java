/*
 * Stand-in for the game-services client library, not its code: why the service is not ready.
 * The stand-in is always ready after initialize, so it never reports one.
 */
package com.amazon.ags.api;

public enum AmazonGamesStatus {
	CANNOT_INITIALIZE
}
