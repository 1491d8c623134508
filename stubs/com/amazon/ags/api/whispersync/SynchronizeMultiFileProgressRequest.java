/*
 * Stand-in for the game-services client library, not its code: a sync or upload request, its
 * callback, conflict strategy, file filter (null: every file) and description.
 */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.constants.whispersync.ConflictStrategy;

import java.io.FilenameFilter;

public class SynchronizeMultiFileProgressRequest {
	final SynchronizeMultiFileCallback callback;
	ConflictStrategy conflictStrategy;
	FilenameFilter filter;
	String description;

	public SynchronizeMultiFileProgressRequest(SynchronizeMultiFileCallback callback) {
		this.callback = callback;
	}

	public void setConflictStrategy(ConflictStrategy conflictStrategy) {
		this.conflictStrategy = conflictStrategy;
	}

	public void setFilter(FilenameFilter filter) {
		this.filter = filter;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
