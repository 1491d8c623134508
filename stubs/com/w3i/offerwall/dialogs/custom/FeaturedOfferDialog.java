/*
 * Stand-in for the offer-wall SDK's featured-offer dialog: a plain dialog titled with the offer's
 * title whose text (view id android.R.id.message) is its description.
 */
package com.w3i.offerwall.dialogs.custom;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.w3i.offerwall.business.GetFeaturedOfferResponseData;

public class FeaturedOfferDialog extends Dialog {

	public FeaturedOfferDialog(Context context, GetFeaturedOfferResponseData offer) {
		super(context);
		setTitle(offer.getTitle());
		TextView text = new TextView(context);
		text.setId(android.R.id.message);
		text.setText(offer.getDescription());
		setContentView(text);
	}
}
