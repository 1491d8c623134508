/*
 * Stand-in for the offer-wall SDK's featured offer: the "title" and "description" of a JSON
 * object.
 */
package com.w3i.offerwall.business;

import org.json.JSONObject;

public class GetFeaturedOfferResponseData {
	private final String title;
	private final String description;

	public GetFeaturedOfferResponseData(JSONObject json) {
		title = json.optString("title");
		description = json.optString("description");
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
