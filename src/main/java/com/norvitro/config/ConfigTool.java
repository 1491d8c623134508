/*
 * Parses the config.json asset once into a process-wide JSON object. InitConfigData must run
 * before GetConfigData or init, or they read an empty object. If the read or parse fails, the
 * object parsed before stays in place. init picks one named section and wraps it in Config, whose
 * getters each read a single flag.
 */
package com.norvitro.config;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's settings, read from the asset config.json: top-level keys are plain settings, and each
 * config key names a section of its own.
 */
public class ConfigTool {
	private static ConfigTool instance = null;
	private JSONObject data = new JSONObject();
	public Config config = null;

	public static ConfigTool getInstance() {
		if (instance == null)
			instance = new ConfigTool();
		return instance;
	}

	public void InitConfigData(Context context) {
		try {
			// When ReadText returns null for a missing asset, the JSONObject constructor throws.
			// The catch below handles that, so data keeps whatever it held before.
			data = new JSONObject(ReadText(context, "config.json"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// "" when the key is absent
	public String GetConfigData(String key) {
		return data.optString(key);
	}

	// config stays null when configKey has no section
	public void init(Context context, String configKey) {
		JSONObject section = data.optJSONObject(configKey);
		config = section == null ? null : new Config(section);
	}

	// null when the asset is missing
	public String ReadText(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The bytes are collected first and decoded once, so a multi-byte UTF-8 character
			// split across two 1024-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static float getDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	public static class Config {
		private JSONObject section;

		public Config(JSONObject section) {
			this.section = section;
		}

		public boolean isShowActivate() {
			// Gives false when the key is missing from the section.
			return section.optBoolean("showActivate");
		}
	}
}
