/*
 * Stand-in for the game-services client library, not its code: the leaderboards that exist.
 */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.ErrorCode;

import java.util.List;

public class GetLeaderboardsResponse {
	private final ErrorCode error;
	private final List<Leaderboard> leaderboards;

	public GetLeaderboardsResponse(ErrorCode error, List<Leaderboard> leaderboards) {
		this.error = error;
		this.leaderboards = leaderboards;
	}

	public boolean isError() {
		return error != null;
	}

	public ErrorCode getError() {
		return error;
	}

	public List<Leaderboard> getLeaderboards() {
		return leaderboards;
	}
}
