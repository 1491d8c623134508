/*
 * Stand-in for Unity's player activity, not Unity's code: it only makes itself the
 * UnityPlayer.currentActivity when created, as Unity's own does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Unlike Unity's activity, no player view is made or shown.
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
