/*
 * Robolectric tests cover the wallet's home-side pages: the balance page opened from the home
 * header, the bill list with paging, sections and detail, and signing out. Each test starts the
 * host, signs in through the home test's helper and, where it needs data, seeds the static
 * `WalletHomeGateway.trades` list. Loads happen asynchronously, so each test waits with
 * `WalletHost.await` for the shown data before it asserts. The bill tests clear the trades in
 * `finally` so later tests see none.
 */
package com.velvilor.wallet.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.framework.widget.stickylistheaders.SPStickyListHeadersListView;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivity;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.WalletGateway;
import stubserver.WalletHomeGateway;

@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    /**
     * The lookup goes through the decor view, so any view in the window can be found; the id must
     * belong to a TextView, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void headerSlotOpensTheBalancePage() throws Exception {
        WalletHost.start();
        SPHomeActivityTest.signIn();
        SPHomeActivity home = SPHomeActivityTest.openHome();
        // The slot is clicked only after the config request has gone out.
        WalletHost.await(() -> WalletGateway.operations().contains("/app/config/info.htm"));
        home.findViewById(R.id.wifipay_rl_middle).performClick();
        // The home queues the balance page's intent, and the home test's start helper builds it.
        SPRemainActivity remain = (SPRemainActivity) SPHomeActivityTest.start(shadowOf(home).getNextStartedActivity());
        // The balance of 88.00 comes from the stub gateway.
        WalletHost.await(() -> text(remain, R.id.wifipay_remain_text_money).equals("¥ 88.00"));
        assertEquals("¥ 88.00", text(remain, R.id.wifipay_remain_text_money));
        ListAdapter services = ((ListView) remain.findViewById(R.id.wifipay_remain_listview)).getAdapter();
        assertEquals(2, services.getCount()); // deposit and withdraw (WALLET_MONEY)
    }

    @Test
    public void billsListByMonthLoadMoreRefreshAndOpenADetail() throws Exception {
        WalletHost.start();
        SPHomeActivityTest.signIn();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar time = Calendar.getInstance();
        List<JSONObject> trades = new ArrayList<>();
        // Twelve deposits one minute apart, going back from now, with order ids T0 to T11 and
        // amounts 0.00 to 11.00. One withdraw a year before them follows, giving 13 trades across
        // two months.
        for (int i = 0; i < 12; i++) {
            time.add(Calendar.MINUTE, -1);
            trades.add(new JSONObject().put("bizCode", "deposit").put("bizDesc", "充值 " + i).put("direction", "2")
                    .put("amount", i + ".00").put("status", "3").put("statusDesc", "成功").put("partyName", "银行卡")
                    .put("tradeTime", format.format(time.getTime())).put("orderId", "T" + i));
        }
        time.add(Calendar.YEAR, -1);
        trades.add(new JSONObject().put("bizCode", "withdraw").put("bizDesc", "提现").put("direction", "1")
                .put("amount", "5.00").put("status", "1").put("statusDesc", "处理中").put("tradeTime", format.format(time.getTime())));
        WalletHomeGateway.trades.addAll(trades);
        try {
            // The bills are opened by their intent action, as the home's header slot or a host opens them.
            SPWalletBillActivity bills = (SPWalletBillActivity) SPHomeActivityTest.start(
                    new Intent("com.openpay.action.WP_WALLETBILL").setPackage(RuntimeEnvironment.getApplication().getPackageName()));
            // The first page holds 10 bills, all in this month, so the first and tenth share a
            // header id.
            WalletHost.await(() -> bills.adapter.getCount() == 10);
            assertEquals(10, bills.adapter.getCount());
            assertEquals(bills.adapter.getHeaderId(0), bills.adapter.getHeaderId(9));

            // Loading more adds the remaining three bills, 10 + 3 = 13.
            bills.onLoadMore(); // the list asks for more at its end
            WalletHost.await(() -> bills.adapter.getCount() == 13);
            assertEquals(13, bills.adapter.getCount());
            assertEquals(2, bills.adapter.getSections().length); // this month and one a year ago

            // A refresh loads the first page again, back to 10 bills.
            bills.onRefresh(); // the list pulled down
            WalletHost.await(() -> bills.adapter.getCount() == 10);
            assertEquals(10, bills.adapter.getCount());

            ListView list = ((SPStickyListHeadersListView) bills.findViewById(R.id.wifipay_home_bill_main_list)).getWrappedList();
            list.performItemClick(list.getChildAt(1), 1, 1); // row 0 is the refresh indicator
            // The clicked row is the newest bill, T0 with amount 0.00, so the detail shows ¥0.00
            // and the order id T0.
            SPWalletBillDetailActivity detail = (SPWalletBillDetailActivity) SPHomeActivityTest.start(shadowOf(bills).getNextStartedActivity());
            assertEquals("¥0.00", text(detail, R.id.wifipay_bill_trade_amount));
            ListView rows = detail.findViewById(R.id.wifipay_bill_trade_details);
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                shown.append(text(row, R.id.wifipay_bill_details_item_title)).append('=')
                        .append(text(row, R.id.wifipay_bill_details_item_content)).append(';');
            }
            // The message lists every title and content pair, so a failure shows all the rows.
            assertTrue(shown.toString(), shown.toString().contains("交易单号=T0;"));
        } finally {
            WalletHomeGateway.trades.clear();
        }
    }

    @Test
    public void billSectionsStartAtTheFirstBillOfTheirMonth() throws Exception {
        WalletHost.start();
        SPHomeActivityTest.signIn();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar time = Calendar.getInstance();
        for (int i = 0; i < 3; i++) {
            // Steps 0 and 1 go back one minute each and step 2 goes back a year, which gives
            // months A, A, B.
            time.add(i == 2 ? Calendar.YEAR : Calendar.MINUTE, -1);
            WalletHomeGateway.trades.add(new JSONObject().put("bizCode", "deposit").put("bizDesc", "充值").put("direction", "2")
                    .put("amount", "1.00").put("status", "3").put("tradeTime", format.format(time.getTime())));
        }
        try {
            SPWalletBillActivity bills = (SPWalletBillActivity) SPHomeActivityTest.start(
                    new Intent("com.openpay.action.WP_WALLETBILL").setPackage(RuntimeEnvironment.getApplication().getPackageName()));
            WalletHost.await(() -> bills.adapter.getCount() == 3);
            assertEquals(2, bills.adapter.getPositionForSection(1)); // months A, A, B: B starts at the third bill
            // This is the inverse of the previous assertion: the third bill, position 2, is in
            // section 1.
            assertEquals(1, bills.adapter.getSectionForPosition(2));
        } finally {
            WalletHomeGateway.trades.clear();
        }
    }

    @Test
    public void exitWalletSignsOut() throws Exception {
        WalletHost.start();
        SPHomeActivityTest.signIn();
        // Setting up the exit page signs out at once, while the delete-token request is only
        // awaited afterwards.
        Robolectric.buildActivity(ExitWalletActivity.class).setup();
        assertFalse(ServiceManager.getInstance().getAuthService().isLogin());
        WalletHost.await(() -> WalletGateway.operations().contains("/thirdLogin/deleteToken.htm"));
        assertTrue(WalletGateway.operations().contains("/thirdLogin/deleteToken.htm"));
    }
}
