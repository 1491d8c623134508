/*
 * Stand-in for the offer-wall SDK's advertiser client: reports app runs and actions taken to the
 * server stand-in (ServerRequestManager), which keeps them.
 */
package com.w3i.advertiser;

import android.content.Context;

import com.w3i.offerwall.communication.ServerRequestManager;

public class W3iConnect {

	public W3iConnect(Context context) {
	}

	public void appWasRun(int appId) {
		ServerRequestManager.getInstance().appsRun.add(appId);
	}

	public void actionTaken(int actionId) {
		ServerRequestManager.getInstance().actionsTaken.add(actionId);
	}
}
