/*
 * Stand-in for the offer-wall SDK's redeem response: the texts of a JSON object's "messages" and
 * "violations" arrays (none when absent).
 */
package com.w3i.offerwall.business;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RedeemDeviceBalanceResponseData {
	private final List<String> messages;
	private final List<String> violations;

	public RedeemDeviceBalanceResponseData(JSONObject json) {
		messages = texts(json.optJSONArray("messages"));
		violations = texts(json.optJSONArray("violations"));
	}

	private static List<String> texts(JSONArray array) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++)
			texts.add(array.optString(i));
		return texts;
	}

	public List<String> getMessages() {
		return messages;
	}

	public List<String> getViolations() {
		return violations;
	}
}
