/*
 * Splits the download table into two groups by whether status equals "200" and rebuilds the list
 * on every table change. showDownloads runs once at creation and again on each observer
 * notification. Each run makes two new cursors and a new adapter, and closes the previous pair
 * only after the new adapter is in place. Selected download ids live in a set that outlasts
 * rebuilds, since the activity itself is the adapter's selection listener.
 */
package com.elbebex.dm;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elbebex.core.model.DownloadContract;
import com.elbebex.dm.download.DownloadExpandableAdapter;
import com.elbebex.dm.utils.WkListView;
import com.qx.wuji.demo.test.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The download list: the host's downloads that are not done in one group and the finished ones in the other, read
 * from the download table and shown again at each change.
 */
public class DownloadListActivity extends Activity implements DownloadExpandableAdapter.SelectionListener {
    private final Set<Long> selected = new HashSet<>();
    private WkListView listView;
    private Cursor[] cursors = new Cursor[0];
    /**
     * The main-looper Handler makes onChange run on the UI thread, where the list view may be
     * changed.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            showDownloads();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dm_down_list);
        listView = (WkListView) findViewById(R.id.dm_list);
        // With notifyForDescendants false, only notifications for this exact URI trigger a
        // rebuild.
        getContentResolver().registerContentObserver(DownloadContract.CONTENT_URI, false, observer);
        showDownloads();
    }

    private void showDownloads() {
        String[] done = {"200"};
        // "200" fills the ? in both queries, and both are sorted by _id ascending.
        Cursor downloading = getContentResolver().query(DownloadContract.CONTENT_URI, null, "status != ?", done, "_id");
        Cursor finished = getContentResolver().query(DownloadContract.CONTENT_URI, null, "status = ?", done, "_id");
        listView.setAdapter(new DownloadExpandableAdapter(this, listView, downloading, finished, this));
        listView.expandGroup(0);
        listView.expandGroup(1);
        // Closing after the new adapter is set keeps the list from holding closed cursors; the
        // array starts empty, so the first call closes nothing.
        closeCursors();
        cursors = new Cursor[]{downloading, finished};
    }

    private void closeCursors() {
        for (Cursor cursor : cursors) {
            cursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        // Closes the pair from the last rebuild, after the observer is gone so no new pair can be
        // made.
        closeCursors();
        super.onDestroy();
    }

    @Override
    public boolean isItemSelected(long downloadId) {
        return selected.contains(downloadId);
    }

    @Override
    public void setItemSelected(long downloadId, boolean isChecked) {
        if (isChecked) {
            selected.add(downloadId);
        } else {
            selected.remove(downloadId);
        }
    }
}
