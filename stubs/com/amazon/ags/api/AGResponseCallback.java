/*
 * Stand-in for the game-services client library, not its code: receives a request's response.
 */
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
	void onComplete(T response);
}
