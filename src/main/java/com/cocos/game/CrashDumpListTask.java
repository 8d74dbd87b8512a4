/*
 * Scans a directory for crash dumps named "rt-crash…dmp" and returns one Bundle per valid dump to
 * a CrashDumpListListener. The app id is cut out of each file name, while the occurrence time
 * comes from the file's modification time. Names too short to hold an app id are deleted along
 * with their .js and .java companions. A missing or unreadable directory gives an empty success
 * rather than an error.
 */
package com.cocos.game;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.cocos.game.storage.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.security.InvalidParameterException;
import java.util.ArrayList;

class CrashDumpListTask extends AsyncTask<String, Bundle, Throwable> {
    private final ArrayList<Bundle> dumpBundles = new ArrayList<>();
    private final CocosGameRuntime.CrashDumpListListener callback;

    CrashDumpListTask(CocosGameRuntime.CrashDumpListListener callback) {
        this.callback = callback;
    }

    @Override
    protected Throwable doInBackground(String... args) {
        String path = args[0];
        if(TextUtils.isEmpty(path)) {
            return new InvalidParameterException("crash dump root path is null");
        }

        File rootFile = new File(path);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.startsWith("rt-crash") && name.endsWith(".dmp");
            }
        };

        File[] dumpFiles = rootFile.listFiles(filter);
        // listFiles returns null when the path is not a readable directory; this is reported as
        // success with no bundles.
        if(dumpFiles == null) {
            return null;
        }

        Bundle temp;
        int nameLength;
        String dumpName;
        for(File file:dumpFiles) {
            temp = new Bundle();
            dumpName = file.getName();

            // "rt-crash" + separator + app id + separator + 36 chars uuid + ".dmp"
            nameLength = "rt-crash".length() + 1 + 1 + 36 + ".dmp".length();
            // nameLength is 8+1+1+36+4 = 50, so a name of 50 characters or fewer leaves no room
            // for even a one-character app id.
            if(dumpName.length() <= nameLength) {
                FileUtils.deleteFile(file.getAbsolutePath());
                FileUtils.deleteFile(String.format("%s.js", file.getAbsolutePath()));
                FileUtils.deleteFile(String.format("%s.java", file.getAbsolutePath()));
                continue;
            }

            // The app id runs from index 9 to length minus 41. For "rt-crash-abc-" + 36-char uuid
            // + ".dmp" (53 chars), this is substring(9, 12) = "abc".
            temp.putString(
                    "rt_game_item_app_id",
                    dumpName.substring(
                            "rt-crash".length()+1,
                            dumpName.length() - 1 - 36 - ".dmp".length()));

            // Milliseconds since the epoch, taken from the file's last modification.
            temp.putLong("rt_crash_occur_time", file.lastModified());
            temp.putString("rt_crash_dump_path", file.getAbsolutePath());
            dumpBundles.add(temp);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Throwable throwable) {
        if(throwable == null) {
            if(callback != null) {
                callback.onSuccess(dumpBundles.toArray(new Bundle[dumpBundles.size()]));
            }
        } else {
            if(callback != null) {
                callback.onFailure(throwable);
            }
        }
    }
}
