/*
 * Stand-in for the offer-wall SDK's dialog manager: shows the redeem messages dialog and the
 * featured-offer dialog.
 */
package com.w3i.offerwall.manager;

import android.content.Context;

import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.dialogs.custom.FeaturedOfferDialog;
import com.w3i.offerwall.dialogs.custom.MessageDialog;

import java.util.List;

public class DialogManager {
	private static DialogManager instance;

	public static DialogManager getInstance() {
		if (instance == null)
			instance = new DialogManager();
		return instance;
	}

	public void showMessagesDialog(Context context, List<String> messages, List<String> violations) {
		new MessageDialog(context, messages, violations).show();
	}

	public void showFeaturedOfferDialog(Context context, GetFeaturedOfferResponseData offer) {
		new FeaturedOfferDialog(context, offer).show();
	}
}
