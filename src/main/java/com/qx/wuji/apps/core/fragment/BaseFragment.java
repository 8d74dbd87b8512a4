package com.qx.wuji.apps.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.pelrevan.menu.AppMenuController;
import com.qx.wuji.apps.WujiAppActivity;

/**
 * A page of the mini-app: its activity, its title-bar menu and how it leaves.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;
    protected AppMenuController menuController;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /** The page on top of the mini-app, or null. */
    protected AppPage getCurrentPage() {
        return mActivity instanceof WujiAppActivity
                ? ((WujiAppActivity) mActivity).getAppFragmentManager().getCurrentPage() : null;
    }

    protected abstract void showRightMenu();

    protected abstract boolean isShowTitleBar();

    protected abstract boolean isNeedExit();

    public abstract boolean isRequireLogin();

    protected abstract void createMenu();

    /** The menu opens on its first page. */
    protected int getMenuOffset() {
        return 0;
    }

    protected void exitFromFullScreen() {
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Leaves the mini-app. */
    protected void exitNormally() {
        mActivity.finish();
    }
}
