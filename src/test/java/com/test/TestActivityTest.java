/*
 * Clicks through the offerwall publisher and advertiser test screens and checks each click's
 * effect. Server replies come from w3i_server.json in the app files dir. Results are read from the
 * newest alert message, the newest dialog's message view, the next started activity, the appsRun
 * and actionsTaken lists of the shared ServerRequestManager, and SessionManager's session state.
 * click() idles after each press because the handlers post their UI work.
 */
package com.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import com.imangi.templerunzh.R;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.dialogs.custom.CTADialog;
import com.w3i.offerwall.manager.OfferwallActivity;
import com.w3i.offerwall.manager.SessionManager;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	/**
	 * An unclosed JSON prefix; callers append more fields or just "}".
	 */
	static final String BAL = "{\"balances\":[{\"id\":\"7\",\"amount\":50,\"displayName\":\"Gems\",\"externalCurrencyId\":\"g1\"}]";
	/**
	 * Singleton whose lists are not cleared here, so advertiserScreen reads the last entry and
	 * compares counts relative to what was already there.
	 */
	ServerRequestManager server = ServerRequestManager.getInstance();

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static CharSequence alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	static String text() {
		// Reads the message TextView of the newest dialog, which need not be an AlertDialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	static String started() {
		// Takes the most recent activity started through the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	static void write(String json) throws Exception {
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "w3i_server.json").toPath(), json.getBytes());
	}

	@Test
	public void publisherScreen() throws Exception {
		write(BAL + ",\"messages\":[\"m1\"],\"featuredOffer\":{\"title\":\"T\",\"description\":\"D\"}}");
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity a = c.get();
		assertTrue(SessionManager.isSessionOpen());
		click(a, R.id.btn_WB);
		assertEquals("Balances are available.", alert());
		click(a, R.id.btn_BB);
		assertEquals("m1", text());
		click(a, R.id.btn_WB);
		// After btn_BB has fetched balances and shown the server message "m1", btn_WB reports no
		// balances left.
		assertEquals("Balances are not available.", alert());
		click(a, com.unicom.dcLoader.R.style.Theme_billing_dialog);
		assertTrue(server.appsRun.contains(11054));
		click(a, R.id.btn_submit_score_classic);
		assertEquals("Featured offer is available.", alert());
		// The first click reports that a featured offer exists; the second shows its description.
		click(a, R.id.btn_submit_score_classic);
		assertEquals("D", text());
		Dialog cached = ShadowDialog.getLatestDialog();
		click(a, R.id.btn_hint_rule);
		// btn_hint_rule opens a new dialog with the same description.
		assertNotSame(cached, ShadowDialog.getLatestDialog());
		assertEquals("D", text());
		click(a, R.id.btn_submit_score);
		assertEquals(OfferwallActivity.class.getName(), started());
		// Rewrites the reply with balances only before redeeming; the redeem log must carry a
		// 36-character UUID-form receipt id.
		write(BAL + "}");
		click(a, R.id.btn_no_rule);
		assertTrue(ShadowLog.getLogsForTag("OfferWall").stream().anyMatch(l -> l.msg.matches("In onRedeem\\(\\) -> ReceiptId = [-0-9a-f]{36}")));
		click(a, R.id.btn_yes_rule);
		assertEquals("If you like Texas Poker, please rate it and earn free currency.", alert());
		click(a, R.id.btn_help);
		assertEquals("Enable automatic updating of Texas Poker at Android Market and earn free currency.", alert());
		Dialog last = ShadowDialog.getLatestDialog();
		click(a, R.id.btn_cancel);
		click(a, R.id.btn_submit_score_classic);
		// After btn_cancel, btn_submit_score_classic opens no new dialog.
		assertSame("released offer not shown", last, ShadowDialog.getLatestDialog());
		click(a, R.id.btn_custom_dialog);
		assertEquals(VideoURLsTest.class.getName(), started());
		click(a, R.id.popview_layout);
		assertTrue(server.actionsTaken.contains(60));
		c.pause();
		// Pausing the activity closes the session.
		assertFalse(SessionManager.isSessionOpen());
	}

	@Test
	public void advertiserScreen() {
		ActivityController<AdvertiserTestActivity> c = Robolectric.buildActivity(AdvertiserTestActivity.class).setup();
		AdvertiserTestActivity a = c.get();
		click(a, com.unicom.dcLoader.R.style.Theme_billing_dialog);
		// Checks only the entry this click added at the end of the list.
		assertEquals(5010, (int) server.appsRun.get(server.appsRun.size() - 1));
		int actions = server.actionsTaken.size();
		click(a, com.unicom.dcLoader.R.style.AppBaseTheme);
		assertEquals(actions + 1, server.actionsTaken.size());
		click(a, com.unicom.dcLoader.R.style.AppTheme);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CTADialog && d.isShowing());
		assertEquals("Custom Alert Dialog", shadowOf(d).getTitle());
		c.destroy();
		// Destroying the activity dismisses the custom dialog.
		assertFalse(d.isShowing());
	}
}
