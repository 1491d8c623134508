/*
 * Stand-in for the offer-wall SDK's click listener: told whether the user took the rate or
 * upgrade action.
 */
package com.w3i.offerwall;

public interface W3iClickListener {
	void onClick(boolean performedAction);
}
