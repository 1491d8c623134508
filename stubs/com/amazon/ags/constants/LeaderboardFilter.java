/*
 * Stand-in for the game-services client library, not its code: which scores a leaderboard query
 * covers; fromOrdinal turns a script's number into the filter.
 */
package com.amazon.ags.constants;

public enum LeaderboardFilter {
	GLOBAL_ALL_TIME,
	GLOBAL_WEEK,
	GLOBAL_DAY,
	FRIENDS_ALL_TIME;

	public static LeaderboardFilter fromOrdinal(int ordinal) {
		return values()[ordinal];
	}
}
