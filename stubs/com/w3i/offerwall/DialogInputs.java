/*
 * Stand-in for the offer-wall SDK's dialog inputs: the currency name and amount and the icon of
 * the rate and upgrade dialogs.
 */
package com.w3i.offerwall;

import android.graphics.drawable.Drawable;

public class DialogInputs {
	private String currencyName;
	private int currencyAmount;
	private Drawable icon;

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public int getCurrencyAmount() {
		return currencyAmount;
	}

	public void setCurrencyAmount(int currencyAmount) {
		this.currencyAmount = currencyAmount;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
