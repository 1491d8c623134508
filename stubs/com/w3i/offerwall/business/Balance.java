/*
 * Stand-in for the offer-wall SDK's balance: one currency balance read from a JSON object with
 * "id", "amount", "displayName" and "externalCurrencyId".
 */
package com.w3i.offerwall.business;

import org.json.JSONObject;

public class Balance {
	private final String id;
	private final int amount;
	private final String displayName;
	private final String externalCurrencyId;

	public Balance(JSONObject json) {
		id = json.optString("id");
		amount = json.optInt("amount");
		displayName = json.optString("displayName");
		externalCurrencyId = json.optString("externalCurrencyId");
	}

	public String getId() {
		return id;
	}

	public int getAmount() {
		return amount;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getExternalCurrencyId() {
		return externalCurrencyId;
	}
}
