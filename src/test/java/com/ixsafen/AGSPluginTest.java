/*
 * Drives AGSPlugin through a Robolectric activity and checks, in order, the messages sent to
 * AmazonGameServicesManager. files is the app's files directory. cloud is a sibling ags_cloud
 * directory whose numbered subfolders, 1 and 2, hold successive synced copies. Every plugin call
 * is followed by idle, so work posted to the main looper has run before the assertion.
 */
package com.ixsafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.overlay.OverlayActivity;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.norvitro.SkyNetPluginActivity;
import com.norvitro.UnityMessages;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AGSPluginTest {
	static final String M = "AmazonGameServicesManager.";
	Activity act;
	AGSPlugin p;
	File files, cloud;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(SkyNetPluginActivity.class).setup().get();
		p = AGSPlugin.instance();
		// job4 turns auto-unpack off partway through, so setting it here gives every test the same
		// starting value.
		p.setShouldAutoUnpackSyncedData(true);
		files = act.getFilesDir();
		cloud = new File(files.getParentFile(), "ags_cloud");
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void init() {
		p.init(false);
		idle();
		// init(false) must produce serviceReady and nothing else. The tests that call this helper
		// count on that being the only message at the start.
		assertEquals(Arrays.asList(M + "serviceReady()"), UnityMessages.all());
	}

	String last() {
		List<String> all = UnityMessages.all();
		// Most steps check only the newest message, because each plugin call appends one.
		return all.get(all.size() - 1);
	}

	void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes());
	}

	String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void job1_initWithoutProgressSyncsAndUnpacks() throws Exception {
		// A version-1 copy already in the cloud makes init(true) report new data. With auto-unpack
		// on, it also copies slot.sav into files.
		write(new File(cloud, "1/slot.sav"), "cloud");
		p.init(true);
		idle();
		assertEquals(Arrays.asList(M + "serviceReady()", M + "onNewGameData()"), UnityMessages.all());
		assertEquals("cloud", read(new File(files, "slot.sav")));
	}

	@Test
	public void job2_leaderboards() throws Exception {
		write(new File(files, "ags_leaderboards.json"), "[{\"id\":\"lb1\",\"name\":\"Top\"},{\"id\":\"lb2\",\"name\":\"Week\"}]");
		init();
		p.submitScore("lb1", 100);
		idle();
		assertEquals(M + "submitScoreSucceeded()", last());
		// An id that is not in ags_leaderboards.json fails with UNKNOWN_LEADERBOARD.
		p.submitScore("nope", 5);
		idle();
		assertEquals(M + "submitScoreFailed(UNKNOWN_LEADERBOARD)", last());
		p.requestLeaderboards();
		idle();
		assertEquals(M + "requestLeaderboardsSucceeded([{\"id\":\"lb1\",\"name\":\"Top\"},{\"id\":\"lb2\",\"name\":\"Week\"}])", last());
		p.requestLocalPlayerScore("lb1", 1);
		idle();
		// The payload is the second argument, 1, then |||, then the score 100 submitted to lb1
		// above.
		assertEquals(M + "requestLocalPlayerScoreSucceeded(1|||100)", last());
		p.requestLocalPlayerScore("lb2", 0);
		// lb2 is listed but has no submitted score, so the request fails with NO_SCORE.
		idle();
		assertEquals(M + "requestLocalPlayerScoreFailed(NO_SCORE)", last());
	}

	@Test
	public void job3_achievementsIconPopUpAndOverlays() throws Exception {
		init();
		AmazonGamesClient c = AmazonGamesClient.getInstance();
		p.updateAchievementProgress("ach1", 50f, "dev");
		idle();
		assertEquals(M + "updateAchievementSucceeded()", last());
		// The progress passed to the plugin reaches the client's achievements store, read back
		// here as 50.
		assertEquals(50f, c.getAchievementsClient().progress.get("ach1"), 0f);

		p.loadIcon("ach1");
		idle();
		File icon = new File(act.getCacheDir(), "ach1.png");
		assertEquals(M + "loadIconSucceeded(" + icon.getAbsolutePath() + ")", last());
		// The icon is written as <id>.png in the cache directory, and it must decode as a bitmap
		// 64 pixels wide.
		assertEquals(64, BitmapFactory.decodeFile(icon.getPath()).getWidth());

		p.setPopUpLocation("TOP_CENTER");
		assertEquals(PopUpLocation.TOP_CENTER, c.popUpLocation);
		// The location string must be a PopUpLocation name; an unknown one throws
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> p.setPopUpLocation("MIDDLE"));

		p.showLeaderboardsOverlay();
		overlay("Leaderboards");
		p.showAchievementsOverlay();
		overlay("Achievements");
	}

	void overlay(String title) {
		// getNextStartedActivity consumes one intent at a time, so each overlay call is checked in
		// the order it was made.
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(OverlayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("title"));
	}

	@Test
	public void job4_whisperSync() throws Exception {
		init();
		write(new File(files, "slot.sav"), "v1");
		write(new File(files, "notes.txt"), "x");
		// Only files ending in the given suffix are uploaded, so notes.txt stays local and version
		// 1 holds just slot.sav.
		p.whisperSyncSynchronizeProgress("save", ".sav", "AUTO_RESOLVE_TO_CLOUD");
		idle();
		assertEquals(M + "onGameUploadSuccess()", last());
		assertArrayEquals(new String[] {"slot.sav"}, new File(cloud, "1").list());

		// Nothing has changed since the upload, so this sync only reports onAlreadySynchronized.
		p.whisperSyncSynchronize("PLAYER_SELECT");
		idle();
		assertEquals(M + "onAlreadySynchronized()", last());

		write(new File(cloud, "2/slot.sav"), "v2");
		// With auto-unpack off, the newer version 2 is only announced. files keeps v1 until
		// unpackNewMultiFileGameData copies v2 in.
		p.setShouldAutoUnpackSyncedData(false);
		p.whisperSyncSynchronize("AUTO_RESOLVE_TO_CLOUD");
		idle();
		assertEquals(M + "onNewGameData()", last());
		assertEquals("v1", read(new File(files, "slot.sav")));
		p.unpackNewMultiFileGameData();
		idle();
		assertEquals("v2", read(new File(files, "slot.sav")));

		p.setShouldAutoUnpackSyncedData(true);
		// A revert steps back from version 2 to version 1 and, with auto-unpack back on, restores
		// v1. The second revert has no earlier version, so it fails with NO_EARLIER_VERSION.
		p.whisperSyncRequestRevert();
		idle();
		assertEquals(M + "onRevertedGameData()", last());
		assertEquals("v1", read(new File(files, "slot.sav")));
		p.whisperSyncRequestRevert();
		idle();
		assertEquals(M + "onRevertFailure(NO_EARLIER_VERSION)", last());
	}
}
