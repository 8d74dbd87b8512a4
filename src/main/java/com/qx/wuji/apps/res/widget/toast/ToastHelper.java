/*
 * Shows in-window toasts by adding an inflated view, and optionally a touch-blocking mask,
 * straight into an activity's content view. Each show method builds and styles its own layout,
 * picks layout params and an enter animation, then hands off through showViewWithAnim or directly
 * to attachToast. attachToast posts the attach to the UI queue and schedules cancel after the
 * given duration. The static fields hold the latest toast and mask, so a new toast replaces the
 * old one and cancel acts on the latest. cancel plays the exit animation and then detaches both
 * views.
 */
package com.qx.wuji.apps.res.widget.toast;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.wuji.apps.R;

class ToastHelper {
    /**
     * Shared auto-dismiss task that calls cancel. It is created lazily in attachToast and cleared
     * to null by cancel.
     */
    private static Runnable dismissRunnable;
    /**
     * Toast view currently attached. It is set only inside the posted attach runnable, so it lags
     * a show call until the UI queue reaches that runnable.
     */
    private static View currentView = null;
    /**
     * Full-size mask layer added under the latest toast when masking is on. It is removed with
     * currentView on cancel, or detached when the next masked toast is attached.
     */
    private static View currentMaskView = null;
    /**
     * Whether the next attach adds a mask. The show methods write it and the posted attach
     * runnable reads it later on the UI thread.
     */
    private static boolean maskEnabled = false;

