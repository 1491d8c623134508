/*
 * Stand-in for the game-services client library, not its code: the local player's
 * rank and score on a leaderboard (an error when no score is kept).
 */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.ErrorCode;

public class GetPlayerScoreResponse {
	private final ErrorCode error;
	private final int rank;
	private final long scoreValue;

	public GetPlayerScoreResponse(ErrorCode error, int rank, long scoreValue) {
		this.error = error;
		this.rank = rank;
		this.scoreValue = scoreValue;
	}

	public boolean isError() {
		return error != null;
	}

	public ErrorCode getError() {
		return error;
	}

	public int getRank() {
		return rank;
	}

	public long getScoreValue() {
		return scoreValue;
	}
}
