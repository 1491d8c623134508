/*
 * Test screen with three buttons: one reports an app run for appId 5010, one reports an action for
 * actionId, and one shows a new custom call-to-action dialog that onDestroy dismisses.
 */
package com.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.unicom.dcLoader.R;
import com.w3i.advertiser.W3iConnect;
import com.w3i.common.Log;
import com.w3i.offerwall.dialogs.custom.CTADialog;

public class AdvertiserTestActivity extends Activity {

	W3iConnect advertiser = null;
	Button appWasRun = null;
	Button actionTaken = null;
	Button showDialog = null;
	/**
	 * Nothing in this class assigns it, so actionTaken reports Java's default of 0.
	 */
	int actionId;
	int appId = 5010;
	/**
	 * Holds only the latest dialog; each click replaces it, so onDestroy dismisses just that one,
	 * and it stays null if the button was never clicked.
	 */
	CTADialog dialog;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		advertiser = new W3iConnect(this);
		setContentView(R.layout.activity_main);
		Log.enableLogging(true);

		appWasRun = (Button) findViewById(R.style.Theme_billing_dialog);
		actionTaken = (Button) findViewById(R.style.AppBaseTheme);
		showDialog = (Button) findViewById(R.style.AppTheme);

		appWasRun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				Log.d("AppWasRun button clicked");
				advertiser.appWasRun(appId); 
			}
		});

		actionTaken.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				advertiser.actionTaken(actionId); 
			}
		});

		showDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				dialog = new CTADialog(AdvertiserTestActivity.this);
				dialog.setTitle("Custom Alert Dialog");
				dialog.show();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dialog != null)
			dialog.dismiss();
	}
}
