/*
 * Stand-in for the offer-wall SDK's shared data: the values the publisher stores (context, app,
 * user, listeners), the flag that says whether a fetched featured offer is shown (on until turned
 * off) and the cached featured offer.
 */
package com.w3i.offerwall.manager;

import android.content.Context;

import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.listeners.ResponseListener;

public class PublisherSharedDataManager {
	private static Context context;
	private static int appId;
	private static String applicationName;
	private static String publisherUserId;
	private static String packageName;
	private static W3iListener currencyListener;
	private static ResponseListener featuredAlertListener;
	private static boolean showFeaturedOfferDialog = true;
	private static GetFeaturedOfferResponseData featuredOffer;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context value) {
		context = value;
	}

	public static int getAppId() {
		return appId;
	}

	public static void setAppId(int value) {
		appId = value;
	}

	public static String getApplicationName() {
		return applicationName;
	}

	public static void setApplicationName(String value) {
		applicationName = value;
	}

	public static String getPublisherUserId() {
		return publisherUserId;
	}

	public static void setPublisherUserId(String value) {
		publisherUserId = value;
	}

	public static String getPackageName() {
		return packageName;
	}

	public static void setPackageName(String value) {
		packageName = value;
	}

	public static void setCurrencyListener(W3iListener value) {
		currencyListener = value;
	}

	public static ResponseListener getFeaturedAlertListener() {
		return featuredAlertListener;
	}

	public static void setFeaturedAlertListener(ResponseListener value) {
		featuredAlertListener = value;
	}

	public static boolean isShowFeaturedOfferDialog() {
		return showFeaturedOfferDialog;
	}

	public static void setShowFeaturedOfferDialog(boolean value) {
		showFeaturedOfferDialog = value;
	}

	public static GetFeaturedOfferResponseData getFeaturedOffer() {
		return featuredOffer;
	}

	public static void setFeaturedOffer(GetFeaturedOfferResponseData value) {
		featuredOffer = value;
	}
}
