/*
 * Stand-in for Unity's player (the engine that hosts this game), not Unity's code: only the two
 * members the project calls. Each message a game object would receive is written as one log line,
 * tag "Unity": "<gameObject>.<method>(<param>)".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "Unity";

	public static Activity currentActivity;

	/**
	 * Only logs, unlike Unity, which calls the named method on the game object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String param) {
		Log.i(TAG, gameObject + "." + method + "(" + param + ")");
	}
}
