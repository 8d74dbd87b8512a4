/*
 * Shows the app menu as a full-screen, transparent, focusable popup whose content is an inflated
 * layout holding a mask view and the main menu view. The controller sets the mode and items, then
 * calls showView. showView shows the window at the bottom of the anchor, waits for a first layout
 * if the menu content has no height yet, and plays an enter animation on the mask, sheet
 * background and content. Plain dismiss() calls are routed into dismissWithAnimation, which fades
 * the mask and slides the active menu out before the window is closed.
 */
package com.pelrevan.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the popup window for app menu.
 */
class AppMenuPopup extends BasePopupWindow implements View.OnClickListener {

    private    FrameLayout     popupContentView;
    private    View            maskView;
    private    WujiMainMenuView mainMenuView;
    /**
     * The view slid out on dismissal. showView resets it to the main menu view.
     */
    private    AbsWujiBaseMenuView activeMenuView;

    /** The controller that owns this popup. */
    private AppMenuController controller;

    /** The view this popup is showing for. */
    private View anchorView;

    private Context mContext;
    private int menuStyle;

    @Nullable
    private WujiMainMenuListener showListener;

    private boolean needsFocusToggle = true;
    private int     uiFlags          = 0;

    /**
     * Creates and sets up the App Menu.
     * @param context The context used for creating views.
     */
    AppMenuPopup(Context context, View anchor, int style, @Nullable WujiMainMenuListener listener) {
        super(context);
        mContext = context;
        anchorView = anchor;
        menuStyle = style;
        showListener = listener;

        // The popup may draw past the screen edges, takes focus and closes on outside touches. The
        // transparent background leaves all visuals to the content view.
        setClippingEnabled(false);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.wujiapp_menu);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        initViews();

    }

    @Override
    public void dismiss() {
        // Routes plain dismissal into the animated path. The animation's end calls super.dismiss()
        // directly, so control never comes back here.
        dismissWithAnimation(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.cancel || id == R.id.mask){
            dismissWithAnimation(true);
        }
    }



    void showView() {
        // A second call while showing is ignored, so the listener and the animation run once per
        // opening.
        if (isShowing())
            return;

        if (null != showListener) {
            // The listener is told before the reset and layout, and receives the main menu view.
            showListener.onMenuShown(mainMenuView);
        }

        mainMenuView.reset();
        activeMenuView = mainMenuView;
        final View contentView = mainMenuView.getContentView();

        // Show popup.
        showWithUiFlags(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Wait for the first layout pass when the content has no height yet.
        if(contentView.getHeight()==0) {
            // On a first show the content may not be laid out yet. The enter animation needs its
            // height for the start offset, so it waits for one global layout.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    mainMenuView.setBodyHeight(contentView.getHeight());
                    startEnterAnimation();
                    // Removing the listener keeps later layout passes from replaying the enter
                    // animation.
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }else{
            startEnterAnimation();
        }
        mainMenuView.onDismissed();
    }

    public void showWithUiFlags(View view, int gravity, int x, int y) {
        // The window is first shown unfocusable. The content then gets the caller's flags plus the
        // fullscreen-layout and sticky-immersive flags. Only after that is focus restored, and
        // update() applies it to the showing window.
        if (needsFocusToggle) setFocusable(false);

        showAtLocation(view, gravity, x, y);

        if (needsFocusToggle) {
            int flags = uiFlags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getContentView().setSystemUiVisibility(flags);
            setFocusable(true);
            update();
        }
    }

    public void dismissWithAnimation(boolean animated) {
        if (!animated) {
            // Without animation the window closes at once through the base class, whether or not
            // it is showing.
            super.dismiss();
            return;
        }

        if (!isShowing()) return;
        ObjectAnimator fadeOutAnimator = MenuAnimators.createFadeOutAnimator(maskView);

        ObjectAnimator slideOutAnimator = MenuAnimators.createSlideOutAnimator(activeMenuView);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The window is closed unless the context is an Activity that is finishing. A
                // context that is not an Activity always closes it.
                if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
                    AppMenuPopup.super.dismiss();
                    // hide the submenu so it resets immediately.
                    if (activeMenuView != mainMenuView) {
                        activeMenuView.setVisibility(View.GONE);
                    }
                }
            }
        });
        animatorSet.playTogether(fadeOutAnimator, slideOutAnimator);
        animatorSet.start();
    }


    void setMenuItems(List<WujiMenuItem> menuItems) {
        mainMenuView.setItems(menuItems);
    }

    void setController(AppMenuController c) {
        this.controller = c;
    }

    void setMode(WujiAppMenuMode mode){
        mainMenuView.setMode(mode);
    }

    //UI
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        popupContentView = (FrameLayout) inflater.inflate(R.layout.wujiapp_menu_layout,null);
        maskView = popupContentView.findViewById(R.id.mask);
        mainMenuView = (WujiMainMenuView) popupContentView.findViewById(R.id.wujiapp_menu_body);

        maskView.setOnClickListener(this);
        mainMenuView.setClickListener(this);
        mainMenuView.setMenuStyle(menuStyle);

        // Measures the content with unspecified specs before it is set on the window.
        popupContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setContentView(popupContentView);
    }



    private void startEnterAnimation(){
        View sheetBgView = mainMenuView.getBgView();
        View contentView = mainMenuView.getContentView();
        // dy is the content's full height and serves as the start offset. For example, a 600 px
        // content starts 600 px below its place, with the mask and content at alpha 0.
        int dy = contentView.getHeight();

        mainMenuView.setTranslationY(0);
        sheetBgView.setTranslationY(dy);
        contentView.setTranslationY(dy);
        maskView.setAlpha(0);
        contentView.setAlpha(0);
        ObjectAnimator fadeInAnimator = MenuAnimators.createFadeInAnimator(maskView,mainMenuView);

        ObjectAnimator sheetBgInAnimator = MenuAnimators.createBgEnterAnimator(mainMenuView);

        ObjectAnimator contentSlideUpAnimator = MenuAnimators.createContentSlideAnimator(mainMenuView);

        ObjectAnimator contentFadeInAnimator = MenuAnimators.createContentFadeAnimator(mainMenuView);
        List<Animator> animatorList = new ArrayList<Animator>();
        animatorList.add(fadeInAnimator);
        animatorList.add(sheetBgInAnimator);
        animatorList.add(contentSlideUpAnimator);
        animatorList.add(contentFadeInAnimator);

        View coverView = mainMenuView.getCoverView();
        // The cover view is optional. It is offset only when an animator exists for it, so it is
        // never left displaced without one.
        if(coverView!=null){
            ObjectAnimator coverAnimator = MenuAnimators.createCoverEnterAnimator(mainMenuView);
            if(coverAnimator!=null){
                coverView.setTranslationY(dy);
                animatorList.add(coverAnimator);
            }
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.start();
    }

    public void setUiFlags(int uiFlags) {
        // Only stored here. It takes effect at the next showWithUiFlags call.
        this.uiFlags = uiFlags;
    }

}
