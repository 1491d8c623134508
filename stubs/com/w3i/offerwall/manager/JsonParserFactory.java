/*
 * Stand-in for the offer-wall SDK's response parser: reads the cached balance and redeem responses
 * back from their JSON strings; null when there is none.
 */
package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.RedeemDeviceBalanceResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserFactory {

	public static GetDeviceBalanceResponseData getAvailableDeviceBalance(String response) {
		try {
			return response == null ? null : new GetDeviceBalanceResponseData(new JSONObject(response));
		} catch (JSONException e) {
			return null;
		}
	}

	public static RedeemDeviceBalanceResponseData getRedeemDeviceBalance(String response) {
		try {
			return response == null ? null : new RedeemDeviceBalanceResponseData(new JSONObject(response));
		} catch (JSONException e) {
			return null;
		}
	}
}
