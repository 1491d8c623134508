/*
 * Holds ad and reward tuning values with built-in defaults and overrides them from JSON. The
 * SharedPreferences constructor reads the stored "tr_ggconfig" string and applies it when it is
 * present. updateWithJsonString parses four sections in order: magic_box, game_over_ad, init_gg
 * and more_game_gg. Any missing key or bad value throws and stops the parse at that point. Earlier
 * sections stay applied, and later fields keep their previous values.
 */
package com.norvitro;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class GGConfig {
	
	float enable = 0.0f;
	int max_count = 5;
	int min_time = 3;
	float successful = 0.5f;
	/**
	 * Each row holds two numbers, and the default second values sum to 1.0
	 * (0.4+0.25+0.15+0.1+0.05+0.04+0.01).
	 */
	float[][]golds = {{100.0f,0.4f},{200.0f,0.25f},{400.0f,0.15f},{1000.0f,0.1f},{2000.0f,0.05f},{5000.0f,0.04f},{10000.0f,0.01f}};
	float[]ad_type = {0.5f,0.5f};
	/**
	 * Slots are in the order ad_no, ad_full, ad_half, matching how updateWithJsonString fills
	 * them.
	 */
	float[]game_over_ad = {1.0f,0.0f,0.0f};
	float[]init_gg = {1.0f,0.0f,0.0f};
	float more_game_gg = 0.0f;
	
	private SharedPreferences preferences = null;

	
	public GGConfig() {
	}
	
	public GGConfig(SharedPreferences pref) {
		//set the prefernece file 
		if (preferences == null) {
			preferences = pref;
		}
		//get game config string from local prefernece file,if exist had prefernece value,update config object by jsonstring
		String lastConfigString = _getValue("tr_ggconfig");
		if (lastConfigString != null) {
			updateWithJsonString(lastConfigString);
		}
		
	}
	
    private String _getValue(String key) {
        // Returns null when the key is absent, and "" if getString throws; a "" then fails JSON
        // parsing, leaving the defaults.
        String value = "";
        try {
            value = preferences.getString(key , null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
	
	public void updateWithJsonString(String configString) {
		try {
			JSONObject configJson = new JSONObject(configString);
			//magic box info
			{
				JSONObject magicBoxJson = configJson.getJSONObject("magic_box");
				this.enable = (float)(magicBoxJson.getDouble("enable"));
				this.max_count = magicBoxJson.getInt("max_count");
				this.min_time = magicBoxJson.getInt("min_time");
				this.successful = (float)(magicBoxJson.getDouble("successful"));
				
				JSONArray goldArray = magicBoxJson.getJSONArray("gold");
				{
					// The array is replaced before its rows are read, so a bad item leaves the
					// remaining rows at 0. An empty JSON array gives zero rows.
					golds = new float[goldArray.length()][2];
					for (int i=0;i<goldArray.length();i++) {
						JSONArray goldItem = goldArray.getJSONArray(i);
						golds[i][0] = (float)goldItem.getDouble(0);
						golds[i][1] = (float)goldItem.getDouble(1);
					}
				}
				{
					JSONObject  adTypeJson = magicBoxJson.getJSONObject("ad_type");
					{
						// Written in place, so the two-element default array must stay at least
						// this long.
						ad_type[0] = (float)adTypeJson.getDouble("ad_full");
						ad_type[1] = (float)adTypeJson.getDouble("ad_list");
					}
					
				}
			}
			//game over dialog ad
			{
				JSONObject gameOverAdJson = configJson.getJSONObject("game_over_ad");
				{
					float no_ad = (float)gameOverAdJson.getDouble("ad_no");
					float ad_full = (float)gameOverAdJson.getDouble("ad_full");
					float ad_half = (float)gameOverAdJson.getDouble("ad_half");
					this.game_over_ad[0] = no_ad;
					this.game_over_ad[1] = ad_full;
					this.game_over_ad[2] = ad_half;
				}
			}
			//init app dialog ad
			{
				JSONObject initAdJson = configJson.getJSONObject("init_gg");
				{
					float no_ad = (float)initAdJson.getDouble("ad_no");
					float ad_full = (float)initAdJson.getDouble("ad_full");
					float ad_half = (float)initAdJson.getDouble("ad_half");
					this.init_gg[0] = no_ad;
					this.init_gg[1] = ad_full;
					this.init_gg[2] = ad_half;
				}
			}
			//more game gg
			{
				this.more_game_gg = (float)configJson.getDouble("more_game_gg");
			}
		}catch (Exception e) {
			// Swallowing the error keeps whatever fields were set before the failing key.
			e.printStackTrace();
		}
	}

}
