/*
 * Stand-in for the offer-wall SDK's response cache: keeps the last balance response and redeem
 * response (JSON strings) in the shared preferences "offerwall"; storing null clears one.
 */
package com.w3i.offerwall.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
	private static final String BALANCES = "balances";
	private static final String REDEEM_BALANCE = "redeemBalance";
	private final SharedPreferences prefs;

	public SharedPreferenceManager(Context context) {
		prefs = context.getSharedPreferences("offerwall", Context.MODE_PRIVATE);
	}

	public void storeBalances(String response) {
		prefs.edit().putString(BALANCES, response).commit();
	}

	public String loadBalances() {
		return prefs.getString(BALANCES, null);
	}

	public void storeRedeemBalance(String response) {
		prefs.edit().putString(REDEEM_BALANCE, response).commit();
	}

	public String loadRedeemBalance() {
		return prefs.getString(REDEEM_BALANCE, null);
	}
}
