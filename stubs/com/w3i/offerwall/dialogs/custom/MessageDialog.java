/*
 * Stand-in for the offer-wall SDK's redeem messages dialog: a plain dialog titled "Messages"
 * whose text (view id android.R.id.message) is the messages, then the violations, one a line.
 */
package com.w3i.offerwall.dialogs.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MessageDialog extends Dialog {

	public MessageDialog(Context context, List<String> messages, List<String> violations) {
		super(context);
		setTitle("Messages");
		List<String> lines = new ArrayList<String>(messages);
		lines.addAll(violations);
		TextView text = new TextView(context);
		text.setId(android.R.id.message);
		text.setText(TextUtils.join("\n", lines));
		setContentView(text);
	}
}
