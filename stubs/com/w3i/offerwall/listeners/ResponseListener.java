/*
 * Stand-in for the offer-wall SDK's response listener: told whether a request found what it asked
 * for.
 */
package com.w3i.offerwall.listeners;

public interface ResponseListener {
	void onComplete(boolean success);
}
