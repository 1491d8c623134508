/*
 * Reads back, from Robolectric's captured logs, what was sent to Unity game objects, in log order.
 */
package com.norvitro;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * Test helper: the messages the game objects received so far, as the Unity stand-in logs them,
 * "<gameObject>.<method>(<param>)".
 */
public final class UnityMessages {

	public static List<String> all() {
		List<String> messages = new ArrayList<String>();
		// Only entries under UnityPlayer.TAG count; each call builds a new list from everything
		// captured so far.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			messages.add(item.msg);
		}
		return messages;
	}

	public static boolean received(String message) {
		// Whole-string equality, so the parameter part must match exactly.
		return all().contains(message);
	}
}
