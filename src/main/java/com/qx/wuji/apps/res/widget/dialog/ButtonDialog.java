/*
 * Dialog body made of optional subclass content above a button row built from ButtonItem entries.
 * ButtonDialogBuilder gathers items and create passes them to the dialog. onCreate inflates the
 * body, asks createContentView for content, renders the buttons and installs the result as the
 * body component through getViewHelper. The button list is read only during onCreate, so items
 * must be set before the dialog is first shown. Each button dismisses the dialog before calling
 * its item's callback.
 */
package com.qx.wuji.apps.res.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qx.wuji.apps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框主干
 */
public class ButtonDialog extends BaseDialog {

    private List<ButtonItem> items = new ArrayList<ButtonItem>();
    /**
     * Button count above which buttons are stacked vertically; with the value 2, three items stack
     * and two sit side by side.
     */
    private int stackThreshold = 2; //堆叠阈值
    /**
     * Set in initViews; createButtonView and createDividerView rely on it, so they work only after
     * onCreate.
     */
    protected Context mContext;
    private FrameLayout contentView;
    private ViewGroup dialogView;
    private FrameLayout buttonContainer;
    private View divider;

    protected ButtonDialog(Context context) {
        super(context, R.style.NoTitleDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        getViewHelper().setBodyComponent(dialogView);
    }

    private void initViews() {
        mContext = getContext();
        // Inflated against the helper's body container for layout params but not attached;
        // setBodyComponent in onCreate attaches it.
        dialogView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.wujiapps_view_hv_dialog, getViewHelper().getBodyViewContainer(), false);
        contentView = (FrameLayout) dialogView.findViewById(R.id.hv_content);
        divider = dialogView.findViewById(R.id.hv_divider);
        buttonContainer = (FrameLayout) dialogView.findViewById(R.id.hv_btn_content);
        ViewGroup contentLayout = contentView;
        View content = createContentView(contentLayout);
        if (content != null) {
            contentView.addView(content);
        }
        updateDividerColor();
        renderButtons(items);
    }

    private void updateDividerColor() {
        Context context = getContext();
        divider.setBackgroundColor(context.getResources().getColor(R.color.wujiapps_dialog_gray));
    }

    /**
     * Subclass hook for content above the buttons; returning null, as here, leaves the content
     * frame empty.
     */
    protected View createContentView(ViewGroup parent) {
        return null;
    }

    /**
     * Copies into the dialog's own list after clearing it; null gives an empty list and no
     * buttons.
     */
    private void setItems(List<ButtonItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Builds a new row each call and replaces whatever the container held; n items produce n-1
     * dividers between them.
     */
    private void renderButtons(List<ButtonItem> items) {
        if (items != null) {
            LinearLayout buttonContainer1 = new LinearLayout(mContext);
            buttonContainer1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (items.size() > stackThreshold) {
                buttonContainer1.setOrientation(LinearLayout.VERTICAL);
            } else {
                buttonContainer1.setOrientation(LinearLayout.HORIZONTAL);
            }
            for (int i = 0; i < items.size(); i++) {
                buttonContainer1.addView(createButtonView(items.get(i), buttonContainer1));
                if (i < items.size() - 1) {
                    if (items.size() > stackThreshold) {
                        // The arguments 1 and 0 equal LinearLayout.VERTICAL and HORIZONTAL, which
                        // createDividerView compares against.
                        buttonContainer1.addView(createDividerView(1));
                    } else {
                        buttonContainer1.addView(createDividerView(0));
                    }
                }
            }
            buttonContainer.removeAllViews();
            buttonContainer.addView(buttonContainer1);
        }
    }

    private LinearLayout createButtonView(ButtonItem item, LinearLayout buttonContainer1) {
        final View buttonView = LayoutInflater.from(mContext).inflate(R.layout.wujiapps_item_hv_dialog, buttonContainer1, false);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.wujiapp_alertdialog_button_day_bg_all_selector);
        buttonView.setBackground(drawable);
        ButtonViewHolder holder = new ButtonViewHolder(buttonView, this);
        holder.bind(item);
        // The cast requires the item layout's root to be a LinearLayout; ButtonViewHolder makes
        // the same assumption.
        return (LinearLayout) buttonView;
    }

    private View createDividerView(int orientation) {
        final View view = new View(mContext);
        view.setBackgroundColor(contentView.getResources().getColor(R.color.wujiapps_dialog_gray));
        // A vertical stack gets a full-width divider 1 pixel tall; a horizontal row gets a
        // full-height divider 1 pixel wide.
        if (orientation == LinearLayout.VERTICAL) {
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        } else {
            view.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    public interface ButtonClickListener {
        void onClick(View view);
    }
    public static class ButtonItem {
        public CharSequence mText;
        public CharSequence mSubText;
        /**
         * Colours are resource ids; the default -1 and any value not above zero leave the layout's
         * colour.
         */
        public int textColor = -1;
        public int subTextColor = -1;
        public ButtonClickListener callback;

        /**
         * Sub-text and its colour are left unset; they are public fields to assign after
         * construction.
         */
        public ButtonItem(CharSequence text, int color, ButtonClickListener callback) {
            mText = text;
            textColor = color;
            this.callback = callback;
        }
    }

    public static class ButtonDialogBuilder extends BaseDialog.Builder {
        private List<ButtonItem> list = new ArrayList<ButtonItem>();

        public ButtonDialogBuilder(Context context) {
            super(context);
            // Turns off the base builder's own buttons and title, since this dialog draws its own
            // button row.
            showButtons(false);
            showTitle(false);
        }

        @Override
        protected BaseDialog onCreateDialog(Context context) {
            return new ButtonDialog(context);
        }

        public ButtonDialogBuilder addItem(ButtonItem item) {
            if (item != null) {
                list.add(item);
            }
            return this;
        }

        @Override
        public BaseDialog create() {
            ButtonDialog dialog = (ButtonDialog) super.create();
            // Items reach the dialog here, before it is shown, which onCreate needs.
            dialog.setItems(list);
            return dialog;
        }
    }
    /**
     * Inner class so it can reach the dialog's contentView for resources; a null view leaves every
     * field null.
     */
    public class ButtonViewHolder {
        TextView titleView;
        TextView subTitleView;
        LinearLayout buttonView;
        ButtonDialog dialog;

        public ButtonViewHolder(View view, ButtonDialog dialog) {
            if (view != null) {
                titleView = (TextView) view.findViewById(R.id.hv_btn_text);
                subTitleView = (TextView) view.findViewById(R.id.hv_btn_subtext);
                buttonView = (LinearLayout) view;
                this.dialog = dialog;
            }
        }

        public void bind(final ButtonItem item) {
            if (item != null) {
                titleView.setText(item.mText);
                if (item.textColor > 0) {
                    // textColor is passed to getColor as a colour resource id.
                    titleView.setTextColor(contentView.getResources().getColor(item.textColor));
                }
                if (!TextUtils.isEmpty(item.mSubText)) {
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(item.mSubText);
                } else {
                    // A missing sub-text hides its view so the title sits alone in the button.
                    subTitleView.setVisibility(View.GONE);
                }
                if (item.subTextColor > 0) {
                    subTitleView.setTextColor(contentView.getResources().getColor(item.subTextColor));
                }
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // Dismiss runs before the callback, so the callback always sees a closing
                        // dialog.
                        dialog.dismiss();
                        if (item.callback != null) {
                            item.callback.onClick(v);
                        }
                    }
                });
            }
        }
    }
}
