/*
 * Stand-in for the game-services client library's cloud saves, not its code. The game's files are
 * the files directly in the activity's files folder. The cloud is the folder ags_cloud beside the
 * files folder (<filesDir>/../ags_cloud), one numbered folder per version holding that version's
 * files; the highest number is the newest. The version the device last unpacked or uploaded is
 * kept in SharedPreferences "ags_whispersync", key "unpacked" (0: none). A try makes a newer cloud
 * version by writing files into ags_cloud/<a higher number>/.
 */
package com.amazon.ags.api.whispersync;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.ags.api.ErrorCode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class WhisperSyncClient {
	private final File filesDir;
	private final File cloud;
	private final SharedPreferences prefs;

	public WhisperSyncClient(Activity activity) {
		filesDir = activity.getFilesDir();
		cloud = new File(filesDir.getParentFile(), "ags_cloud");
		cloud.mkdirs();
		prefs = activity.getSharedPreferences("ags_whispersync", Context.MODE_PRIVATE);
	}

	private int newest() {
		int newest = 0;
		for (String name : cloud.list())
			newest = Math.max(newest, Integer.parseInt(name));
		return newest;
	}

	private static void copyFiles(File[] files, File to) throws IOException {
		for (File file : files)
			if (file.isFile())
				Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	// Uploads the accepted files as a new version, which then counts as already on the device.
	public void synchronizeProgress(SynchronizeMultiFileProgressRequest request) {
		int version = newest() + 1;
		File dir = new File(cloud, String.valueOf(version));
		dir.mkdirs();
		try {
			copyFiles(filesDir.listFiles(request.filter), dir);
		} catch (IOException e) {
			request.callback.onSynchronizeFailure(ErrorCode.IO_ERROR);
			return;
		}
		prefs.edit().putInt("unpacked", version).commit();
		request.callback.onGameUploadSuccess();
	}

	public void synchronize(SynchronizeMultiFileProgressRequest request) {
		if (newest() > prefs.getInt("unpacked", 0))
			request.callback.onNewGameData();
		else
			request.callback.onAlreadySynchronized();
	}

	// Drops the newest version, so the one before it becomes the newest.
	public void requestRevert(RevertMultiFileCallback callback) {
		if (cloud.list().length < 2) {
			callback.onRevertFailure(ErrorCode.NO_EARLIER_VERSION);
			return;
		}
		File dir = new File(cloud, String.valueOf(newest()));
		for (File file : dir.listFiles())
			file.delete();
		dir.delete();
		callback.onRevertedGameData();
	}

	// Copies the newest version's files into the files folder and records it as unpacked.
	public void unpackNewMultiFileGameData() throws IOException {
		int version = newest();
		File[] files = new File(cloud, String.valueOf(version)).listFiles();
		if (files == null)
			throw new IOException("no game data in the cloud");
		copyFiles(files, filesDir);
		prefs.edit().putInt("unpacked", version).commit();
	}
}
