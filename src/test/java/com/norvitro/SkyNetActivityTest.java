/*
 * Robolectric tests that drive SkyNetPluginActivity's Unity-facing methods and check what each one
 * leaves behind: Unity messages logged through UnityMessages, static Skynet state, dialogs,
 * toasts, started intents and logs. start() builds a fresh activity before each test. Most methods
 * post their work to the main looper, so the tests call idle() before asserting. init() runs the
 * SDK setup with a chosen config key. platform() writes skynet.json into the files dir, where the
 * activity reads the values it later reports.
 */
package com.norvitro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.norvitro.config.ConfigTool;
import com.skynet.android.Skynet;
import com.skynet.android.SkynetPageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkyNetActivityTest {
	/**
	 * Activity under test; start() replaces it before every test, and exitDialogs calls start()
	 * again once a "Yes" click has finished it.
	 */
	SkyNetPluginActivity a;

	@Before
	public void start() {
		a = Robolectric.buildActivity(SkyNetPluginActivity.class).setup().get();
	}

	/**
	 * Runs only the main-looper tasks that are due now and never advances the clock, so anything
	 * posted with a delay (such as the exit after "Yes") stays queued.
	 */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void init(String configKey) {
		a.initSkyNetSDK("k", "s", true, "game", configKey, "ad", false);
		idle();
	}

	void platform(String json) throws Exception {
		// queries writes this file after init and sees the new values at once, so the activity
		// reads it on each query rather than once at init.
		Files.write(new File(a.getFilesDir(), "skynet.json").toPath(), json.getBytes());
	}

	/**
	 * Exact match on "SkyNetManager.<method>(<param>)", so the parameter text must match in full.
	 */
	static boolean got(String m) {
		return UnityMessages.received("SkyNetManager." + m);
	}

	/**
	 * Clicks a button on the newest alert dialog, then idles so the work its listener posts has
	 * run; returns the dialog so the caller can check isShowing().
	 */
	AlertDialog click(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		idle();
		return d;
	}

	@Test
	public void initThenGivensAndPurchase() throws Exception {
		platform("{\"givens\":{\"p1\":\"2 coins\"}}");
		Skynet.currentActivity = a;
		// Before init the product's given is "", although skynet.json already holds it and
		// currentActivity is set.
		assertEquals("", a.getGivenForProducts("p1"));
		init("default");
		assertTrue(got("OnInitSdkCompleted()"));
		assertSame(a, Skynet.currentActivity);
		assertEquals("2 coins", a.getGivenForProducts("p1"));
		a.getGivensForAllProduct();
		idle();
		assertTrue(got("OnGetGivensForAllProducts({\"p1\":\"2 coins\"})"));
		a.purchaseProduct("p1");
		// In this setup a purchase ends in purchaseFailed carrying the product id.
		assertTrue(got("purchaseFailed(p1)"));
	}

	// "No" keeps the game, "Yes" finishes; only idle() after "Yes" (it posts System.exit in 2 s)
	@Test
	public void exitDialogs() throws Exception {
		// The first pass runs with the default config and expects the first title. The end of each
		// pass sets isChinaMobile to true, so the second pass, on a fresh activity, expects
		// "Exit?".
		for (String title : new String[] { "退出游戏？", "Exit?" }) {
			a.showExit();
			idle();
			assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing());
			assertFalse(a.isFinishing());
			a.showExit();
			idle();
			click(AlertDialog.BUTTON_POSITIVE);
			assertTrue(a.isFinishing());
			// A new activity is needed because the previous one is finishing.
			start();
			// Replaces ConfigTool's private data JSON through reflection so the next showExit sees
			// isChinaMobile true.
			Field data = ConfigTool.class.getDeclaredField("data");
			data.setAccessible(true);
			data.set(ConfigTool.getInstance(), new JSONObject("{isChinaMobile:'true'}"));
		}
	}

	@Test
	public void scoresAndAchievements() {
		a.reportScore(120, "lb");
		a.updateAchievement(0.5f, "ach");
		// Neither the progress of 0 nor the null achievement name is stored, so the map holds only
		// "ach".
		a.updateAchievement(0f, "zero");
		a.updateAchievement(0.3f, null);
		idle();
		assertEquals(120, (int) Skynet.scores.get("lb"));
		assertEquals("{ach=0.5}", Skynet.achievements.toString());
	}

	@Test
	public void snsBindingAndShare() {
		a.bxShare("1", "shot.png");
		// Sharing before any SNS bind or init only shows this toast.
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		a.bindToSns(1);
		assertTrue(got("OnUpdateSnsStatus(1)") && Skynet.snsUser != null);
		a.unBindToSns(1);
		assertTrue(got("snsUnBindSucceeded()") && Skynet.snsUser == null);
		init("default");
		a.bxShare("1", "shot.png");
		idle();
		// The count is still 1 from the first share, so after init the share shows no toast and
		// logs "bxShare01" under the "game" tag.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(ShadowLog.getLogsForTag("game").stream().anyMatch(l -> l.msg.equals("bxShare01")));
	}

	static void assertJpegOfWidth(int width, byte[] image) {
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the image was re-encoded from the PNG it
		// was given.
		assertEquals((byte) 0xFF, image[0]);
		assertEquals((byte) 0xD8, image[1]);
		assertEquals(width, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
	}

	@Test
	public void postScreenshots() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] png = out.toByteArray();
		File shot = new File(a.getFilesDir(), "shot.png");
		Files.write(shot.toPath(), png);
		// Stores the mean and deviation the percentile is computed from; without them
		// getLeaderboardNum returns -1.
		a.preferences.edit().putInt("meanValue", 100).putInt("devValue", 10).commit();
		a.postSnSMessage(2, "120", shot.getPath(), 120);
		idle();
		// Posting first shows a dialog and holds the post back; only after 5 s of looper time does
		// the dialog close and the post appear.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Skynet.posts.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Skynet.SnsPost p = Skynet.posts.get(0);
		assertEquals(2, p.type);
		// 120 against mean 100 and deviation 10 is two deviations above, which gives the 97% in
		// the text.
		assertEquals("我在神庙逃亡里获得了120分， 战胜了全国97%的玩家，敢挑战我吗 ？#神庙逃亡晒分#  "
				+ "http://dl.download.example/game/NorviTro.apk", p.text);
		// The file post keeps the width of 640.
		assertJpegOfWidth(640, p.image);

		a.postSnSMessageBytes(1, "m", png);
		p = Skynet.posts.get(1);
		assertEquals("m", p.text);
		// The byte post of the same 640-wide PNG comes back 320 wide.
		assertJpegOfWidth(320, p.image);
		a.postSnSMessageBytes(1, "m", null);
		// From here Robolectric's BitmapFactory returns null for bytes that are not an image, so
		// the three bytes fail to decode. Neither that post nor the null one adds an entry.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		a.postSnSMessageBytes(1, "m", new byte[] { 1, 2, 3 });
		assertEquals(2, Skynet.posts.size());
		Files.write(shot.toPath(), new byte[] { 1, 2, 3 }); // not an image: no post, no crash
		a.postSnSMessage(2, "120", shot.getPath(), 120);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, Skynet.posts.size());
	}

	@Test
	public void leaderboardPercentage() {
		assertEquals(-1, a.getLeaderboardNum(100));
		a.preferences.edit().putInt("meanValue", 100).putInt("devValue", 10).commit();
		// The expected values match the standard normal percentile, truncated: (100-100)/10 = 0
		// gives 50, and (80-100)/10 = -2 gives 2 (2.28).
		assertEquals(50, a.getLeaderboardNum(100));
		assertEquals(2, a.getLeaderboardNum(80));
	}

	@Test
	public void redeemAndPages() {
		init("default");
		a.showRedeemView();
		idle();
		click(AlertDialog.BUTTON_POSITIVE);
		// Confirming the redeem dialog with nothing typed reports an invalid, empty code.
		assertTrue(got("OnRedeemFail(Invalid code: )"));
		a.showAboutUs();
		a.showGuidPage();
		a.showMoreGames();
		a.showFeedbackPage();
		idle();
		// getNextStartedActivity takes the most recent intent first, so the titles run in reverse
		// of the call order.
		for (String title : new String[] { "Feedback", "More games", "Guide", "About" }) {
			Intent page = shadowOf(a).getNextStartedActivity();
			assertEquals(SkynetPageActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(title, page.getStringExtra("title"));
		}
	}

	@Test
	public void queries() throws Exception {
		init("default");
		platform("{\"soundEnabled\":false,\"soundStatus\":2,\"moreGameEnabled\":true,\"operatorVersion\":true}");
		assertFalse(a.isSoundEnabled() || a.isOpenSound());
		assertTrue(a.isMoreGameEnable() && SkyNetBaseUnityActivty.isOperatorVersion());
		platform("{\"soundStatus\":3}");
		assertTrue(a.isOpenSound());
		// An empty Config turns activation off; init with either key turns it back on.
		ConfigTool.Config off = new ConfigTool.Config(new JSONObject());
		for (String key : new String[] { "default", "none" }) {
			ConfigTool.getInstance().config = off;
			assertFalse(a.isShowActivation());
			init(key);
			assertTrue(a.isShowActivation());
		}
		assertEquals("false", a.getSkyNetConfig("isChinaMobile"));
		// A key that is not in the config gives "", not null.
		assertEquals("", a.getSkyNetConfig("none"));
		assertTrue(a.GetFileText("config.json").contains("\"showActivate\""));
		// A missing file gives null.
		assertNull(a.GetFileText("none.txt"));
	}

	@Test
	public void uriNetworkCoinsToastAndTracking() {
		a.openUri("http://game.example/x");
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://game.example/x", view.getDataString());
		assertTrue(a.checkNetwork());
		// With no active network, checkNetwork turns false.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(a.checkNetwork());
		SkyNetBaseUnityActivty.sendCoins(5);
		assertTrue(got("coins(5)"));
		a.showToast("hi");
		idle();
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		a.trackEnent("a01");
		a.trackEnent("a01");
		assertEquals("2", DSPropertiesUtil.getInstance().getValue("a01"));
		// A new DSPropertiesUtil reads the same count of 2, so the count is not held only in the
		// singleton instance.
		assertEquals("2", new DSPropertiesUtil().getValue("a01"));
	}
}
