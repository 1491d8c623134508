/*
 * Stand-in for the game-services client library, not its code: initialize makes a ready client
 * for the given activity and reports onServiceReady on the main looper; getInstance returns it
 * (null before initialize).
 */
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.whispersync.WhisperSyncClient;

public class AmazonGamesClient {
	private static AmazonGamesClient instance;

	private final LeaderboardsClient leaderboardsClient;
	private final AchievementsClient achievementsClient;
	private final WhisperSyncClient whisperSyncClient;
	public PopUpLocation popUpLocation;

	private AmazonGamesClient(Activity activity) {
		leaderboardsClient = new LeaderboardsClient(activity);
		achievementsClient = new AchievementsClient(activity);
		whisperSyncClient = new WhisperSyncClient(activity);
	}

	public static void initialize(Activity activity, final AmazonGamesCallback callback) {
		instance = new AmazonGamesClient(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onServiceReady();
			}
		});
	}

	public static AmazonGamesClient getInstance() {
		return instance;
	}

	public LeaderboardsClient getLeaderboardsClient() {
		return leaderboardsClient;
	}

	public AchievementsClient getAchievementsClient() {
		return achievementsClient;
	}

	public WhisperSyncClient getWhisperSyncClient() {
		return whisperSyncClient;
	}

	/**
	 * This stub only stores the location in the field and shows no pop-ups, unlike the library's
	 * client, where the setting decides where its pop-ups appear on screen.
	 */
	public void setPopUpLocation(PopUpLocation location) {
		popUpLocation = location;
	}
}
