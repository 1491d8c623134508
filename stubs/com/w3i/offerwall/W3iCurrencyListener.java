/*
 * Stand-in for the offer-wall SDK's currency listener: told the balances a redeem returned.
 */
package com.w3i.offerwall;

import com.w3i.offerwall.business.Balance;

import java.util.List;

public interface W3iCurrencyListener extends W3iListener {
	void onRedeem(List<Balance> balances);
}
