/*
 * Builds a Dialog's content in code from values gathered by DialogBuilder: an optional title, an
 * optional message and up to two buttons at the end of a row, negative before positive. The
 * builder's setters only store values. create, and show, which just calls it, builds the views,
 * applies cancelable and the dismiss listener, and shows the dialog at once. Each button dismisses
 * the dialog before calling its listener.
 */
package com.qx.wuji.ad.cds.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The rewarded video's "close early?" question: a title, a message and two buttons, built in code. */
public class RewardDialog extends Dialog {
    /**
     * Private, so dialogs are made only through DialogBuilder.
     */
    private RewardDialog(Context context) {
        super(context);
    }

    public static class DialogBuilder {
        private final Context context;
        private boolean cancelable = true;
        private String title;
        /**
         * The message and both button texts are string resource ids; 0 means the part is left out.
         */
        private int message;
        private int negativeText;
        private int positiveText;
        /**
         * A color resource id, not a color value; 0 keeps the button's default text color.
         */
        private int positiveColor;
        private DialogInterface.OnClickListener negative;
        private DialogInterface.OnClickListener positive;
        private DialogInterface.OnDismissListener dismissListener;
        /**
         * Extra padding in pixels, added to the base of 32 on each side, stored as left, top,
         * right, bottom.
         */
        private final int[] margins = new int[4];

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(int message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negative = listener;
            return this;
        }

        public DialogBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positive = listener;
            return this;
        }

        public DialogBuilder setPositiveButtonColor(int colorRes) {
            positiveColor = colorRes;
            return this;
        }

        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public DialogBuilder setMargins(int left, int top, int right, int bottom) {
            margins[0] = left;
            margins[1] = top;
            margins[2] = right;
            margins[3] = bottom;
            return this;
        }

        public RewardDialog show() {
            // Builds and shows a new dialog like create does, so calling either method twice opens
            // two dialogs.
            return create();
        }

        /** Builds the dialog and shows it. */
        public RewardDialog create() {
            final RewardDialog dialog = new RewardDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // Base padding of 32 px plus the margins: setMargins(0, 16, 0, 0) gives a top padding
            // of 48.
            root.setPadding(32 + margins[0], 32 + margins[1], 32 + margins[2], 32 + margins[3]);
            // The title is a plain string and is added when non-null; the message below is a
            // resource id and is added when non-zero.
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                root.addView(titleView);
            }
            if (message != 0) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                root.addView(messageView);
            }
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            // The negative button is added first, so in a left-to-right layout it sits left of the
            // positive one, and Gravity.END pushes both to the right.
            addButton(dialog, buttons, negativeText, 0, negative, DialogInterface.BUTTON_NEGATIVE);
            addButton(dialog, buttons, positiveText, positiveColor, positive, DialogInterface.BUTTON_POSITIVE);
            root.addView(buttons);
            // Full width, with the height fitted to the content.
            dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(dismissListener);
            // The dialog is shown here, so the caller receives a dialog that is already visible.
            dialog.show();
            return dialog;
        }

        private void addButton(final RewardDialog dialog, LinearLayout buttons, int text, int colorRes,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A button with no text resource is skipped. If neither button is set, only a cancel,
            // when allowed, closes the dialog.
            if (text == 0) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            if (colorRes != 0) {
                // Resources.getColor looks up a resource id, so the field must hold an id such as
                // an R.color entry, not an ARGB value.
                button.setTextColor(context.getResources().getColor(colorRes));
            }
            button.setOnClickListener(v -> {
                // Dismiss runs before the listener, so the listener sees a dialog that is already
                // dismissed; the which argument tells it BUTTON_NEGATIVE or BUTTON_POSITIVE.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            });
            buttons.addView(button);
        }
    }
}
