/*
 * Stand-in for the game-services client library, not its code. The leaderboards that exist are
 * read on each call from <filesDir>/ags_leaderboards.json, a JSON array of {"id","name"} written
 * by a try (no file: no leaderboards). Submitted scores are kept in memory, the best per board;
 * the one local player ranks 1 on each board where a score is kept.
 */
package com.amazon.ags.api.leaderboards;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.overlay.OverlayActivity;
import com.amazon.ags.constants.LeaderboardFilter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardsClient {
	private final Activity activity;
	private final File file;
	private final Map<String, Long> scores = new HashMap<String, Long>();

	public LeaderboardsClient(Activity activity) {
		this.activity = activity;
		file = new File(activity.getFilesDir(), "ags_leaderboards.json");
	}

	private List<Leaderboard> readLeaderboards() {
		List<Leaderboard> leaderboards = new ArrayList<Leaderboard>();
		try {
			JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				leaderboards.add(new Leaderboard(obj.getString("id"), obj.getString("name")));
			}
		} catch (IOException | JSONException e) {
			Log.i("AGS", "no leaderboards read from " + file + ": " + e);
		}
		return leaderboards;
	}

	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
		for (Leaderboard l : readLeaderboards()) {
			if (l.getId().equals(leaderboardId)) {
				Long best = scores.get(leaderboardId);
				scores.put(leaderboardId, best == null ? score : Math.max(best, score));
				return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(null));
			}
		}
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(ErrorCode.UNKNOWN_LEADERBOARD));
	}

	public AGResponseHandle<GetLeaderboardsResponse> getLeaderboards() {
		return new AGResponseHandle<GetLeaderboardsResponse>(new GetLeaderboardsResponse(null, readLeaderboards()));
	}

	// Every filter gives the same answer: the local player is the only player.
	public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String leaderboardId, LeaderboardFilter filter) {
		Long score = scores.get(leaderboardId);
		if (score == null)
			return new AGResponseHandle<GetPlayerScoreResponse>(new GetPlayerScoreResponse(ErrorCode.NO_SCORE, 0, 0));
		return new AGResponseHandle<GetPlayerScoreResponse>(new GetPlayerScoreResponse(null, 1, score));
	}

	public void showLeaderboardsOverlay() {
		activity.startActivity(new Intent(activity, OverlayActivity.class).putExtra(OverlayActivity.EXTRA_TITLE, "Leaderboards"));
	}
}
