/*
 * Stand-in for the offer-wall SDK's dialog button listener: told the dialog and which button was
 * clicked.
 */
package com.w3i.offerwall.listeners;

import android.content.DialogInterface;

public interface OnDialogButtonClick extends DialogInterface.OnClickListener {
}
