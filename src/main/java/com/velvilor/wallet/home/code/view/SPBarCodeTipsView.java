/*
 * Inflates a tips layout into this LinearLayout and removes the whole view once its button is
 * tapped. Each constructor runs init, which inflates, then runs the empty initData, then wires the
 * click listener; the listener has to come last because tipsButton is only found after inflation.
 */
package com.velvilor.wallet.home.code.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;

public class SPBarCodeTipsView extends LinearLayout implements View.OnClickListener {


    private Button            tipsButton;

    public SPBarCodeTipsView(Context context) {
        super(context);
        init();
    }

    public SPBarCodeTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SPBarCodeTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        initViews();
        initData();
        initListeners();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wifipay_view_barcode_tips, this);
        tipsButton = (Button) findViewById(R.id.wifipay_barcode_tips_btn);
    }

    public void initData() {

    }

    public void initListeners() {

        tipsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Click tracking runs for every click before the view is checked.
        AutoTrackHelper.trackViewClick(view);
        if (view == tipsButton) {
            // GONE rather than INVISIBLE, so the hidden tip also gives up its layout space.
            setVisibility(GONE);
        }
    }

}
