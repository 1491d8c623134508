/*
 * Stand-in for the game-services client library, not its code: what a revert reports.
 */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.ErrorCode;

public interface RevertMultiFileCallback {
	void onRevertFailure(ErrorCode error);

	void onRevertedGameData();
}
