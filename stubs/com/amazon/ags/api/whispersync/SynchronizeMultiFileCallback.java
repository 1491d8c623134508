/*
 * Stand-in for the game-services client library, not its code: what a sync or an upload reports.
 */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.ErrorCode;

public interface SynchronizeMultiFileCallback {
	void onAlreadySynchronized();

	void onConflictDeferral();

	void onGameUploadSuccess();

	void onSynchronizeFailure(ErrorCode error);

	void onNewGameData();

	void onPlayerCancelled();
}
