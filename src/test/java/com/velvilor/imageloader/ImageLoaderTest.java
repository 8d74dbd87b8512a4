/*
 * Loads images from the local StubServer into an ImageView and tells where each load came from by
 * counting the server's requests for the path. One ImageLoader singleton serves three loads of the
 * same URL in order: from the network, from its memory cache at once, then, after evicting memory,
 * from disk with no second request. A missing image checks that the error drawable is shown
 * instead.
 */
package com.velvilor.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velvilor.core.app.AppContext;
import com.velvilor.wallet.WalletHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private String base;
    private ImageView view;

    @Before
    public void setUp() throws Exception {
        base = StubServer.start();
        // AppContext is initialised before ImageLoader is first used.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        view = new ImageView(RuntimeEnvironment.getApplication());
    }

    private Bitmap shown() {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void imageComesFromServerThenMemoryThenDisk() throws Exception {
        // The assertions expect a 40 by 30 bitmap for this path.
        String path = "/image/40x30/ff0000.png";
        String url = base + path;
        // Placeholder 0, with ic_delete as the error image, as the failed-download test confirms.
        ImageLoader.getInstance().loadWithPlaceholder(url, view, 0, android.R.drawable.ic_delete);
        WalletHost.await(() -> view.getDrawable() != null);
        assertEquals(40, shown().getWidth());
        assertEquals(1, StubServer.receivedAt(path).size());

        view.setImageDrawable(null);
        ImageLoader.getInstance().loadInto(url, view);
        // No await here: the test expects a memory hit to set the drawable during loadInto itself.
        assertEquals(30, shown().getHeight()); // from memory, at once

        // With memory emptied, the load completes asynchronously. The request count stays at 1, so
        // the image was served from disk.
        ImageLoader.getMemoryCache().evictAll();
        view.setImageDrawable(null);
        ImageLoader.getInstance().loadInto(url, view);
        WalletHost.await(() -> view.getDrawable() != null);
        assertEquals(40, shown().getWidth());
        assertEquals(1, StubServer.receivedAt(path).size()); // from disk
    }

    @Test
    public void failedDownloadShowsErrorImage() throws Exception {
        ImageLoader.getInstance().loadWithPlaceholder(base + "/image/missing.png", view, 0, android.R.drawable.ic_delete);
        WalletHost.await(() -> view.getDrawable() != null);
        // getCreatedFromResId names the resource the drawable was built from; a positive request
        // count shows a download was tried.
        assertEquals(android.R.drawable.ic_delete, shadowOf(view.getDrawable()).getCreatedFromResId());
        assertTrue(StubServer.receivedAt("/image/missing.png").size() > 0);
    }
}
