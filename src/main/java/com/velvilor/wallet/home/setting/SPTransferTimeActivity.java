/*
 * Lets the user choose among three transfer timings: real time, a 2-hour delay or a 24-hour delay.
 * On creation it asks the server for the timing already saved and, if one comes back, ticks the
 * matching row. Tapping a row sends that timing to the server. Only a successful reply moves the
 * tick. The same update also writes the value to the global store under "TRANSFER_TIME", so the
 * query result and each confirmed change both update that cached value.
 */
package com.velvilor.wallet.home.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.charge_transfer_withdraw.request2.DelayTransferQueryRequest;
import com.velvilor.wallet.charge_transfer_withdraw.request2.DelayTransferSetRequest;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPQueryTransferTime;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPSetTransferTimeRespone;
import com.velvilor.wallet.framework.widget.SPImageView;
import com.velvilor.wallet.framework.widget.SPRelativeLayout;

/**
 * 设置到账时间
 */
public class SPTransferTimeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tick marks, one per option; updateSelection keeps at most one visible.
     */
    private SPImageView realTimeChecked;
    private SPImageView twoHoursChecked;
    private SPImageView twentyFourHoursChecked;

    /**
     * Tappable rows; onClick maps each row's id to the value it submits.
     */
    private SPRelativeLayout realTimeLayout;
    private SPRelativeLayout twoHoursLayout;
    private SPRelativeLayout twentyFourHoursLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_transfer_time);
        setTitleName(getString(R.string.set_transfer_time));

        realTimeChecked = (SPImageView) findViewById(R.id.wifipay_real_time_checked);
        twoHoursChecked = (SPImageView) findViewById(R.id.wifipay_2hours_checked);
        twentyFourHoursChecked = (SPImageView) findViewById(R.id.wifipay_24hours_checked);

        realTimeLayout = (SPRelativeLayout) findViewById(R.id.wifipay_real_time);
        twoHoursLayout = (SPRelativeLayout) findViewById(R.id.wifipay_2_hours);
        twentyFourHoursLayout = (SPRelativeLayout) findViewById(R.id.wifipay_24_hours);

        realTimeLayout.setOnClickListener(this);
        twoHoursLayout.setOnClickListener(this);
        twentyFourHoursLayout.setOnClickListener(this);

        // Runs after the listeners are attached, so the user can tap a row before the query
        // returns; whichever reply arrives last sets the tick.
        queryTransferTime();
    }

    /**
     * 当前选择的到账时间
     *
     * @param currentSelection the current selected time
     */
    private void updateSelection(String currentSelection) {
        // cache
        StoreFactory.globalStore().set("TRANSFER_TIME", currentSelection);
        // The value is cached before this check, so an unrecognised value is still stored, though
        // every tick mark keeps its current visibility.
        if ("REAL_TIME".equals(currentSelection)) {
            // 实时到账
            realTimeChecked.setVisibility(View.VISIBLE);
            twoHoursChecked.setVisibility(View.GONE);
            twentyFourHoursChecked.setVisibility(View.GONE);
        } else if ("DELAY_2_HOURS".equals(currentSelection)) {
            // 2小时
            twoHoursChecked.setVisibility(View.VISIBLE);
            realTimeChecked.setVisibility(View.GONE);
            twentyFourHoursChecked.setVisibility(View.GONE);
        } else if ("DELAY_24_HOURS".equals(currentSelection)) {
            // 24小时
            twentyFourHoursChecked.setVisibility(View.VISIBLE);
            realTimeChecked.setVisibility(View.GONE);
            twoHoursChecked.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        AutoTrackHelper.trackViewClick(view);
        // Each row id matches one branch only, so a tap submits exactly one value.
        if (view.getId() == R.id.wifipay_real_time) {
            submitTransferTime("REAL_TIME");
        } else if (view.getId() == R.id.wifipay_2_hours) {
            submitTransferTime("DELAY_2_HOURS");
        }
        if (view.getId() == R.id.wifipay_24_hours) {
            submitTransferTime("DELAY_24_HOURS");
        }
    }

    /**
     * 提交到账时间
     */
    private void submitTransferTime(final String transferType) {
        DelayTransferSetRequest request = new DelayTransferSetRequest();
        request.addParam("delayTransferType", transferType);
        // The tick is not moved here; it changes only once the server confirms, so a failed
        // request leaves the screen on the last confirmed choice.
        request.buildNetCall().execute(new GenericNetCallback<SPSetTransferTimeRespone>() {
            @Override
            public void onSuccess(@NonNull SPSetTransferTimeRespone o, Object o2) {
                handleSetResult(o, transferType);
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object o) {
                // The error object is not an SPSetTransferTimeRespone, so this call never changes
                // the selection.
                handleSetResult(errorInfo, transferType);
                return false;
            }
        });
    }

    private void handleSetResult(Object o, String transferType) {
        if (o == null)
            return;

        // Only a success response updates and caches the selection. The value applied is the one
        // that was requested, not one read from the response.
        if (o instanceof SPSetTransferTimeRespone) {
            updateSelection(transferType);
        }
    }

    /**
     * 查询已设置的到账时间
     */
    private void queryTransferTime() {
        new DelayTransferQueryRequest().buildNetCall().execute(new GenericNetCallback<SPQueryTransferTime>() {
            @Override
            public void onSuccess(@NonNull SPQueryTransferTime resultObject, Object o) {
                applyQueriedTime(resultObject);
            }
        });
    }

    /**
     * 设置默认时间或者到账时间
     */
    private void applyQueriedTime(SPQueryTransferTime time) {
        if (time == null)
            return;

        // 已设置时间
        String timeSet = time.getDelayTransferType();
        // A null or empty saved value leaves all tick marks as the layout first set them.
        if (TextUtils.isEmpty(timeSet))
            return;

        updateSelection(timeSet);
    }
}
