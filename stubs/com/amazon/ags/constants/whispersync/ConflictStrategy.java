/*
 * Stand-in for the game-services client library, not its code: how a sync settles a conflict
 * between device and cloud data. The stand-in keeps it on the request; uploads always win.
 */
package com.amazon.ags.constants.whispersync;

public enum ConflictStrategy {
	AUTO_RESOLVE_TO_CLOUD,
	AUTO_RESOLVE_TO_IGNORE,
	PLAYER_SELECT
}
