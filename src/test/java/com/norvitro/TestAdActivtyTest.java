/*
 * One end-to-end run of TestAdActivty against AdConfigServer serving CFG with the ads in ADS. The
 * first launch shows no ad. Once the config has been stored in the activity's preferences, the
 * screen buttons report, list keys and show ads. A second launch then reads the stored config and
 * shows an ad at startup.
 */
package com.norvitro;

import static com.norvitro.AdsTest.*;
import static org.junit.Assert.*;

import com.mobgi.android.MobgiAd;
import com.mobgi.server.AdConfigServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TestAdActivtyTest {
	/**
	 * Stops the server after each test, whatever the result, so the next start begins from a
	 * stopped server.
	 */
	@After
	public void stop() {
		AdConfigServer.stop();
	}

	@Test
	public void screenButtonsWorkAndNextLaunchReadsStoredConfig() throws Exception {
		AdConfigServer.start(CFG);
		ads(ADS);
		TestAdActivty t = Robolectric.buildActivity(TestAdActivty.class).setup().get();
		assertTrue(MobgiAd.shownAds.isEmpty()); // default init_gg: no ad
		// Waits until the fetched config is in preferences, which the button checks and the second
		// launch both depend on.
		await(t.preferences);
		idle();
		t.findViewById(R.id.candisplay).performClick();
		assertEquals(1, logged("displayMagicBox:true"));
		t.findViewById(R.id.test).performClick();
		idle();
		// The test screen's dialog lists four key rows.
		assertEquals(4, ((MagicBoxDialog) ShadowDialog.getLatestDialog()).mKeysLayout.getChildCount());
		t.findViewById(R.id.adlist).performClick();
		idle();
		assertEquals(1, shows(ShadowDialog.getLatestDialog(), "L1"));
		Robolectric.buildActivity(TestAdActivty.class).setup(); // its stored init_gg picks the half-screen ad
		assertEquals(1, shows(MobgiAd.shownAds.get(0), "Hx"));
	}
}
