/*
 * Stand-in for the game-services client library's overlay screen, not its code: a plain screen
 * showing the overlay's title (intent extra EXTRA_TITLE, "Leaderboards" or "Achievements").
 */
package com.amazon.ags.api.overlay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OverlayActivity extends Activity {
	public static final String EXTRA_TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra(EXTRA_TITLE));
		setContentView(title);
	}
}
