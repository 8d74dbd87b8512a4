/*
 * Drives the image chooser and the image previewer through Robolectric, the way a game activity
 * uses them. openAlbum asks the image manager to choose, then builds the ChooseImageActivity from
 * the intent the game started for a result. returnTo hands the picker's result code and intent
 * back to the game, and that handoff is what delivers the outcome to the Answer listener. The
 * picking test finds rows and the apply button by their position in the picker's view tree, and
 * the preview test loads two stub-served images and checks the starting page and zoom.
 */
package com.qx.wuji.impl.media.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.privateinfo.PrivateInfoActionTest;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.scheme.actions.ChooseImageCallbacks;
import com.qx.wuji.demo.test.R;
import com.qx.wuji.impl.media.image.ui.ChooseImageActivity;
import com.qx.wuji.impl.media.image.ui.ImgPreviewActivity;
import com.velvilor.wallet.WalletHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerImplTest {

    /** What the choose-image callback answered, as the games' album action receives it. */
    static class Answer implements ChooseImageCallbacks.Listener {
        /**
         * Stays null until onSuccess runs, and fail likewise until onFail; each test reads only
         * the field it expects to be set.
         */
        ArrayList<String> paths;
        String fail;

        @Override
        public void onSuccess(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        public void onFail(String msg) {
            fail = msg;
        }
    }

    /**
     * Writes a one-byte file under the public external storage directory for dir, creating the
     * directory if needed, and returns the file so tests can compare absolute paths.
     */
    private static File photo(String dir, String name) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1});
        }
        return file;
    }

    /** Opens the album as the game asks for it and returns the picker the game's activity started. */
    private static ChooseImageActivity openAlbum(WujiAppActivity game, int count, Answer answer) {
        AppPathManager.getImageManager().chooseImage(game, count, answer);
        // peek leaves the started-for-result entry in place, so returnTo can later consume it with
        // getNext and reuse its request code.
        Intent intent = shadowOf(game).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ChooseImageActivity.class, intent).setup().get();
    }

    private static void returnTo(WujiAppActivity game, Activity picker) {
        ShadowActivity shadow = shadowOf(picker);
        // receiveResult matches the consumed intent to the game's pending request and calls its
        // onActivityResult with the picker's code and data, which is how the listener gets its
        // answer.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void chooseImageReturnsThePickedPathsInPickOrderUpToTheCount() throws Exception {
        // The files go into two directories and one has an upper-case extension, so the listing
        // must cover both folders and the extension case.
        File dcim = photo(Environment.DIRECTORY_DCIM, "a.jpg");
        File picture = photo(Environment.DIRECTORY_PICTURES, "b.png");
        photo(Environment.DIRECTORY_PICTURES, "c.PNG");
        photo(Environment.DIRECTORY_PICTURES, "notes.txt");
        WujiAppActivity game = PrivateInfoActionTest.launch();
        Answer answer = new Answer();
        // A count of 2 lets only two picks through.
        ChooseImageActivity picker = openAlbum(game, 2, answer);

        ViewGroup content = picker.findViewById(android.R.id.content);
        // The test assumes this layout: root child 0 is a ScrollView wrapping the row list, child
        // 1 is the apply button, and each row's child 1 is the TextView with the file name.
        LinearLayout root = (LinearLayout) content.getChildAt(0);
        LinearLayout list = (LinearLayout) ((ScrollView) root.getChildAt(0)).getChildAt(0);
        Button apply = (Button) root.getChildAt(1);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getText().toString());
        }

        // Picks b, then a, then c. With count 2 the third click adds nothing, so the expected
        // result is [b, a]: pick order, not listing order.
        list.getChildAt(shown.indexOf("b.png")).performClick();
        list.getChildAt(shown.indexOf("a.jpg")).performClick();
        list.getChildAt(shown.indexOf("c.PNG")).performClick();
        apply.performClick();
        returnTo(game, picker);

        // The answer holds absolute paths, in the order they were picked.
        assertEquals(Arrays.asList(picture.getAbsolutePath(), dcim.getAbsolutePath()), answer.paths);
    }

    @Test
    public void leavingTheAlbumWithoutPickingFails() {
        WujiAppActivity game = PrivateInfoActionTest.launch();
        Answer answer = new Answer();
        ChooseImageActivity picker = openAlbum(game, 9, answer);
        // Going back without picking anything makes the picker report failure once its result
        // reaches the game.
        picker.onBackPressed();
        returnTo(game, picker);
        assertEquals("选择图片失败", answer.fail);
    }

    @Test
    public void previewShowsTheImagesFromTheChosenOneSwipesAndZooms() throws Exception {
        String base = StubServer.start();
        Activity game = PrivateInfoActionTest.launch();
        // Index 1 makes the second URL the page shown first.
        AppPathManager.getImageManager().previewImage(game, new String[]{base + "/image/40x30/ff0000.png", base + "/image/30x40/00ff00.png"}, 1);
        ImgPreviewActivity preview = Robolectric.buildActivity(ImgPreviewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().visible().get();
        ViewPager pager = preview.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());

        // The test takes the pager's last child as the page showing the second image.
        final ImageViewTouch image = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.image_view);
        // The image loads asynchronously, so the test waits until a drawable is set before reading
        // scales.
        WalletHost.await(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        float min = image.getMinScale();
        // The loaded picture starts above its minimum scale. zoomTo with duration 0, followed by
        // idle to run any posted work, must land on that minimum within 0.01.
        assertTrue(min < image.getScale());
        image.zoomTo(min, 0);
        WalletHost.idle();
        assertEquals(min, image.getScale(), 0.01f);
    }
}
