/*
 * Base DialogFragment that forwards lifecycle and visibility events to AutoTrackHelper for
 * automatic tracking. Its show adds the fragment in a transaction committed with state loss
 * allowed, without calling the default show.
 */
package com.velvilor.wallet.home.advert.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;

public class TrackedDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        // The fragment is added with a tag and no container, and commitAllowingStateLoss does not
        // throw if the activity's state is already saved.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logged after the base onDestroy has run.
        AutoTrackHelper.logFragmentClass(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AutoTrackHelper.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        AutoTrackHelper.onFragmentResumed(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AutoTrackHelper.onFragmentUserVisible(this, isVisibleToUser);
    }
}
