/*
 * Stand-in for the game-services client library, not its code: an achievement
 * icon, the bytes of a PNG image.
 */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.ErrorCode;

public class LoadIconResponse {
	private final ErrorCode error;
	private final byte[] image;

	public LoadIconResponse(ErrorCode error, byte[] image) {
		this.error = error;
		this.image = image;
	}

	public boolean isError() {
		return error != null;
	}

	public ErrorCode getError() {
		return error;
	}

	public byte[] getImage() {
		return image;
	}
}
