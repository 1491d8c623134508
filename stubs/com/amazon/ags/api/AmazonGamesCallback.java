/*
 * Stand-in for the game-services client library, not its code: what the client reports once
 * initialize has run.
 */
package com.amazon.ags.api;

public interface AmazonGamesCallback {
	void onServiceReady();

	void onServiceNotReady(AmazonGamesStatus status);
}
