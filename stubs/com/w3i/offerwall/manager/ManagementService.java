/*
 * Stand-in for the offer-wall SDK's manager holder: release drops what the managers hold for the
 * publisher (the cached featured offer and the currency listener).
 */
package com.w3i.offerwall.manager;

public class ManagementService {
	private static ManagementService instance;

	public static ManagementService getInstance() {
		if (instance == null)
			instance = new ManagementService();
		return instance;
	}

	public void release() {
		PublisherSharedDataManager.setFeaturedOffer(null);
		PublisherSharedDataManager.setCurrencyListener(null);
	}
}
