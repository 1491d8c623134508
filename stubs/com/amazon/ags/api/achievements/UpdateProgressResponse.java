/*
 * Stand-in for the game-services client library, not its code: the answer to an
 * achievement's progress update.
 */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.ErrorCode;

public class UpdateProgressResponse {
	private final ErrorCode error;

	public UpdateProgressResponse(ErrorCode error) {
		this.error = error;
	}

	public boolean isError() {
		return error != null;
	}

	public ErrorCode getError() {
		return error;
	}
}
