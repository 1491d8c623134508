/*
 * Stand-in for the offer-wall SDK's second currency listener: told the receipt id and the
 * balances a redeem returned.
 */
package com.w3i.offerwall;

import com.w3i.offerwall.business.Balance;

import java.util.List;

public interface W3iCurrencyListenerV2 extends W3iListener {
	void onRedeem(String receiptId, List<Balance> balances);
}
