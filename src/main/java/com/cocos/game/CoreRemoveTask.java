/*
 * Deletes runtime core versions on a background thread and reports progress and the outcome
 * through a CoreRemoveListener. For each non-empty version, doInBackground publishes a start
 * bundle, deletes that version's core file through deleteVersion, records the version, and then
 * publishes a finish bundle. onProgressUpdate turns each bundle into onRemoveStart or
 * onRemoveFinish on the UI thread. Once every deletion succeeds, FileChecker purges unrecorded
 * files from the core directory. The first failed deletion ends the loop and skips that purge, and
 * onPostExecute then reports only the error.
 */
package com.cocos.game;

import android.os.AsyncTask;
import android.os.Bundle;

import com.cocos.game.storage.FileUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Locale;

class CoreRemoveTask extends AsyncTask<String[], Bundle, Throwable> {
	private final CocosGameRuntime.CoreRemoveListener callback;
	/**
	 * Filled on the background thread and read in onPostExecute, which runs only after
	 * doInBackground returns.
	 */
	private final ArrayList<String> removedVersions = new ArrayList<>();

	CoreRemoveTask(CocosGameRuntime.CoreRemoveListener callback) {
		this.callback = callback;
	}

	@Override
	protected Throwable doInBackground(String[]... arg) {
		String[] versions = arg[0];
		if (versions == null) {
			return new InvalidParameterException("list is null");
		}

		CocosGameRuntimeImpl runtime;
		try {
			runtime = CocosGameRuntimeImpl.getInstance();
		} catch (Exception e) {
			// Any exception from getInstance is replaced by this message, so the original cause is
			// not passed to the listener.
			return new RuntimeException("cocos runtime hasn't been loaded");
		}

		Throwable throwable;
		Bundle param;
		for (String version : versions) {
			// Null or empty entries are skipped without any progress events or error.
			if (!TextUtils.isEmpty(version)) {
				param = new Bundle();
				param.putString("rt_core_package_version", version);
				// This key doubles as the start/finish flag: true means start and false means
				// finish, matching the default read in onProgressUpdate.
				param.putBoolean("rt_run_opt_extend", true);
				publishProgress(param);

				throwable = deleteVersion(version);
				if (throwable != null) {
					return throwable;
				}
				removedVersions.add(version);

				// Copying leaves the start bundle that was already published untouched while it
				// waits to be delivered on the UI thread.
				param = new Bundle(param);
				param.putBoolean("rt_run_opt_extend", false);
				publishProgress(param);
			}
		}

		File dir = runtime.getCoreDirectory();
		// Runs only when every listed version was deleted, because any failure returns earlier.
		new FileChecker().cleanInvalidFiles(dir.getAbsolutePath());

		return null;
	}

	@Override
	protected void onPostExecute(Throwable throwable) {
		if (throwable == null) {
			if (callback != null) {
				callback.onSuccess(removedVersions.toArray(new String[removedVersions.size()]));
			}
		} else {
			if (callback != null) {
				callback.onFailure(throwable);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Bundle... arg) {
		Bundle param = arg[0];
		String version = param.getString("rt_core_package_version", null);
		// A missing flag defaults to true and is treated as a start event.
		boolean isStart = param.getBoolean("rt_run_opt_extend", true);

		if (!TextUtils.isEmpty(version) && callback != null) {
			if (isStart) {
				callback.onRemoveStart(version);
			} else {
				callback.onRemoveFinish(version);
			}
		}
	}

	private Exception deleteVersion(String version) {
		if (TextUtils.isEmpty(version)) {
			return new IOException("Node is empty");
		}

		CocosGameRuntimeImpl runtime = CocosGameRuntimeImpl.getInstance();
		File versionFile = runtime.getCoreFile(version);
		// A failed deletion becomes a FileNotFoundException naming the absolute path, for example
		// "/data/.../core/x delete failure".
		if (!FileUtils.deleteFile(versionFile.getAbsolutePath())) {
			return new FileNotFoundException(String.format(Locale.US, "%s delete failure", versionFile.getAbsolutePath()));
		}
		return null;
	}
}
