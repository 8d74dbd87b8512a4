/*
 * Builds a platform AlertDialog from values the builder collects. create copies the title,
 * message, content view, buttons, cancel behavior and background onto a new dialog, and show also
 * displays it. Button text colors are applied in an OnShowListener, because getButton has no
 * button to return until the dialog is shown. A content view taller than maxHeight is cut down to
 * that height by a layout listener.
 */
package com.qx.wuji.apps.res.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qx.wuji.apps.view.style.DialogStyle;

/** The runtime's alert dialog: a title, a message or a content view, and up to two buttons in given colors. */
public class CustomDialog extends AlertDialog {
    protected CustomDialog(Context context) {
        super(context);
    }

    /** A button of an alert dialog always closes it; a list in its content closes it itself. */
    public void setAutoDismiss(boolean autoDismiss) {
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnCancelListener cancelListener;
        /**
         * Null until a color setter runs; once set, the color is applied when the dialog is shown.
         */
        private Integer positiveColor;
        private Integer negativeColor;
        private boolean cancelable = true;
        /**
         * 0 keeps the platform dialog background.
         */
        private int backgroundRes;
        /**
         * 0 or less means the content view's height has no cap.
         */
        private int maxHeight;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setStyle(DialogStyle style) {
            return this;
        }

        public Builder setRoundedCorners(boolean rounded) {
            return this;
        }

        public Builder setShowDivider(boolean show) {
            return this;
        }

        public Builder setShowTitleDivider(boolean show) {
            return this;
        }

        public Builder setDividerHeight(int height) {
            return this;
        }

        /** Nothing to reset: a new builder holds the defaults. */
        public Builder applyDefaults() {
            return this;
        }

        public Builder setBackgroundRes(int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            // The string resource is resolved now, with the builder's context.
            return setNegativeButton(context.getString(textRes), listener);
        }

        /** The color given as "#rrggbb" text, else the color resource. */
        public Builder setPositiveTextColor(String color, int defaultColorRes) {
            positiveColor = parseColor(color, defaultColorRes);
            return this;
        }

        public Builder setNegativeTextColor(String color, int defaultColorRes) {
            negativeColor = parseColor(color, defaultColorRes);
            return this;
        }

        /**
         * Catching RuntimeException covers any parse failure. For example, "red" parses as a color
         * name, but "#12" falls back to the resource color.
         */
        private int parseColor(String color, int defaultColorRes) {
            try {
                return Color.parseColor(color);
            } catch (RuntimeException e) {
                return context.getResources().getColor(defaultColorRes);
            }
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // A null or empty title sets no title.
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            // Unlike the title, an empty message is still set; only a null one is skipped.
            if (message != null) {
                dialog.setMessage(message);
            }
            if (contentView != null) {
                if (maxHeight > 0) {
                    // The cap is copied to a final local so the listener keeps the value it had at
                    // create time.
                    final int cap = maxHeight;
                    // After each layout, a view taller than the cap has its layout height fixed to
                    // the cap, which brings another layout. With a cap of 600, a 900-pixel view
                    // becomes 600 tall, and the check then stops firing. A view with no layout
                    // params is left alone.
                    contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            ViewGroup.LayoutParams lp = v.getLayoutParams();
                            if (bottom - top > cap && lp != null) {
                                lp.height = cap;
                                v.setLayoutParams(lp);
                            }
                        }
                    });
                }
                dialog.setView(contentView);
            }
            // A button is added only when its text was set. Its listener may be null, in which
            // case a click just closes the dialog, as platform alert buttons do.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            // Cancelable is true unless setCancelable(false) was called.
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            if (backgroundRes != 0) {
                dialog.getWindow().setBackgroundDrawableResource(backgroundRes);
            }
            dialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    // getButton returns null for a button that was never added, and these checks
                    // skip that case.
                    if (positiveColor != null && dialog.getButton(BUTTON_POSITIVE) != null) {
                        dialog.getButton(BUTTON_POSITIVE).setTextColor(positiveColor);
                    }
                    if (negativeColor != null && dialog.getButton(BUTTON_NEGATIVE) != null) {
                        dialog.getButton(BUTTON_NEGATIVE).setTextColor(negativeColor);
                    }
                }
            });
            return dialog;
        }

        public CustomDialog show() {
            // Builds the dialog through create, so show gives a dialog set up the same way, only
            // already displayed.
            CustomDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
