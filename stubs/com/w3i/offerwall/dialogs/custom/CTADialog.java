/*
 * Stand-in for the offer-wall SDK's call-to-action dialog: a plain dialog with the title it is
 * given.
 */
package com.w3i.offerwall.dialogs.custom;

import android.app.Dialog;
import android.content.Context;

public class CTADialog extends Dialog {

	public CTADialog(Context context) {
		super(context);
	}

	public void onOrientationChange() {
		// A plain dialog lays itself out again on its own; there is nothing to redo.
	}
}
