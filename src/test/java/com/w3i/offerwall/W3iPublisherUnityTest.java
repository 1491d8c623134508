/*
 * Checks that W3iPublisherUnity's calls, made on a SkyNetPluginActivity, reach Unity as messages
 * to W3iHandler and W3iAndroidManager. The balance and offer replies come from w3i_server.json in
 * the files dir. sent() idles the main looper and then asserts an exact message. After each test,
 * the singleton's instance field is reset.
 */
package com.w3i.offerwall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;
import com.norvitro.SkyNetPluginActivity;
import com.norvitro.UnityMessages;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.manager.OfferwallActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class W3iPublisherUnityTest {
	/**
	 * Field order matches how balances are echoed to Unity, so the whole message can be compared
	 * as one string.
	 */
	static final String BAL = "[{\"amount\":50,\"displayName\":\"Gems\",\"externalCurrencyId\":\"g1\",\"id\":\"7\"}]";
	Activity a;

	void server(String json) throws Exception {
		Files.write(new File(a.getFilesDir(), "w3i_server.json").toPath(), json.getBytes());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sent(String m) {
		idle();
		// The failure message lists every message received, to show what came through instead.
		assertTrue(m + " in " + UnityMessages.all(), UnityMessages.received(m));
	}

	@After
	public void dropInstance() {
		W3iPublisherUnity.getInstance().myInstance = null; // the singleton outlives each test
	}

	@Test
	public void unityCallsReachUnity() throws Exception {
		a = Robolectric.buildActivity(SkyNetPluginActivity.class).setup().get();
		W3iPublisherUnity u = W3iPublisherUnity.getInstance();
		// Before init, showOfferWall throws.
		assertThrows(IllegalArgumentException.class, () -> u.showOfferWall(a));
		server("{\"balances\":" + BAL + ",\"featuredOffer\":{\"title\":\"T\",\"description\":\"D\"}}");
		u.init(a, 9, "", "com.pkg", "u");
		u.getFeaturedOffer(a);
		sent("W3iHandler.featuredOfferLoaded(1)");
		u.showFeaturedOffer(a);
		u.checkBalances(a);
		sent("W3iHandler.balanceReturned(1)");
		assertEquals("D", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		u.transferBalances(a, false);
		sent("W3iAndroidManager.onTransferBalances(" + BAL + ")");
		// From here the reply has balances only.
		server("{\"balances\":" + BAL + "}");
		u.redeemCurrency(a, false);
		sent("W3iAndroidManager.onRedeem(" + BAL + ")");
		u.showOfferWall(a);
		u.rateApp(a, "Gems", 5);
		idle();
		assertEquals(OfferwallActivity.class.getName(), shadowOf(a.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The rate prompt names the currency and amount passed in.
		assertEquals("If you like this app, please rate it and earn 5 Gems.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		u.upgradeApp(a, "Gems", 5);
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enable automatic updating of this app at Android Market and earn 5 Gems.", shadowOf(d).getMessage());
		// Even the negative button reports userPerformedAction(1).
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		sent("W3iAndroidManager.userPerformedAction(1)");
	}

	// called off the UI thread, as Unity calls, it returns this call's balances
	@Test
	public void transferBalancesAndReturnFromAnotherThreadGetsBalances() throws Exception {
		a = Robolectric.buildActivity(SkyNetPluginActivity.class).setup().get();
		W3iPublisherUnity u = W3iPublisherUnity.getInstance();
		server("{\"balances\":[{\"amount\":50,\"id\":\"7\"},{\"amount\":3,\"id\":\"8\"}]}");
		u.init(a, 9, "", "com.pkg", "u");
		u.checkBalances(a);
		sent("W3iHandler.balanceReturned(1)");
		FutureTask<List<Balance>> call = new FutureTask<List<Balance>>(() -> u.transferBalancesAndReturn(a, false));
		// Runs the call on its own thread, the way Unity calls in.
		new Thread(call).start();
		// Polls up to 500 times, 10 ms apart, running due main-looper tasks each time, until the
		// call finishes; get then allows 1 s more.
		for (int i = 0; i < 500 && !call.isDone(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Both balances from the reply come back.
		assertEquals(2, call.get(1, TimeUnit.SECONDS).size());
	}
}
