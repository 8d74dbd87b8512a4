/*
 * Extends HybridFragment's action handling so that "real_name_agree" opens
 * SPNoRealNameUploadUserinfoActivity and closes the hosting activity.
 */
package com.velvilor.wallet.pay.contract;

import android.content.Intent;

import com.velvilor.wallet.bizbase.hybrid.HybridFragment;
import com.velvilor.wallet.bizbase.hybrid.bridge.ActionDispatcher;
import com.velvilor.wallet.user.activity.realname.activity.SPNoRealNameUploadUserinfoActivity;

public class RealNameAgreeHandler extends HybridFragment implements ActionDispatcher {

  @Override
  public void dispatch(String action, String params) {
    // The base dispatch runs first for every action, this one included.
    super.dispatch(action, params);
    if ("real_name_agree".equals(action)) {
      startActivity(new Intent(getBaseActivity(), SPNoRealNameUploadUserinfoActivity.class));
      getBaseActivity().finish();
    }
  }

}
