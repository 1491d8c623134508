/*
 * Stand-in for the offer-wall SDK's connectivity check: connected when the device's active
 * network is connected.
 */
package com.w3i.advertiser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionManager {
	private final Context context;

	private NetworkConnectionManager(Context context) {
		this.context = context;
	}

	public static NetworkConnectionManager getInstance(Context context) {
		return new NetworkConnectionManager(context);
	}

	public boolean isConnected() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
