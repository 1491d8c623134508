/*
 * Stand-in for the game-services client library, not its code. Progress updates are kept in
 * memory (public map, achievement id to progress); an icon is a plain gray square PNG drawn at run
 * time (SMALL 32 px, LARGE 64 px); the overlay opens OverlayActivity.
 */
package com.amazon.ags.api.achievements;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.overlay.OverlayActivity;
import com.amazon.ags.constants.IconSize;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
	private final Activity activity;
	public final Map<String, Float> progress = new HashMap<String, Float>();

	public AchievementsClient(Activity activity) {
		this.activity = activity;
	}

	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete, String developerData) {
		progress.put(achievementId, percentComplete);
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(null));
	}

	// The placeholder is the same whether the icon asked for is the unlocked one or not.
	public AGResponseHandle<LoadIconResponse> loadIcon(String achievementId, IconSize size, boolean unlocked) {
		int px = size == IconSize.LARGE ? 64 : 32;
		Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GRAY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new AGResponseHandle<LoadIconResponse>(new LoadIconResponse(null, out.toByteArray()));
	}

	public void showAchievementsOverlay() {
		activity.startActivity(new Intent(activity, OverlayActivity.class).putExtra(OverlayActivity.EXTRA_TITLE, "Achievements"));
	}
}
