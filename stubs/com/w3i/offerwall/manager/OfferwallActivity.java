/*
 * Stand-in for the offer-wall SDK's offer-wall screen: a plain screen showing its title.
 */
package com.w3i.offerwall.manager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfferwallActivity extends Activity {
	public static final String TITLE = "Offer Wall";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(TITLE);
		TextView text = new TextView(this);
		text.setText(TITLE);
		setContentView(text);
	}
}
