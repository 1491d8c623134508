/*
 * Stand-in for the game's ad SDK's ad record, not its code: an ad read from the data file
 * (see MobgiAd), kept with the activity it was loaded for so that onClick can open its page.
 */
package com.mobgi.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class MobgiAdInfo {
	public String id;
	public String name;
	public String description;
	public String url;

	private Activity activity;

	public MobgiAdInfo(Activity activity, String id, String name, String description, String url) {
		this.activity = activity;
		this.id = id;
		this.name = name;
		this.description = description;
		this.url = url;
	}

	/** A plain grey square standing for the ad's icon. */
	public Bitmap getIconBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GRAY);
		return bitmap;
	}

	/** Opens the ad's page. */
	public void onClick() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public String toJSONString() {
		LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("id", id);
		fields.put("name", name);
		fields.put("description", description);
		fields.put("url", url);
		return new JSONObject(fields).toString();
	}
}
