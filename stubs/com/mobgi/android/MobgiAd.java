/*
 * Stand-in for the game's ad SDK, not its code: only the members the project calls. Ads come from
 * the data file <activity.getFilesDir()>/mobgi_ads.json that a try writes, read again at each load:
 * {"half":[{"id":..,"name":..,"description":..,"url":..}, ...], "full":[...], "list":[...]}.
 * Type 0 reads "half", any other type "full"; list loads read "list". With no file or no ad of the
 * kind asked for, the failed callback runs. Callbacks are posted on the main looper.
 * preloadPromotionAd gives the first ad of its kind; each refreshPromotionAd gives the next one in
 * turn (the second, the third, ... wrapping round). Impressions are kept in public static fields.
 */
package com.mobgi.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobgiAd {

	public interface InitializeListener {
		void onInitializeFinish();
	}

	public interface LoadAdCallback {
		void onAdLoadSuccess(MobgiAdInfo info);

		void onAdLoadFailed();
	}

	public interface LoadAdListCallback {
		void onAdListLoadSuccess(ArrayList<MobgiAdInfo> list);

		void onAdListLoadFailed();
	}

	public interface AdEventListener {
		void onAdClosed();
	}

	public static String appKey;
	public static int showAdTimeout;
	/** Ids given to analysisAdImpression, in order. */
	public static final ArrayList<String> adImpressions = new ArrayList<String>();
	public static int listAdImpressions;
	/** The ad dialogs activatePromotionAd put up and cancelAllPreemptive has not yet cancelled. */
	public static final ArrayList<Dialog> shownAds = new ArrayList<Dialog>();
	/** How many refreshes each kind ("half", "full") has had. */
	public static final HashMap<String, Integer> refreshCounts = new HashMap<String, Integer>();

	public static void initialize(Activity activity, String key, final InitializeListener listener) {
		appKey = key;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInitializeFinish();
				}
			});
		}
	}

	public static void setShowAdTimeout(int timeout) {
		showAdTimeout = timeout;
	}

	public static void activatePromotionAd(Activity activity, int type, String blockId, final AdEventListener listener) {
		ArrayList<MobgiAdInfo> ads = readAds(activity, kind(type));
		if (ads.isEmpty()) {
			return;
		}
		final MobgiAdInfo ad = ads.get(0);
		final Dialog dialog = new Dialog(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView icon = new ImageView(activity);
		icon.setImageDrawable(new BitmapDrawable(activity.getResources(), ad.getIconBitmap()));
		layout.addView(icon);
		TextView name = new TextView(activity);
		name.setText(ad.name);
		layout.addView(name);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.onClick();
			}
		});
		dialog.setContentView(layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				shownAds.remove(dialog);
				if (listener != null) {
					listener.onAdClosed();
				}
			}
		});
		shownAds.add(dialog);
		dialog.show();
	}

	public static void cancelAllPreemptive() {
		for (Dialog dialog : shownAds) {
			dialog.dismiss();
		}
		shownAds.clear();
	}

	public static void preloadPromotionAd(Activity activity, int type, String blockId, LoadAdCallback callback) {
		loadPromotionAd(activity, type, callback, false);
	}

	public static void refreshPromotionAd(Activity activity, int type, String blockId, LoadAdCallback callback) {
		loadPromotionAd(activity, type, callback, true);
	}

	// A preload gives the first ad of its kind, each refresh the next one in turn.
	private static void loadPromotionAd(final Activity activity, final int type, final LoadAdCallback callback, final boolean next) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ArrayList<MobgiAdInfo> ads = readAds(activity, kind(type));
				if (ads.isEmpty()) {
					callback.onAdLoadFailed();
				} else {
					int index = 0;
					if (next) {
						Integer count = refreshCounts.get(kind(type));
						index = (count == null ? 0 : count) + 1;
						refreshCounts.put(kind(type), index);
					}
					callback.onAdLoadSuccess(ads.get(index % ads.size()));
				}
			}
		});
	}

	public static void preloadListAd(final Activity activity, final LoadAdListCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ArrayList<MobgiAdInfo> ads = readAds(activity, "list");
				if (ads.isEmpty()) {
					callback.onAdListLoadFailed();
				} else {
					callback.onAdListLoadSuccess(ads);
				}
			}
		});
	}

	public static void analysisAdImpression(String id) {
		adImpressions.add(id);
	}

	public static void analysisListAdImpression() {
		listAdImpressions++;
	}

	private static String kind(int type) {
		return type == 0 ? "half" : "full";
	}

	/** The ads of that kind in the data file; none when there is no file or no such kind. */
	private static ArrayList<MobgiAdInfo> readAds(Activity activity, String kind) {
		ArrayList<MobgiAdInfo> ads = new ArrayList<MobgiAdInfo>();
		try {
			File file = new File(activity.getFilesDir(), "mobgi_ads.json");
			JSONArray array = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray(kind);
			for (int i = 0; i < array.length(); i++) {
				JSONObject ad = array.getJSONObject(i);
				ads.add(new MobgiAdInfo(activity, ad.optString("id"), ad.optString("name"), ad.optString("description"), ad.optString("url")));
			}
		} catch (Exception e) {
			// no file, or none of that kind
		}
		return ads;
	}
}
