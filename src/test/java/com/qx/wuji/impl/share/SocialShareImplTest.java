/*
 * Tests the share menu dialog through two entry points: the ShareHandler from AppPathManager and
 * the ShareHolder singleton's SocialShareService. Each share call shows a dialog, which the tests
 * fetch with ShadowDialog.getLatestDialog. They measure and lay out its RecyclerView by hand so
 * the target rows exist, then click and check the callbacks recorded in the static answers list.
 */
package com.qx.wuji.impl.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.qx.wuji.apps.provider.share.ShareHandler;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.runtime.interfaces.SocialShareService;
import com.qx.wuji.demo.test.R;

import com.velvilor.wallet.WalletHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialShareImplTest {

    /**
     * Static, so it is shared across tests and loop iterations; each one clears it before sharing.
     */
    private static final List<String> answers = new ArrayList<>();

    private static JSONObject params() throws Exception {
        return new JSONObject().put("title", "Game Seven").put("content", "Play").put("imageUrl", "https://static.example/7.png");
    }

    @Test
    public void shareMenuShowsThreeTargetsAndEachAnswersNotImplemented() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens a fresh menu for each target index 0 to 2, because a click closes the menu.
        for (int target = 0; target < 3; target++) {
            answers.clear();
            AppPathManager.getShareHandler().share(game, params(), new ShareHandler.ShareCallback() {
                @Override
                public void onShareSuccess() {
                    answers.add("success");
                }

                @Override
                public void onShareFail() {
                    answers.add("fail");
                }
            });
            Dialog menu = ShadowDialog.getLatestDialog();
            RecyclerView list = menu.findViewById(R.id.recycler_view);
            // A RecyclerView creates its row views only during layout, so without this pass
            // getChildCount would stay 0.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 200);
            assertEquals(3, list.getChildCount());
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(android.support.v4.R.id.title)).getText().toString());
            }
            assertEquals("[微信好友, 朋友圈, 新浪微博]", titles.toString());

            list.getChildAt(target).performClick();
            assertFalse(menu.isShowing());
            // Whichever target is clicked, the callback reports fail exactly once and never
            // success.
            assertEquals("[fail]", answers.toString());
            // idle runs posted work so the not-implemented message is attached before find
            // searches the content view for its text.
            WalletHost.idle();
            assertNotNull(WalletHost.find(game.findViewById(android.R.id.content), "分享功能暂未实现"));
        }
    }

    @Test
    public void cancelClosesTheMenuAndCancels() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        answers.clear();
        // This callback type has onCancel and onFail, unlike the ShareHandler callback above.
        ShareHolder.getInstance().share(game, params(), new SocialShareService.Callback() {
            @Override
            public void onCancel() {
                answers.add("cancel");
            }

            @Override
            public void onFail() {
                answers.add("fail");
            }
        });
        Dialog menu = ShadowDialog.getLatestDialog();
        // The cancel button closes the menu and reports only onCancel.
        menu.findViewById(R.id.btn_cancel).performClick();
        assertFalse(menu.isShowing());
        assertEquals("[cancel]", answers.toString());
    }
}
