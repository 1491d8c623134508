/*
 * Test screen for the offer-wall and advertiser APIs: each button makes one W3iPublisher or
 * W3iConnect call, such as showing the offer wall, checking or transferring balances, redeeming
 * currency, or prompting to rate or upgrade. createW3iInstance builds both objects once, and
 * onCreate calls it before wiring, so onResume, onPause and the release, run-app and action
 * buttons use those fields without calling it themselves. The publisher session opens in onResume
 * and closes in onPause, and the publisher is released in onDestroy. The featured offer button
 * fetches and caches on its first click and shows the cached offer on later ones.
 */
package com.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.imangi.templerunzh.R;
import com.w3i.advertiser.W3iConnect;
import com.w3i.common.Log;
import com.w3i.offerwall.ApplicationInputs;
import com.w3i.offerwall.DialogInputs;
import com.w3i.offerwall.W3iClickListener;
import com.w3i.offerwall.W3iCurrencyListenerV2;
import com.w3i.offerwall.W3iPublisher;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.dialogs.custom.CTADialog;
import com.w3i.offerwall.dialogs.custom.FeaturedOfferDialog;
import com.w3i.offerwall.dialogs.custom.MessageDialog;
import com.w3i.offerwall.listeners.ResponseListener;

import java.util.List;

public class TestActivity extends Activity {
	private W3iConnect advertiser;
	private W3iPublisher w3iInstance;
	private FeaturedOfferDialog featuredDialog;
	/**
	 * Becomes true after the first featured offer click, whether or not the fetch has finished or
	 * found an offer, so every later click shows the cached offer.
	 */
	private boolean showFeaturedOfferCalled = false;
	/**
	 * Action id reported by the take-action button.
	 */
	private int TEST_ACTION = 60;	
	/**
	 * App id reported by the run-app button; separate from the publisher app id set in
	 * createW3iInstance.
	 */
	private int TEST_APPID = 11054;

	private MessageDialog messageDialog;	
	private CTADialog ctaDialog;

