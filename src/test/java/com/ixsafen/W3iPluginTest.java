/*
 * Tests W3iPlugin against a w3i_server.json that the plugin reads from the files directory. It
 * checks the messages sent to W3iAndroidManager and the dialogs and activities the plugin opens.
 * Before each test the file holds balances, one message, one violation and a featured offer, and
 * init registers app 7. The sent helper drains the looper and checks only that a message arrived
 * at some point, not that it was the latest one.
 */
package com.ixsafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;
import com.norvitro.SkyNetPluginActivity;
import com.norvitro.UnityMessages;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.manager.OfferwallActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class W3iPluginTest {
	/**
	 * One balance entry, in the JSON form that onTransferBalances and onRedeem carry back to
	 * Unity.
	 */
	static final String BAL = "[{\"amount\":50,\"displayName\":\"Gems\",\"externalCurrencyId\":\"g1\",\"id\":\"7\"}]";
	Activity a;
	W3iPlugin p = W3iPlugin.instance();

	void server(String json) throws Exception {
		// Rewriting the file partway through a test changes what the plugin's next call finds.
		Files.write(new File(a.getFilesDir(), "w3i_server.json").toPath(), json.getBytes());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sent(String m) {
		idle();
		assertTrue(m + " in " + UnityMessages.all(), UnityMessages.received("W3iAndroidManager." + m));
	}

	String text(Dialog d) {
		// Reads the standard android.R.id.message view, which holds the dialog's body text.
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Before
	public void start() throws Exception {
		a = Robolectric.buildActivity(SkyNetPluginActivity.class).setup().get();
		server("{\"balances\":" + BAL + ",\"messages\":[\"m1\"],\"violations\":[\"v1\"],\"featuredOffer\":{\"title\":\"T\",\"description\":\"D\"}}");
		p.init(7, "u", "Game", "com.pkg", true);
		idle();
	}

	@Test
	public void offersAndBalancesReachUnity() throws Exception {
		// init with app id 7 records that id among the apps reported as run.
		assertTrue(ServerRequestManager.getInstance().appsRun.contains(7));
		p.cacheFeaturedOffer();
		sent("featuredOfferDidLoad(1)");
		// Caching only loads the offer; no dialog appears until showFeaturedOffer.
		assertNull("cached, not shown", ShadowDialog.getLatestDialog());
		p.showFeaturedOffer();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("T", shadowOf(d).getTitle());
		assertEquals("D", text(d));
		p.cacheAvailableBalances();
		sent("balancesDidLoad(1)");
		p.transferBalances(true);
		// A transfer with true sends the balances and then shows the server's messages and
		// violations, joined by a newline.
		sent("onTransferBalances(" + BAL + ")");
		assertEquals("m1\nv1", text(ShadowDialog.getLatestDialog()));
		// Once transferred, the balances are gone: a second transfer sends an empty payload, and
		// caching then reports 0.
		p.transferBalances(false);
		sent("onTransferBalances()");
		p.cacheAvailableBalances();
		sent("balancesDidLoad(0)");
		// The file now has balances again but no featured offer. So redeem returns those balances,
		// and the next offer cache reports 0.
		server("{\"balances\":" + BAL + "}");
		p.redeemCurrency();
		sent("onRedeem(" + BAL + ")");
		p.cacheFeaturedOffer();
		sent("featuredOfferDidLoad(0)");
		p.showOfferWall();
		p.actionTaken(60);
		idle();
		// The offer wall is started through the application, so its intent is read from the
		// application's shadow rather than the activity's.
		Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(OfferwallActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(ServerRequestManager.getInstance().actionsTaken.contains(60));
	}

	static void press(String label) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks whichever of the two buttons has this label; if neither has it, nothing is
		// clicked.
		for (int w : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
			if (d.getButton(w).getText().equals(label))
				d.getButton(w).performClick();
	}

	@Test
	public void rateAndUpgradeDialogs() {
		p.upgradeMyApp("Gems", 50);
		idle();
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Earn FREE Gems", d.getTitle());
		// The title and message are built from the currency name and amount passed here and the
		// game name given to init.
		assertEquals("Enable automatic updating of Game at Android Market and earn 50 Gems.", d.getMessage());
		press("Ok");
		sent("userPerformedAction(1)");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("market://details?id=com.pkg", i.getDataString());
		// Ok reports action 1 and opens the market page for the package given to init, flagged as
		// a new task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
		// With a null currency the dialog texts use the word Currency instead.
		p.rateMyApp(null, 0);
		idle();
		d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Earn FREE Currency", d.getTitle());
		assertEquals("If you like Game, please rate it and earn free currency.", d.getMessage());
		press("Cancel");
		sent("userPerformedAction(0)");
		assertNull(shadowOf(a).getNextStartedActivity());
		// With no active network, rateMyApp opens no new dialog, so the latest dialog is still the
		// one from before.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		p.rateMyApp("Gems", 5);
		idle();
		assertSame(d, shadowOf(ShadowAlertDialog.getLatestAlertDialog()));
	}
}
