/*
 * Stand-in for the offer-wall SDK's alert dialog: title, message and icon, the 4th argument's text
 * on the positive button and the 5th's on the negative one; both clicks go to the listener.
 */
package com.w3i.offerwall.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.w3i.offerwall.listeners.OnDialogButtonClick;

public class CustomAlertDialog extends AlertDialog {

	public CustomAlertDialog(Context context, String title, String message, String positiveText, String negativeText, Drawable icon, OnDialogButtonClick listener) {
		super(context);
		setTitle(title);
		setMessage(message);
		setIcon(icon);
		setButton(BUTTON_POSITIVE, positiveText, listener);
		setButton(BUTTON_NEGATIVE, negativeText, listener);
	}
}
