/*
 * Stand-in for the game-services client library, not its code: the errors the stand-in answers.
 */
package com.amazon.ags.api;

public enum ErrorCode {
	UNKNOWN_LEADERBOARD,
	NO_SCORE,
	IO_ERROR,
	NO_EARLIER_VERSION
}
