/*
 * Stand-in for the platform SDK (sign-in, payment, sharing, its own pages), not the vendor's code:
 * only the members the game activity calls. A guest is signed in at initialize; the pages open
 * SkynetPageActivity; every gift code is refused; a purchase fails unless a test set it paid; posts,
 * scores and achievements are kept in public lists and maps. The platform's settings and its givens
 * catalogue are read from <current activity's files dir>/skynet.json, e.g.
 * {"soundEnabled":true,"soundStatus":1,"moreGameEnabled":false,"operatorVersion":false,
 * "channelId":"0","givens":{"<productId>":"<givens text>"}}; missing keys, a missing file or no
 * current activity give those defaults and no givens.
 */
package com.skynet.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Skynet {
	public static final String SETTINGS_FILE = "skynet.json";
	public static final String GUEST = "guest";

	public static Activity currentActivity;
	public static SkynetUser user;
	// the sharing service's user info, null when signed out
	public static Bundle snsUser;
	public static final List<SnsPost> posts = new ArrayList<SnsPost>();
	// last score per leaderboard, last progress per achievement
	public static final Map<String, Integer> scores = new HashMap<String, Integer>();
	public static final Map<String, Float> achievements = new HashMap<String, Float>();
	private static boolean paid = false;

	public static class SkynetInterface {
		public void onUserLoggedIn(SkynetUser skynetUser) {
		}

		public void onSdkInitializeCompleted() {
		}
	}

	public interface RedeemListener {
		void onRedeemSucceed(String sucMsg);

		void onRedeemFail(String errorMsg);
	}

	public interface ExitCallback {
		void onExitConfirmed();

		void onExitCanceled();
	}

	public interface PostSnsCallback {
		void onPostSnsSuccess();

		void onPostSnsFailed(String cause);
	}

	public interface LoginListener {
		void onUserLoggedIn(Bundle userInfo);

		void onLoginCanceled();
	}

	public interface PurchaseCallback {
		void onPurchaseSucceeded(String orderId);

		void onPurchaseFailed(String productId, String errorMsg);
	}

	public interface SkynetCallBack {
		void onSucceeded(String result);

		void onFailed(String errorString);
	}

	public static class SnsPost {
		public final int type;
		public final String text;
		public final byte[] image;

		SnsPost(int type, String text, byte[] image) {
			this.type = type;
			this.text = text;
			this.image = image;
		}
	}

	public static void initialize(Activity activity, SkynetSettings settings,
			SkynetInterface callback, boolean debug) {
		currentActivity = activity;
		user = new SkynetUser(GUEST);
		callback.onUserLoggedIn(user);
		callback.onSdkInitializeCompleted();
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	// Test-only: a test's own call sets purchases paid (or back to unpaid); nothing else calls it.
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	private static JSONObject settings() {
		if (currentActivity == null)
			return new JSONObject();
		try {
			File file = new File(currentActivity.getFilesDir(), SETTINGS_FILE);
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static void showPage(String title) {
		Intent intent = new Intent(currentActivity, SkynetPageActivity.class);
		intent.putExtra(SkynetPageActivity.EXTRA_TITLE, title);
		currentActivity.startActivity(intent);
	}

	public static void showAboutPage() {
		showPage("About");
	}

	public static void showGuidePage() {
		showPage("Guide");
	}

	public static void showMoreGames() {
		showPage("More games");
	}

	public static void showFeedbackPage() {
		showPage("Feedback");
	}

	public static void showExit(Activity activity, final ExitCallback callback) {
		new AlertDialog.Builder(activity).setTitle("Exit?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onExitConfirmed();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onExitCanceled();
					}
				}).show();
	}

	public static void showRedeemView(Activity activity, final RedeemListener listener) {
		final EditText code = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("Redeem code").setView(code)
				.setPositiveButton("Redeem", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onRedeemFail("Invalid code: " + code.getText());
					}
				}).show();
	}

	public static void purchaseProduct(Activity activity, String productId, PurchaseCallback callback) {
		if (paid) {
			callback.onPurchaseSucceeded(productId + "-" + System.currentTimeMillis());
		} else {
			callback.onPurchaseFailed(productId, "Not paid");
		}
	}

	public static void showLoginView(Activity activity, String type, LoginListener listener) {
		snsUser = new Bundle();
		snsUser.putString("name", GUEST);
		listener.onUserLoggedIn(snsUser);
	}

	public static void clearSnsToken(int type) {
		snsUser = null;
	}

	public static void postSnsMsg(Activity activity, int type, String text, byte[] image,
			PostSnsCallback callback) {
		posts.add(new SnsPost(type, text, image));
		if (callback != null)
			callback.onPostSnsSuccess();
	}

	public static void reportScore(int score, String leaderboard) {
		scores.put(leaderboard, score);
	}

	public static void updateAchievement(float percentage, String achievement) {
		achievements.put(achievement, percentage);
	}

	public static void getGivensListForProduct(SkynetCallBack callback) {
		callback.onSucceeded(givens().toString());
	}

	// "" when the product has no givens
	public static String getGivensForProduct(String productId) {
		return givens().optString(productId);
	}

	private static JSONObject givens() {
		JSONObject givens = settings().optJSONObject("givens");
		return givens == null ? new JSONObject() : givens;
	}

	public static boolean isSoundEnabled() {
		return settings().optBoolean("soundEnabled", true);
	}

	public static int getSoundStatus() {
		return settings().optInt("soundStatus", 1);
	}

	public static boolean isMoreGameEnabled() {
		return settings().optBoolean("moreGameEnabled", false);
	}

	public static boolean isOperaterVersion() {
		return settings().optBoolean("operatorVersion", false);
	}

	public static String getChannelId() {
		return settings().optString("channelId", "0");
	}
}
