/*
 * Runs the game's launch sequence once in Robolectric, in a fixed order. It copies three JSON data
 * files into the app's files directory and starts the local ad-config server with gameconfig.json.
 * Then it builds the activity and calls the SDK, leaderboard and offerwall init methods. It pumps
 * the main looper until the fetched ad config shows up in preferences. The server is stopped in a
 * finally block, and only after that are the collected log lines printed.
 */
package com.norvitro;

import android.os.Looper;

import com.ixsafen.AGSPlugin;
import com.ixsafen.W3iPlugin;
import com.mobgi.server.AdConfigServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does Unity's part under Robolectric. It gives the stand-ins the data in
 * src/example/data, starts the game activity, calls what the game's scripts call at launch and
 * prints every message the game objects receive. Not a test: run it with
 * mvn -B test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	public static void main(String[] args) {
		// JUnitCore runs the one @Test method in this class, and the process exits with 0 only
		// when that run passed, so a calling script can check the result.
		System.exit(JUnitCore.runClasses(StartGame.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		File data = new File("src/example/data");
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// The plugins read these files from the files directory, as the tests that write them
		// there show. They must be in place before the activity and the init calls run.
		// REPLACE_EXISTING lets a second run overwrite the copies from the first.
		for (String name : new String[] { "mobgi_ads.json", "w3i_server.json", "ags_leaderboards.json" }) {
			Files.copy(new File(data, name).toPath(), new File(files, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The server has to be up before initSkyNetSDK, whose background fetch stores the served
		// config under tr_ggconfig.
		AdConfigServer.start(new String(Files.readAllBytes(new File(data, "gameconfig.json").toPath()), "UTF-8"));
		try {
			SkyNetPluginActivity game = Robolectric.buildActivity(SkyNetPluginActivity.class).setup().get();
			game.initSkyNetSDK("YOUR_KEY", "YOUR_SECRET", true, "NorviTro", "default", "YOUR_AD_KEY", true);
			AGSPlugin.instance().init(false);
			W3iPlugin.instance().init(5010, "player", "NorviTro", game.getPackageName(), true);
			// Runs at most 30 rounds of draining the looper and then sleeping 100 ms, so about 3 s
			// in all. It stops early once tr_ggconfig is stored. Running out of rounds is not
			// treated as a failure.
			for (int i = 0; i < 30 && !game.preferences.contains("tr_ggconfig"); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			// One more drain runs whatever the fetch posted during the last sleep.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Stops the server even when building the activity or an init call throws.
			AdConfigServer.stop();
		}
		// Prints only the lines logged under UnityPlayer.TAG, in the order they were logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			System.out.println(item.msg);
		}
	}
}
