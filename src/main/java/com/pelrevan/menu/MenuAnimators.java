/*
 * Builds the ObjectAnimators that show and hide a menu view. Each one animates from the property's
 * current value to a single target. The enter animators move the background, cover and content to
 * translationY 0 and fade the content to alpha 1, so callers must set offset or transparent start
 * values before starting them. The exit animators fade the cover to 0 and slide the whole menu
 * down by its height in a fixed 200 ms. Enter durations come from getAnimationDuration, and all
 * animators use accelerate-decelerate timing.
 */
package com.pelrevan.menu;

import android.animation.ObjectAnimator;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

class MenuAnimators {
    static ObjectAnimator createBgEnterAnimator(AbsWujiBaseMenuView menuView) {
        ObjectAnimator bgEnterAnimator = ObjectAnimator.ofFloat(menuView.getBgView(), "translationY", new float[]{0.0f});
        bgEnterAnimator.setDuration(getAnimationDuration(menuView));
        bgEnterAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return bgEnterAnimator;
    }

    static ObjectAnimator createFadeInAnimator(View coverView, AbsWujiBaseMenuView menuView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(coverView, "alpha", new float[]{1f});
        animator.setDuration(getAnimationDuration(menuView));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        return animator;
    }

    static ObjectAnimator createFadeOutAnimator(View coverView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(coverView, "alpha", new float[]{0f});
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        return animator;
    }

    static ObjectAnimator createSlideOutAnimator(AbsWujiBaseMenuView menuView) {
        // The height is read when the animator is created; if the menu has not been laid out yet,
        // it is 0 and the menu does not move.
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuView, "translationY", new float[]{menuView.getHeight()});
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        return animator;
    }

    /**
     * Returns null when there is no main menu or no cover view has been set, so callers must check
     * before starting it.
     */
    @Nullable
    static ObjectAnimator createCoverEnterAnimator(@Nullable WujiMainMenuView mainMenuView) {
        if (mainMenuView == null || mainMenuView.getCoverView() == null) {
            return null;
        }

        ObjectAnimator coverEnterAnimator = ObjectAnimator.ofFloat(mainMenuView.getCoverView(), "translationY", new float[]{0f});
        coverEnterAnimator.setDuration(getAnimationDuration(mainMenuView));
        coverEnterAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        return coverEnterAnimator;
    }

    static ObjectAnimator createContentSlideAnimator(AbsWujiBaseMenuView menuView) {
        ObjectAnimator contentSlideAnimator = ObjectAnimator.ofFloat(menuView.getContentView(), "translationY", new float[]{0.0f});
        // The content slide starts 30 ms after start and the fade 80 ms after, staggering them;
        // with paging, the slide ends at 270 ms and the fade at 320 ms.
        contentSlideAnimator.setDuration(getAnimationDuration(menuView)).setStartDelay(30L);
        contentSlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return contentSlideAnimator;
    }

    static ObjectAnimator createContentFadeAnimator(AbsWujiBaseMenuView menuView) {
        ObjectAnimator contentFadeAnimator = ObjectAnimator.ofFloat(menuView.getContentView(), "alpha", new float[]{1.0f});
        contentFadeAnimator.setDuration(getAnimationDuration(menuView)).setStartDelay(80L);
        contentFadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return contentFadeAnimator;
    }

    /**
     * 240 ms when the view reports paging, for example a main menu with more than four items;
     * otherwise 200 ms.
     */
    private static long getAnimationDuration(AbsWujiBaseMenuView menuView) {
        return menuView.isPagingEnabled() ? 240L : 200L;
    }
}
