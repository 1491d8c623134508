/*
 * Tests MagicBoxDialog, the draw animation and ListAdDialog on an activity prepared as AdsTest
 * does. The config server serves CFG, ADS is on disk, the SDK is initialised, the list is
 * preloaded and the fetched config is stored. With CFG the box has 4 keys and one key comes back
 * every 60 s. A draw that shows no ad sends aw(700) to Unity. later advances the main looper's
 * clock, so countdowns and the 2 s draw animation run without real waiting.
 */
package com.norvitro;

import static com.norvitro.AdsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import com.mobgi.android.MobgiAd;
import com.mobgi.server.AdConfigServer;
import java.time.Duration;
import java.util.Collections;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MagicBoxTest {
	SkyNetPluginActivity a;

	@Before
	public void up() throws Exception {
		AdConfigServer.start(CFG);
		ads(ADS);
		a = open();
		init(a);
		a.preloadListAd();
		idle();
		await(a.preferences);
	}

	@After
	public void stop() {
		AdConfigServer.stop();
	}

	static void later(int ms) {
		// idleFor moves the looper's clock forward and runs everything that falls due in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	MagicBoxDialog box() {
		a.showMagicBoxView();
		idle();
		// The box just opened is the latest dialog, since showMagicBoxView ran and the looper was
		// drained.
		return (MagicBoxDialog) ShadowDialog.getLatestDialog();
	}

	/** F for a full key, _ for an empty one. */
	static String keys(MagicBoxDialog b) {
		String s = "";
		for (int i = 0; i < b.mKeysLayout.getChildCount(); i++) {
			int id = res(((ImageView) b.mKeysLayout.getChildAt(i)).getDrawable());
			// ? marks a drawable that is neither key image, so a wrong image shows up in the
			// string.
			s += id == R.drawable.key_full ? "F" : id == R.drawable.key_null ? "_" : "?";
		}
		return s;
	}

	static int res(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	static String time(MagicBoxDialog b) {
		// The countdown is drawn in two views, text and background, and both must show the same
		// time.
		assertEquals(b.mTvCountdown.getText().toString(), b.mTvCountdownBg.getText().toString());
		return b.mTvCountdown.getText().toString();
	}

	static void draw(MagicBoxDialog b) {
		b.ivBottomButton.performClick();
		// 2000 ms lets the draw animation finish so its result is on screen.
		later(2000);
	}

	String opened() {
		return shadowOf(a).getNextStartedActivity().getDataString();
	}

	// the state saved 100 s ago is rebuilt
	@Test
	public void boxShowsKeysAndCountdownRuleAndHome() {
		// At save time 3 of the 4 keys were used, leaving 1. Two keys come back during the 100 s,
		// so 1 + 2 = 3 keys show.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putLong("last_time", System.currentTimeMillis() - 100000)
				.putInt("last_countdown", 20).putInt("last_draw_count", 3).commit();
		MagicBoxDialog b = box();
		assertEquals("FFF_", keys(b)); // one key back at the saved countdown's end, one 60 s later
		assertTrue(time(b).matches("00:3\\d")); // 00:39 less the (wall-clock) seconds opening took
		b.ivRule.performClick();
		Dialog rule = ShadowDialog.getLatestDialog();
		assertTrue(rule.isShowing());
		// The rule dialog's close button hides it, and the home button hides the box.
		rule.findViewById(R.id.game_rule_close).performClick();
		assertFalse(rule.isShowing());
		b.ivHome.performClick();
		assertFalse(b.isShowing());
	}

	@Test
	public void drawShowsAwardAdOrListByOdds() {
		MagicBoxDialog b = box(); // no full-screen ad loaded yet
		assertEquals("FFFF", keys(b));
		b.ivBottomButton.performClick();
		idle();
		AnimationDialog anim = (AnimationDialog) ShadowDialog.getLatestDialog();
		// The animation starts on the first frame of its box frames.
		assertSame(anim.mBoxFrames.getFrame(0), anim.mIvLuckyDraw.getBackground());
		assertEquals("FFF_", keys(b));
		later(2000); // the ad is missing: award instead, and an ad is loaded
		assertEquals(R.drawable.title03, res(b.ivTitle.getBackground()));
		// The award reaches Unity as aw(700).
		assertTrue(UnityMessages.received("SkyNetManager.aw(700)"));
		draw(b);
		// With an ad now loaded and ad_type favouring full-screen, the draw shows that ad under
		// title08, and tapping it opens the ad's url.
		assertEquals(R.drawable.title08, res(b.ivTitle.getBackground()));
		((ViewGroup) b.contentLayout.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("u:f1", opened());
		// Setting the full-screen weight to 0 leaves only the list, shown under title07.
		b.mMagicBox.ad_type[0] = 0;
		draw(b);
		assertEquals(R.drawable.title07, res(b.ivTitle.getBackground()));
		assertEquals(1, shows(b, "L2"));
		ListView list = (ListView) b.contentLayout.getChildAt(0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("u:l2", opened());
		// With successful set to 1, this draw is an award, the second aw(700). It uses the fourth
		// and last key.
		b.mMagicBox.successful = 1;
		draw(b);
		assertEquals(2, Collections.frequency(UnityMessages.all(), "SkyNetManager.aw(700)"));
		assertEquals("____", keys(b));
		Dialog last = ShadowDialog.getLatestDialog();
		// With no keys left, a tap only shows a toast, and no new dialog opens.
		b.ivBottomButton.performClick();
		assertEquals("钥匙已用完, 请稍后再试哦!", ShadowToast.getTextOfLatestToast());
		assertSame(last, ShadowDialog.getLatestDialog());
		anim.show(); // the same animation shown again starts from its first frame
		assertSame(anim.mBoxFrames.getFrame(0), anim.mIvLuckyDraw.getBackground());
	}

	// the tap opens the ad on screen, while the next one loads
	@Test
	public void adViewTapOpensTheShownAd() throws Exception {
		// f2 is placed ahead of f1, giving two full-screen ads, so the ad on screen and the one
		// loaded next can differ.
		ads(ADS.replace("'full':[", "'full':[{'id':'f2','url':'u:f2'},"));
		MagicBoxDialog b = box();
		draw(b); // no ad loaded yet: award, and an ad is loaded
		draw(b);
		assertEquals(R.drawable.title08, res(b.ivTitle.getBackground()));
		String shown = MobgiAd.adImpressions.get(MobgiAd.adImpressions.size() - 1);
		assertNotEquals(shown, b.mMobgiAdInfo.id); // the next ad has loaded
		((ViewGroup) b.contentLayout.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("u:" + shown, opened());
	}

	@Test
	public void keysComeBackEachPeriodAndStateIsSavedOnClose() {
		MagicBoxDialog b = box();
		// Two taps use two keys, and the countdown for the first key back starts at 01:00.
		b.ivBottomButton.performClick();
		b.ivBottomButton.performClick();
		idle();
		assertEquals("01:00", time(b));
		assertEquals("FF__", keys(b));
		// After 64.5 s one key has returned and the countdown runs on toward the next.
		later(64500);
		assertEquals("FFF_", keys(b));
		// Closing saves the used count, 1 after one key came back, and the seconds left, which the
		// box still shows.
		b.ivHome.performClick();
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a);
		assertEquals(1, p.getInt("last_draw_count", 0));
		int c = p.getInt("last_countdown", 0);
		assertEquals(String.format("%02d:%02d", c / 60, c % 60), time(b));
		// Reopening rebuilds from the saved state: the same keys, with the countdown lowered by
		// the wall-clock seconds since closing.
		b = box();
		assertEquals("FFF_", keys(b));
		int left = Integer.parseInt(time(b).substring(3));
		assertTrue(left < c && left > c - 5); // less the wall-clock seconds since closing
		// Letting the countdown run out returns the last key. With every key full, no countdown
		// text is shown.
		later(c * 1000);
		assertEquals("FFFF", keys(b));
		assertEquals("", time(b));
		b.ivHome.performClick(); // reopened with no key used: no countdown, no extra key
		b = box();
		// 61 s with no key used neither adds a key nor starts a countdown, and sTotalDrawCount
		// stays 0.
		later(61000);
		assertEquals(0, MagicBoxDialog.sTotalDrawCount);
		assertEquals("", time(b));
	}

	@Test
	public void adGameListOpensAdsAndCloses() {
		a.showAdGamelist();
		idle();
		ListAdDialog d = (ListAdDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, shows(d, "L1"));
		assertEquals(1, shows(d, "D2"));
		ListView list = (ListView) d.contentLayout.getChildAt(0);
		// Tapping the first row opens l1's url, and the bottom button then closes the dialog.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("u:l1", opened());
		d.ivBottomButton.performClick();
		assertFalse(d.isShowing());
	}
}
