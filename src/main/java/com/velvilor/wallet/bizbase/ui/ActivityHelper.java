/*
 * Per-activity helper that forwards toast, dialog and progress calls to a DialogHelper bound to
 * the same activity, and on destroy releases view resources. That release first resets the
 * platform TextLine cache by reflection, then walks the content view tree detaching drawables. Two
 * static utilities launch an activity for a result with clear-top and single-top flags, and finish
 * an activity whose intent carries the clear-top flag.
 */
package com.velvilor.wallet.bizbase.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.wallet.framework.widget.AlertDialog2.NegativeListener;
import com.velvilor.wallet.framework.widget.AlertDialog2.PositiveListener;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class ActivityHelper {
    private Activity mActivity;
    /**
     * Created once in the constructor for the same activity; every dialog and toast method below
     * delegates to it.
     */
    private DialogHelper dialogManager;

    public ActivityHelper(Activity activity) {
        this.mActivity = activity;
        dialogManager = new DialogHelper(activity);
    }

    /**
     * Starts toClass for a result with CLEAR_TOP and SINGLE_TOP. If an instance of the target
     * already sits in the task, the activities above it are closed and that instance receives
     * onNewIntent instead of a new one being created. Non-null params are copied into the intent
     * extras.
     */
    public static void launchActivity(@NonNull Activity fromActivity, @NonNull Class toClass,
                                      Bundle params, int requestCodeForResult) {
        Intent intent = new Intent(fromActivity, toClass);
        if (null != params) {
            intent.putExtras(params);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fromActivity.startActivityForResult(intent, requestCodeForResult);
    }

    /**
     * Finishes the activity only when the CLEAR_TOP bit is set in the intent flags, as it is for
     * any intent built by launchActivity.
     */
    public static void finishIfClearTop(@NonNull Activity activity, @NonNull Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            activity.finish();
        }
    }

    public void onStart() {
    }

    /**
     * The reflective cache reset runs first, then the views are recycled. Any Throwable from the
     * reflection, such as a field absent on a given platform build, is printed and does not stop
     * the recycling.
     */
    public void onDestroy() {
        try {
            final Class<?> textLineClass = Class.forName("android.text.TextLine");

            final Field sCached = textLineClass.getDeclaredField("sCached");
            sCached.setAccessible(true);
            // Replaces the static sCached array with a fresh three-slot TextLine array, dropping
            // the references held by the previously cached entries.
            sCached.set(null, Array.newInstance(textLineClass, 3));

        } catch (Throwable e) {
            e.printStackTrace();
        }
        recycleViews();
    }

    /**
     * Only dismisses the current dialog; it does not finish the activity.
     */
    public void finish() {
        dialogManager.dismissDialog();
    }

    @SuppressWarnings("ConstantConditions")
    private void recycleViews() {
        // Takes the first child of the android.R.id.content frame, which is the root of the layout
        // set with setContentView. If the frame has no children, getChildAt yields null, and
        // recycleView ignores it.
        View content = ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
        recycleView(content);
    }

    /**
     * Depth-first: all children are recycled before the view itself, so a whole subtree is
     * cleared.
     */
    private void recycleView(View view) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    recycleView(viewGroup.getChildAt(i));
                }
            }

            Drawable backgroundDrawable = view.getBackground();
            if (backgroundDrawable != null) {
                // Clearing the callback detaches the drawable from this view before the background
                // is removed, so the drawable no longer points back to the view.
                backgroundDrawable.setCallback(null);
            }
            view.setBackgroundDrawable(null);
            view.destroyDrawingCache();

            // An ImageView also loses its image drawable; otherwise a TextView loses its compound
            // drawables. A view is handled by at most one of these two branches.
            if (view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
                ((ImageView) view).setImageDrawable(null);
            } else if (view instanceof TextView) {
                ((TextView) view).setCompoundDrawables(null, null, null, null);
            }
        }
    }

    public void showMessage(String messge) {
        dialogManager.showToast(messge);
    }

    public void showWarning(String messge) {
        dialogManager.showLongToast(messge);
    }

    public void showDialog(String title, String message,
                           String negativeBtnText,
                           NegativeListener negativeListener,
                           String positiveBtnText,
                           PositiveListener positiveListener) {
        dialogManager.showDialog(title, message, negativeBtnText, negativeListener, positiveBtnText, positiveListener);
    }

    /**
     * Same as showDialog but passes the cancelable flag through; showDialogWithView additionally
     * passes a custom view.
     */
    public void showDialogWithFlag(String title, String message,
                                   String negativeBtnText,
                                   NegativeListener negativeListener,
                                   String positiveBtnText,
                                   PositiveListener positiveListener,
                                   boolean isDialogCancelable) {
        dialogManager.showDialog(title, message, negativeBtnText, negativeListener, positiveBtnText, positiveListener, isDialogCancelable);
    }

    public void dismissDialog() {
        dialogManager.dismissDialog();
    }

    public void showProgress(String message) {
        dialogManager.showProgress(message);
    }

    public void showDialogWithView(String title, String message,
                                   String negativeBtnText,
                                   NegativeListener negativeListener,
                                   String positiveBtnText,
                                   PositiveListener positiveListener,
                                   boolean isDialogCancelable,
                                   View view) {
        dialogManager.showDialog(title, message, negativeBtnText, negativeListener, positiveBtnText, positiveListener, isDialogCancelable, view);
    }

    public void releaseDialogs() {
        if (dialogManager != null) {
            dialogManager.showLoadingDialog();
        }
    }
}
