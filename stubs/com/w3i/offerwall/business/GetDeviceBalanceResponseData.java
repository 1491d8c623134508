/*
 * Stand-in for the offer-wall SDK's balance response: the balances of a JSON object's "balances"
 * array (none when it is absent).
 */
package com.w3i.offerwall.business;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetDeviceBalanceResponseData {
	private final List<Balance> balances = new ArrayList<Balance>();

	public GetDeviceBalanceResponseData(JSONObject json) {
		JSONArray array = json.optJSONArray("balances");
		for (int i = 0; array != null && i < array.length(); i++)
			balances.add(new Balance(array.optJSONObject(i)));
	}

	public List<Balance> getBalances() {
		return balances;
	}
}