    /**
     * Centered toast whose text may wrap over several lines. enableMask also decides whether a
     * touch-blocking mask is added.
     */
    static void showMultiLineToast(@NonNull final Activity activity, @NonNull CharSequence description, float duration, int lines, boolean enableMask) {
        Resources r = activity.getResources();
        maskEnabled = enableMask;
        // Inflated without a parent, so the root's XML layout attributes are not applied and
        // placement comes from the FrameLayout.LayoutParams built below.
        RelativeLayout normalToastContentView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.wujiapps_normal_toast_view, (ViewGroup) null);
        normalToastContentView.setBackground(r.getDrawable(R.drawable.wujiapps_normal_toast_view_bg));
        if (!TextUtils.isEmpty(description)) {
            TextView descriptionTV = (TextView) normalToastContentView.findViewById(R.id.normal_toast_text);
            if (descriptionTV != null) {
                descriptionTV.setTextColor(r.getColor(R.color.wujiapps_white_text));
                descriptionTV.setText(description);
                // With fewer than 2 lines the layout's own line settings are kept.
                if (lines >= 2) {
                    // For example, lines = 3 lets a long description wrap to at most three
                    // centered lines.
                    descriptionTV.setSingleLine(false);
                    descriptionTV.setMaxLines(lines);
                    descriptionTV.setGravity(Gravity.CENTER);
                }
            }
        }
        // The toast sizes to its content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // When the window has no content view, the parent is null and nothing is shown.
        showViewWithAnim(getContentView(activity), normalToastContentView, duration, layoutParams, R.anim.wujiapps_toast_enter);
    }

    /**
     * Looks up the window's android.R.id.content container, which is the parent every toast is
     * added to. Returns null when the activity, window or decor view is missing, and the attach
     * steps then return without showing anything.
     */
    static View getContentView(@NonNull Activity activity) {
        View content = null;
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        return content;
    }

    /**
     * Bottom-centered toast using the same normal layout and background as showMultiLineToast,
     * with no line override.
     */
    static void showBottomToast(@NonNull Activity activity, @NonNull CharSequence description, float duration) {
        Resources r = activity.getResources();
        RelativeLayout normalToastContentView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.wujiapps_normal_toast_view, (ViewGroup) null);
        normalToastContentView.setBackground(r.getDrawable(R.drawable.wujiapps_normal_toast_view_bg));
        if (!TextUtils.isEmpty(description)) {
            TextView descriptionTV = (TextView) normalToastContentView.findViewById(R.id.normal_toast_text);
            if (descriptionTV != null) {
                descriptionTV.setTextColor(r.getColor(R.color.wujiapps_white_text));
                descriptionTV.setText(description);
            }
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin lifts the toast off the edge.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // getDimension gives pixels as a float and the cast drops the fraction, so 48.75 becomes
        // 48.
        layoutParams.bottomMargin = (int) r.getDimension(R.dimen.wujiapps_clickable_toast_view_margin_bottom);
        showViewWithAnim(getContentView(activity), normalToastContentView, duration, layoutParams, R.anim.wujiapps_toast_enter);
    }

    /**
     * Centered toast with an icon beside the text, using the highlight show animation instead of
     * the normal enter animation.
     */
    static void showHighlightToast(@NonNull final Activity activity, @NonNull CharSequence description, @Nullable Drawable iconDrawable, float duration, boolean enableMask) {
        Resources r = activity.getResources();
        maskEnabled = enableMask;
        LinearLayout highlightToastContentView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.wujiapps_highlight_toast_view, (ViewGroup) null);
        highlightToastContentView.setBackground(r.getDrawable(R.drawable.wujiapps_highlight_toast_view_bg));
        TextView descriptionTV = (TextView) highlightToastContentView.findViewById(R.id.highlight_toast_text);
        if (descriptionTV != null && !TextUtils.isEmpty(description)) {
            descriptionTV.setTextColor(r.getColor(R.color.wujiapps_white_text));
            descriptionTV.setText(description);
        }
        ImageView iconTV = (ImageView) highlightToastContentView.findViewById(R.id.highlight_toast_imageView);
        if (iconTV != null) {
            // A null icon falls back to the default highlight image, so an existing image view
            // always gets a drawable.
            if (iconDrawable == null) {
                iconDrawable = r.getDrawable(R.drawable.wujiapps_highlight_toast_image);
            }
            iconTV.setImageDrawable(iconDrawable);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        showViewWithAnim(getContentView(activity), highlightToastContentView, duration, layoutParams, R.anim.wujiapps_highlight_toast_show);
    }

    static void showLoadingToast(Activity activity, CharSequence description, float duration, boolean enableMask) {
        Resources r = activity.getResources();
        maskEnabled = enableMask;
        // Loading variant with the same background and animation as the highlight toast, but a
        // different layout and no icon handling.
        LinearLayout highlightToastContentView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.wujiapps_highloading_toast_view, (ViewGroup) null);
        highlightToastContentView.setBackground(r.getDrawable(R.drawable.wujiapps_highlight_toast_view_bg));
        TextView descriptionTV = (TextView) highlightToastContentView.findViewById(R.id.highLoading_progress_toast_title);
        if (!TextUtils.isEmpty(description) && descriptionTV != null) {
            descriptionTV.setTextColor(r.getColor(R.color.wujiapps_white_text));
            descriptionTV.setText(description);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        showViewWithAnim(getContentView(activity), highlightToastContentView, duration, layoutParams, R.anim.wujiapps_highlight_toast_show);
    }

    /**
     * Loads the enter animation from its resource with the parent's context, then attaches. A null
     * parent or view returns before the resource is loaded.
     */
    private static void showViewWithAnim(View parent, View view, float duration, FrameLayout.LayoutParams params, @AnimRes int animId) {
        if (parent == null || view == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(parent.getContext(), animId);
        attachToast(parent, view, duration, params, animation);
    }

    /**
     * Core attach path shared by every show method. It detaches the view from any old parent,
     * posts the on-screen swap to the parent's queue, and restarts the shared dismiss timer. When
     * parent is not a ViewGroup, nothing is attached or scheduled.
     */
    private static void attachToast(final View parent, final View view, float duration, final FrameLayout.LayoutParams params, final Animation animation) {
        if (parent == null || view == null) {
            return;
        }
        final Context context = parent.getContext();
        // addView throws if the view still has a parent, so a reused view is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Clickable so touches on the toast are consumed instead of reaching views behind it.
        view.setClickable(true);
        if (parent instanceof ViewGroup) {
            // Posted so the view tree changes run on the UI thread, after the caller's current
            // work on that thread.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    // maskEnabled is static and read when this runs. Only the multi-line,
                    // highlight and loading toasts set it, so the other show methods use the last
                    // value left behind.
                    if (ToastHelper.maskEnabled && parent != null) {
                        // Only one mask is kept, so the previous one is detached before a new one
                        // is made.
                        if (ToastHelper.currentMaskView != null && (ToastHelper.currentMaskView.getParent() instanceof ViewGroup)) {
                            ((ViewGroup) ToastHelper.currentMaskView.getParent()).removeView(ToastHelper.currentMaskView);
                        }
                        // For a finishing activity this return skips the new mask and also skips
                        // attaching the toast.
                        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
                            return;
                        }
                        // Clickable full-size layer that blocks touches below the toast
                        FrameLayout layout = new FrameLayout(context);
                        layout.setClickable(true);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // The mask starts below the status bar, so that strip stays uncovered.
                        layoutParams.topMargin = ScreenUtils.getStatusBarHeight(context);
                        // The mask is added before the toast, so the toast is drawn above it and
                        // can still take touches.
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).addView(layout, layoutParams);
                            ToastHelper.currentMaskView = layout;
                        }
                    }
                    // The previous toast is removed at once, without its exit animation.
                    if (ToastHelper.currentView != null && (ToastHelper.currentView.getParent() instanceof ViewGroup)) {
                        ((ViewGroup) ToastHelper.currentView.getParent()).removeView(ToastHelper.currentView);
                    }
                    if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
                        return;
                    }
                    ((ViewGroup) parent).addView(view, params);
                    view.startAnimation(animation);
                    // Recorded only after addView, so cancel works on a view that is already in
                    // the tree.
                    ToastHelper.currentView = view;
                }
            });
            // One runnable instance is reused so the removeCallbacks below can find an earlier
            // posting of it.
            if (dismissRunnable == null) {
                dismissRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.cancel();
                    }
                };
            }
            // Removing before posting restarts the timer for each new toast. For example, a
            // 5-second toast followed 1 second later by a 2-second one is dismissed at 3 seconds,
            // and the 5-second timer is dropped.
            parent.removeCallbacks(dismissRunnable);
            // duration is in seconds: 2.5 becomes 2500 ms, and any fraction of a millisecond is
            // truncated by the cast.
            parent.postDelayed(dismissRunnable, (long) (1000.0f * duration));
        }
    }

    /**
     * Bottom toast with an optional left icon from leftIconUri, title and message text, an
     * optional action button and one of two enter animations. style picks the button look and
     * showTityle picks the animation. A tap on the button calls listener and then cancel.
     */
    static void showIconTitleToast(@NonNull Activity activity, Uri leftIconUri, int leftIconRes, CharSequence title, CharSequence message, CharSequence toastButton, int style, int showTityle, float duration, @Nullable final ScreenUtils.ToastClickListener listener) {
        Resources r = activity.getResources();
        LinearLayout clickableToastContentView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.wujiapps_icon_title_message_button_toast_view, (ViewGroup) null);
        clickableToastContentView.setBackground(r.getDrawable(R.drawable.wujiapps_clickable_toast_view_bg));
        clickableToastContentView.setClickable(true);
        ImageView icon = (ImageView) clickableToastContentView.findViewById(R.id.left_icon);
        if (leftIconUri != null) {
            icon.setImageURI(leftIconUri);
        } else {
            // No space is kept for a missing icon.
            icon.setVisibility(View.GONE);
        }
        TextView toastTitle = (TextView) clickableToastContentView.findViewById(R.id.title_text);
        TextView toastMessage = (TextView) clickableToastContentView.findViewById(R.id.message_text);
        toastTitle.setTextColor(r.getColor(R.color.wujiapps_white_text));
        toastMessage.setTextColor(r.getColor(R.color.wujiapps_white_text));
        // hasContent stays true only when both title and message are present. With just one text,
        // that text goes into the title view alone.
        boolean hasContent = true;
        // For example, an empty title and a message of "Saved" hide the message view and put
        // "Saved" into the title view.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
            toastTitle.setText(title);
            toastMessage.setText(message);
        } else if (!TextUtils.isEmpty(title)) {
            hasContent = false;
            toastMessage.setVisibility(View.GONE);
            toastTitle.setText(title);
        } else if (!TextUtils.isEmpty(message)) {
            hasContent = false;
            toastMessage.setVisibility(View.GONE);
            toastTitle.setText(message);
        } else {
            hasContent = false;
            toastTitle.setVisibility(View.GONE);
            toastMessage.setVisibility(View.GONE);
        }
        // With no icon and at most one text line, the text area gets equal top and bottom margins
        // from the single-line padding dimension.
        if (leftIconUri == null && !hasContent) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) clickableToastContentView.findViewById(R.id.text_area).getLayoutParams();
            int padding = r.getDimensionPixelSize(R.dimen.wujiapps_clickable_toast_single_line_padding);
            layoutParams.setMargins(0, padding, 0, padding);
        }
        // The click area holds both button looks. It is hidden entirely when toastButton is empty.
        final View finalClickableToastButtonView = clickableToastContentView.findViewById(R.id.clickable_toast_click_area);
        if (!TextUtils.isEmpty(toastButton)) {
            TextView clickableToastButtonView = null;
            // Style 1 shows the text button with a divider line and icon and hides the background
            // button. Any other style does the reverse.
            switch (style) {
                case 1:
                    clickableToastContentView.findViewById(R.id.bg_text_btn).setVisibility(View.GONE);
                    clickableToastContentView.findViewById(R.id.clickable_toast_line).setBackgroundColor(r.getColor(R.color.wujiapps_white_text));
                    TextView clickableToastView = (TextView) clickableToastContentView.findViewById(R.id.clickable_toast_check_text);
                    TextView clickableToastButtonView2 = clickableToastView;
                    clickableToastButtonView = clickableToastView;
                    clickableToastButtonView2.setTextColor(r.getColor(R.color.wujiapps_white_text));
                    clickableToastButtonView.setText(toastButton);
                    ImageView icon2 = (ImageView) clickableToastContentView.findViewById(R.id.clickable_toast_icon_view);
                    icon2.setImageDrawable(r.getDrawable(R.drawable.wujiapps_clickable_toast_icon));
                    break;
                default:
                    clickableToastContentView.findViewById(R.id.line_text_icon_btn).setVisibility(View.GONE);
                    TextView clickableToastButtonView3 = (TextView) clickableToastContentView.findViewById(R.id.bg_text_btn);
                    TextView clickableToastButtonView4 = clickableToastButtonView3;
                    clickableToastButtonView = clickableToastButtonView3;
                    clickableToastButtonView4.setBackground(r.getDrawable(R.drawable.wujiapps_toast_button_view_bg));
                    clickableToastButtonView.setTextColor(r.getColor(R.color.wujiapps_white_text));
                    clickableToastButtonView.setText(toastButton);
                    break;
            }
            finalClickableToastButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    if (listener != null) {
                        listener.onToastClick();
                    }
                    ToastHelper.cancel();
                }
            });
            // The button text view chosen above is the one the touch listener dims.
            final View view2 = clickableToastButtonView;
            // Dims the button while pressed
            finalClickableToastButtonView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view3, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        // Down dims the button text and move keeps it dimmed. Up, cancel and other
                        // actions restore it. Returning false lets the click listener still receive
                        // the tap.
                        case MotionEvent.ACTION_DOWN:
                            view2.setAlpha(0.2f);
                            return false;
                        case MotionEvent.ACTION_UP:
                        default:
                            view2.setAlpha(1.0f);
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            return false;
                    }
                }
            });
        } else {
            finalClickableToastButtonView.setVisibility(View.GONE);
        }
        // Same bottom placement and margin as showBottomToast.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams2.bottomMargin = (int) r.getDimension(R.dimen.wujiapps_clickable_toast_view_margin_bottom);
        Animation animation = null;
        // showTityle 2 builds a 200 ms slide-up and fade-in in code. Any other value uses the
        // enter animation resource.
        switch (showTityle) {
            case 2:
                int startY = r.getDimensionPixelSize(R.dimen.wujiapps_clickable_toast_view_shift_start_y);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setDuration(200L);
                animationSet.setInterpolator(new DecelerateInterpolator());
                // Type 0 is Animation.ABSOLUTE, so the view moves from startY pixels below its
                // place up to its final spot while x stays fixed.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0.0f, 0, 0.0f, 0, startY, 0, 0.0f);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(alphaAnimation);
                animation = animationSet;
                break;
            default:
                animation = AnimationUtils.loadAnimation(activity, R.anim.wujiapps_toast_enter);
                break;
        }
        // Calls attachToast directly because the animation is already built here.
        attachToast(getContentView(activity), clickableToastContentView, duration, layoutParams2, animation);
    }

    /**
     * Dismisses the current toast and mask. The fields are cleared at once, while the exit
     * animation and removal run later on the UI queue against copies of the views. The method is
     * synchronized on the class, and a call with no current toast does nothing.
     */
    public static synchronized void cancel() {
        if (currentView != null) {
            // The copies are needed because the fields are nulled below before the posted code
            // runs, and a later show may set them again.
            final View finalCurrentView = currentView;
            final View finalCurrentMaskView = currentMaskView;
            currentView.post(new Runnable() {
                @Override
                public void run() {
                    Context context = finalCurrentView.getContext();
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.wujiapps_toast_exit);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation2) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation2) {
                            if (finalCurrentView.getParent() instanceof ViewGroup) {
                                // Removal is posted again rather than done inside the animation
                                // callback, which is called while the view is being drawn.
                                finalCurrentView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalCurrentView.getParent() != null) {
                                            ((ViewGroup) finalCurrentView.getParent()).removeView(finalCurrentView);
                                        }
                                    }
                                });
                            }
                            // The mask is removed only after the exit animation ends, so touches
                            // stay blocked until the toast has faded out.
                            if (finalCurrentMaskView != null) {
                                finalCurrentMaskView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalCurrentMaskView != null && finalCurrentMaskView.getParent() != null && (finalCurrentMaskView.getParent() instanceof ViewGroup)) {
                                            ((ViewGroup) finalCurrentMaskView.getParent()).removeView(finalCurrentMaskView);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation2) {
                        }
                    });
                    finalCurrentView.startAnimation(animation);
                }
            });
            // Drops the pending auto-dismiss so it does not fire again for a toast already being
            // cancelled.
            currentView.removeCallbacks(dismissRunnable);
            currentView = null;
            // Nulling this makes attachToast create a fresh runnable for the next toast.
            dismissRunnable = null;
            currentMaskView = null;
        }
    }
}
