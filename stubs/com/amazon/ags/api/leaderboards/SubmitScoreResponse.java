/*
 * Stand-in for the game-services client library, not its code: the answer to a
 * submitted score (an error when the leaderboard does not exist).
 */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.ErrorCode;

public class SubmitScoreResponse {
	private final ErrorCode error;

	public SubmitScoreResponse(ErrorCode error) {
		this.error = error;
	}

	public boolean isError() {
		return error != null;
	}

	public ErrorCode getError() {
		return error;
	}
}
