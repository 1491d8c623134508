/*
 * Stand-in for the platform SDK's own pages (about, guide, more games, feedback), not the vendor's
 * code: a plain screen showing the page title from the extra EXTRA_TITLE.
 */
package com.skynet.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SkynetPageActivity extends Activity {
	public static final String EXTRA_TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		setTitle(title);
		TextView text = new TextView(this);
		text.setText(title);
		setContentView(text);
	}
}
