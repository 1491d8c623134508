/*
 * Tests the ad side of SkyNetPluginActivity against a local config server serving CFG and an ad
 * file, mobgi_ads.json, that each test writes. ADS lists half-screen, full-screen and list ads.
 * CFG carries the magic-box settings and the weights used to pick an ad at each moment.
 * initSkyNetSDK starts a background fetch that stores CFG under tr_ggconfig, so await polls until
 * the stored value matches. The JSON uses single quotes, which org.json accepts.
 */
package com.norvitro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import com.mobgi.android.MobgiAd;
import com.mobgi.server.AdConfigServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	static final String ADS = "{'half':[{'id':'h1','name':'Hx','url':'u:h1'},{'id':'h2','url':'u:h2'}],'full':[{'id':'f1','name':'Fx','url':'u:f1'}],"
			+ "'list':[{'id':'l1','name':'L1','description':'D1','url':'u:l1'},{'id':'l2','name':'L2','description':'D2','url':'u:l2'}]}";
	/**
	 * In CFG, init_gg gives all its weight to the half-screen ad and game_over_ad to the
	 * full-screen one. magic_box's ad_type weights the full-screen ad 1 and the list 0.
	 */
	static final String CFG = "{'magic_box':{'enable':1,'max_count':4,'min_time':1,'successful':0,'gold':[[100,0],[700,1]],'ad_type':{'ad_full':1,'ad_list':0}},"
			+ "'more_game_gg':1,'game_over_ad':{'ad_no':0,'ad_full':1,'ad_half':0},'init_gg':{'ad_no':0,'ad_full':0,'ad_half':1}}";

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void ads(String json) throws Exception {
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mobgi_ads.json").toPath(), json.getBytes());
	}

	static SkyNetPluginActivity open() {
		return Robolectric.buildActivity(SkyNetPluginActivity.class).setup().get();
	}

	static void init(SkyNetPluginActivity a) {
		a.initSkyNetSDK("k", "s", true, "g", "c", "ak", true);
		idle();
	}

	/** Waits for the worker thread's fetch to store CFG. */
	static void await(SharedPreferences p) throws Exception {
		// Polls up to 1500 times at 20 ms, about 30 s, before the assertion reports the timeout.
		// Each round drains the looper so that posted results land.
		for (int i = 0; i < 1500 && !CFG.equals(p.getString("tr_ggconfig", null)); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(CFG, p.getString("tr_ggconfig", null));
	}

	static int shows(Dialog d, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
		d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.size();
	}

	static long logged(String msg) {
		// Counts log lines whose message is exactly this text, across all tags.
		return ShadowLog.getLogs().stream().filter(l -> msg.equals(l.msg)).count();
	}

	@Before
	public void up() throws Exception {
		// The server and the ad file are ready before any test builds the activity.
		AdConfigServer.start(CFG);
		ads(ADS);
	}

	@After
	public void stop() {
		AdConfigServer.stop();
	}

	@Test
	public void initWithAdsFetchesConfigShowsInitAdAndRunsWaitingListPreload() throws Exception {
		SkyNetPluginActivity a = open();
		// Stores a config whose init_gg picks the full-screen ad, so init uses it before the fetch
		// replaces it with CFG.
		a.preferences.edit().putString("tr_ggconfig", CFG.replace("0,'ad_half':1}}", "1,'ad_half':0}}")).commit();
		// The list preload is requested before init, and hasListAd is true later, after init and
		// the fetch.
		a.preloadListAd();
		init(a);
		assertEquals("ak", MobgiAd.appKey);
		assertEquals(5000, MobgiAd.showAdTimeout);
		Dialog full = MobgiAd.shownAds.get(0);
		assertEquals(1, shows(full, "Fx"));
		await(a.preferences);
		assertTrue(a.hasListAd());
		assertFalse(a.canDisplayMagicBox()); // no full-screen ad loaded
		a.cancelAllPreemptiveAd();
		assertFalse(full.isShowing());
		init(a); // the fetched init_gg now picks the half-screen ad
		assertEquals(1, shows(MobgiAd.shownAds.get(0), "Hx"));
	}

	@Test
	public void promotionAdsLoadRefreshClickLogAndRetry() throws Exception {
		SkyNetPluginActivity a = open();
		// No half-screen ad has loaded right after start, so the info is empty. Idling lets the
		// automatic load finish with h2, and the explicit preload below then gives h1.
		assertEquals("", a.getPromotionInfo(0));
		assertFalse(a.hasAd(0));
		idle();
		assertTrue(a.hasAd(0));
		assertEquals("h2", new JSONObject(a.getPromotionInfo(0)).get("id"));
		a.preloadPromotionAd(0);
		a.refreshPromotionAd(1);
		idle();
		assertEquals("h1", new JSONObject(a.getPromotionInfo(0)).get("id"));
		assertEquals("u:f1", new JSONObject(a.getPromotionInfo(1)).get("url"));
		a.promotionClicked(1, "f1");
		idle();
		assertEquals("u:f1", shadowOf(a).getNextStartedActivity().getDataString());
		// An empty id records no impression, so only h1 reaches adImpressions.
		a.logADshow("");
		a.logADshow("h1");
		assertEquals(Arrays.asList("h1"), MobgiAd.adImpressions);
		// With an empty ad file, the full-screen preload fails three times in all, and each
		// failure is logged.
		ads("{}");
		a.preloadPromotionAd(1);
		idle();
		assertEquals(3, logged("preload fail type+1"));
	}

	@Test
	public void listAdRetriesAndDisplayChecksFollowConfig() throws Exception {
		SkyNetPluginActivity a = open();
		// Before any config is fetched, the magic box is off and displayAdType gives 0.
		assertFalse(a.canDisplayMagicBox());
		assertEquals(0, a.displayAdType());
		// An ad file with no list makes each list load fail; three failures are logged. Once ADS
		// is back on disk, the next idle loads the list.
		ads("{'full':[{'id':'f1'}]}");
		init(a);
		await(a.preferences);
		assertFalse(a.hasListAd());
		idle();
		assertEquals(3, logged("onAdListLoadFailed"));
		a.preloadPromotionAd(1);
		idle();
		assertFalse(a.canDisplayMagicBox()); // no list
		ads(ADS);
		assertFalse(a.hasListAd());
		idle();
		assertTrue(a.hasListAd());
		assertTrue(a.canDisplayMagicBox());
		assertTrue(a.canDisplayMoreGame());
		assertEquals(1, a.displayAdType());
	}

	@Test
	public void ggConfigDefaultsStoredConfigAndMissingKey() {
		// A preference file with no tr_ggconfig gives GGConfig's built-in defaults. A partial
		// stored config overrides only its own keys: enable and max_count change, while min_time
		// stays 3 and game_over_ad keeps its default weights.
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("temprun", 0);
		GGConfig g = new GGConfig(p);
		assertEquals(0, g.enable, 0);
		assertEquals(5, g.max_count);
		assertEquals(.5, g.successful, 0);
		assertEquals(10000, g.golds[6][0], 0);
		assertArrayEquals(new float[] { .5f, .5f }, g.ad_type, 0);
		assertArrayEquals(new float[] { 1, 0, 0 }, g.init_gg, 0);
		p.edit().putString("tr_ggconfig", "{'magic_box':{'enable':1,'max_count':2}}").commit();
		g = new GGConfig(p);
		assertEquals(1, g.enable, 0);
		assertEquals(2, g.max_count);
		assertEquals(3, g.min_time);
		assertArrayEquals(new float[] { 1, 0, 0 }, g.game_over_ad, 0);
	}
}