	public static final int MSG_MSG_DIALOG_TO_POP_UP = 342423;
	/**
	 * Static, so it is created once per class load and bound to the looper of the thread that
	 * loads the class. A message with MSG_MSG_DIALOG_TO_POP_UP and a Dialog in obj shows that
	 * dialog; any other message is ignored.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MSG_DIALOG_TO_POP_UP:
				if (msg.obj instanceof Dialog) {
					((Dialog) msg.obj).show();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_rule_layout);

		final Button showOfferWallButton = (Button) findViewById(R.id.btn_submit_score);
		final Button showFeaturedOfferButton = (Button) findViewById(R.id.btn_hint_rule);
		final Button redeemCurrencyButton = (Button) findViewById(R.id.btn_no_rule);
		final Button rateMyAppButton = (Button) findViewById(R.id.btn_yes_rule);
		final Button upgradeMyAppButton = (Button) findViewById(R.id.btn_help);
		final Button releaseButton = (Button) findViewById(R.id.btn_cancel);
		final Button videoUrlsButton = (Button) findViewById(R.id.btn_custom_dialog);
		final Button offerwallV2 = (Button) findViewById(R.id.btn_submit_score_classic);
		final Button takeAction = (Button) findViewById(R.id.popview_layout);
		final Button runApp = (Button) findViewById(com.unicom.dcLoader.R.style.Theme_billing_dialog);

		final Button getAvailableBalance = (Button) findViewById(R.id.btn_WB);
		final Button transferBalance = (Button) findViewById(R.id.btn_BB);

		// Builds the publisher and advertiser before any listener or onResume can use them.
		createW3iInstance();
		getAvailableBalance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createW3iInstance();

				// Check if balances are available.
				w3iInstance.getAvailableBalances(TestActivity.this, new com.w3i.offerwall.listeners.ResponseListener() { // listener param

					// Receives whether balances are available and shows the answer in an alert
					// whose Ok button dismisses it.
					@Override
					public void onComplete(boolean areBalancesAvailable) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								TestActivity.this);
						builder.setTitle("Balances");
						builder.setMessage("Balances are "
								+ (areBalancesAvailable ? "available."
										: "not available."));
						builder.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				});
			}
		});

		transferBalance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createW3iInstance();
				// Transfer balances using below API.
				w3iInstance.transferBalances(TestActivity.this, true);
			}
		});

		runApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				advertiser.appWasRun(TEST_APPID);
				 
			}
		});
		
		// The label set here replaces the layout's text for this button, which drives the
		// fetch-then-show featured offer flow.
		offerwallV2.setText("Show Featured Offer Dialog");
		offerwallV2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createW3iInstance();
				if(!showFeaturedOfferCalled)
					w3iInstance.getAndCacheFeaturedOffer(TestActivity.this, new com.w3i.offerwall.listeners.ResponseListener() {

						@Override
						public void onComplete(boolean isAvailable) {
							AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
							builder.setTitle("Featured Offer available");
							builder.setMessage("Featured offer is "+(isAvailable?"available.":"not available."));
							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							});
							builder.show();
						}
					});
				else
				{
					w3iInstance.showCachedFeaturedOffer(TestActivity.this);
				}
				
				showFeaturedOfferCalled = true;
			}
			
		});
		
		
		showOfferWallButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				createW3iInstance();
				// Show OfferWall using this API.
				w3iInstance.showOfferWall();

			}
		});

		showFeaturedOfferButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createW3iInstance();
				// Show featured offer dialog using below API
				w3iInstance.showFeaturedOffer(TestActivity.this);
			}
		});

		redeemCurrencyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createW3iInstance();
				// Show Redeem dialog using below APIs.
				w3iInstance.redeemCurrency(TestActivity.this, new W3iCurrencyListenerV2() {

					@Override
					public void onRedeem(java.lang.String receiptId, List<Balance> items) {
						Log.d("In onRedeem() -> ReceiptId = "+receiptId);
					};
				});
			}
		});

		rateMyAppButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createW3iInstance();
				// Execute the call to rate & review my app
				DialogInputs inputs = new DialogInputs();
				w3iInstance.rateMyApp(TestActivity.this, inputs,new W3iClickListener() {

					@Override
					public void onClick(boolean isAccepted) {
						if (isAccepted) {
							Log.d("User decided to proceed.");
						} else {
							Log.d("User decided not to proceed.");
						}
					}
				});
			}
		});

		upgradeMyAppButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createW3iInstance();
				// Execute the call to upgrade my app.
				DialogInputs inputs = new DialogInputs();
				w3iInstance.upgradeMyApp(TestActivity.this, inputs,new W3iClickListener() {

					@Override
					public void onClick(boolean isAccepted) {
						if (isAccepted) {
							Log.d("User decided to proceed.");
						} else {
							Log.d("User decided not to proceed.");
						}
					}
				});
			}
		});



		// release does not clear w3iInstance, so later createW3iInstance calls keep the released
		// publisher instead of building a new one.
		releaseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// release the resources used by offerwall
				w3iInstance.release();
			}
		});

		videoUrlsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				createW3iInstance();
				// Opens VideoURLsTest after making sure the publisher exists.
				Intent tempIntent = new Intent(TestActivity.this, VideoURLsTest.class);
				startActivity(tempIntent);
			}
		});
 
 
		takeAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("TestActivity: Action taken");
				advertiser.actionTaken(TEST_ACTION);
			}
		});
	}

	
	/**
	 * Relies on onCreate having built w3iInstance; each resume starts a session that onPause ends.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//Creating session on resume
		w3iInstance.createSession();
	}

	@Override
	protected void onPause() {
		super.onPause();
		w3iInstance.endSession();
	}
 
	//Creates the publisher and advertiser instances once
	private void createW3iInstance() {

		// Only the first call builds; later calls return at once and keep the same publisher and
		// advertiser.
		if (w3iInstance == null) {
			// A string always contains itself, so the check below sets the app id to 5010 and the
			// other id is not used.
			ApplicationInputs inputs = new ApplicationInputs();
			// Set release mode / test mode.
			if( "http://api.w3i.com/".contains("http://api.w3i.com/") ) 
				inputs.setAppId(5010);
			else
				inputs.setAppId(11060);
			
			
			inputs.setApplicationName("Texas Poker");
			inputs.setPackageName("com.example.sampleapp");
			inputs.setPublisherUserId("");
			w3iInstance = new W3iPublisher(TestActivity.this, inputs);
			advertiser = new W3iConnect(this);
			Log.enableLogging(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		w3iInstance.release();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(ctaDialog != null)
			ctaDialog.onOrientationChange();
	}
}
