/*
 * Drives the download list screen against a stub server. One file is downloaded to completion
 * first, and a second is queued after AdServer's apkGate is set; then the screen is opened and its
 * rows and group counts are read through the view tree. The second download is paused from its row
 * and the gate is opened. Resuming on a mobile network needs a confirming dialog before the
 * download manager marks the file done. Statuses come from querying the manager by id, and rows
 * are found by walking up from the file name's text to its TaskItem.
 */
package com.elbebex.dm;

import static com.velvilor.wallet.WalletHost.await;
import static com.velvilor.wallet.WalletHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.elbebex.core.download.DownloadManager;
import com.elbebex.dm.model.TaskItem;
import com.qx.wuji.demo.test.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.CountDownLatch;

import stubserver.AdServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {
    private final DownloadManager downloads = new DownloadManager(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // apkGate is static, so clearing it keeps this test's latch out of later tests.
        AdServer.apkGate = null;
    }

    /** The download manager's status of the download: 1 pending, 2 running, 4 paused, 8 done. */
    private int status(long id) {
        // The cursor is closed by try-with-resources. With no row for the id the method returns 0,
        // which matches none of the listed statuses, so any await on a status keeps waiting.
        try (Cursor cursor = downloads.query(new DownloadManager.Query().byId(id))) {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("status")) : 0;
        }
    }

    /** The list's row that shows the file name. */
    private static View row(View list, String name) {
        View view = find(list, name);
        // Climbs from the text view through its parents. If no TaskItem encloses it, the walk ends
        // at null and the method returns null, as it does when the name isn't shown at all.
        while (view != null && !(view instanceof TaskItem)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The count that the group's header shows. */
    private static String count(View list, String group) {
        // The group's title and its count share a parent, so the count is looked up by id from the
        // title's parent.
        return ((TextView) ((View) find(list, group).getParent()).findViewById(R.id.dm_tv_load_count)).getText().toString();
    }

    @Test
    public void listShowsRunningAndFinishedDownloadsPausesOneAndResumesItOnMobileDataAfterAsking() throws Exception {
        String base = StubServer.start();
        long done = downloads.enqueue(new DownloadManager.Request(Uri.parse(base + "/ad/apk/done.apk")));
        await(() -> status(done) == 8);
        // The gate is set before held.apk is queued, and the row below is expected to still show
        // 等待下载 while done.apk already shows its size.
        AdServer.apkGate = new CountDownLatch(1);
        long held = downloads.enqueue(new DownloadManager.Request(Uri.parse(base + "/ad/apk/held.apk")));

        View list = Robolectric.buildActivity(DownloadListActivity.class).setup().get().findViewById(R.id.dm_list);
        await(() -> row(list, "held.apk") != null);
        assertNotNull(find(row(list, "held.apk"), "等待下载"));
        assertNotNull(find(row(list, "done.apk"), "307 kB"));
        assertEquals("(1)", count(list, "下载中"));
        assertEquals("(1)", count(list, "已完成"));

        TextView pause = (TextView) find(row(list, "held.apk"), "暂停");
        assertTrue(pause.getHeight() >= pause.getPaddingTop() + pause.getLayout().getHeight() + pause.getPaddingBottom()); // the label shows whole
        pause.performClick();
        // The pause takes effect at once: status reads 4 right after the click, before any await.
        assertEquals(4, status(held));
        await(() -> find(row(list, "held.apk"), "已暂停") != null);
        // The gate is opened only after the paused label is seen, so held.apk can reach status 8
        // only after the resume below.
        AdServer.apkGate.countDown();

        // On mobile data the list asks before it goes on.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        find(row(list, "held.apk"), "继续").performClick();
        // Tapping 继续 on mobile data leaves the download paused until the dialog's positive button
        // is pressed.
        assertEquals(4, status(held));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both parts are awaited together, since the list's counts change after the manager's
        // status does.
        await(() -> status(held) == 8 && "(2)".equals(count(list, "已完成")));
        assertEquals("(0)", count(list, "下载中"));
        // held.apk ends up showing the same size as done.apk, 307 kB.
        assertNotNull(find(row(list, "held.apk"), "307 kB"));
    }
}
