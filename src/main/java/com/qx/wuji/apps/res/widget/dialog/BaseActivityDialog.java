/*
 * Shows a dialog as a full-window Activity, configured by an ActivityDialogBuilder that crosses
 * the Activity boundary through a static map rather than the Intent. ActivityDialogBuilder.show
 * posts to the main thread, registers itself under a key made from the Intent's hash code and
 * starts the Activity. onCreate then takes the builder out of the map, fills the views from it and
 * applies the fixed colours and backgrounds. Button clicks post a ResultEvent on AppEventBus, and
 * this Activity's subscription routes it back to builder.dispatchResult to call the matching
 * listener. onDestroy unsubscribes and clears the builder so the listeners and views it holds are
 * dropped.
 */
package com.qx.wuji.apps.res.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.wuji.ApplicationHolder;
import com.qx.wuji.apps.AppConfig;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.res.ui.WujiAppScrollView;
import com.qx.wuji.apps.util.ActivityUtils;
import com.qx.wuji.apps.util.RomUtils;
import com.qx.wuji.bus.AppEventBus;

import java.util.ArrayList;
import java.util.HashMap;

import rx.functions.Action1;

/**
 * 显示操作对话框
 */
public class BaseActivityDialog extends Activity implements DialogInterface {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Set once in onCreate from the pending map; null before then, after release, or if no builder
     * was registered for the Intent's key.
     */
    private ActivityDialogBuilder builder;

    // 主要UI
    private RelativeLayout rootLayout;

    private ImageView mIcon;
    private TextView titleView;
    private TextView messageView;
    private FrameLayout customContent;
    private LinearLayout buttonPanel;
    private TextView positiveButton;
    private TextView negativeButton;

    private TextView neutralButton;
    private WujiAppScrollView messageScrollView;

    // 线
    private View divider2;
    private View divider3;
    private View divider4;
    private LinearLayout messageContainer;
    /**
     * Button panel height in pixels; setMessage and setView reuse it when they re-anchor the panel
     * below the message or the custom view.
     */
    private int buttonsHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wuji_alert_dialog);

        Window win = getWindow();
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        String builderId = getIntent().getStringExtra(ActivityDialogBuilder.KEY_BUILDER_ID);
        // takeBuilder removes the entry, so each registered builder can open only one Activity; a
        // recreated Activity finds nothing under the same key and finishes.
        builder = ActivityDialogBuilder.takeBuilder(builderId);
        if (builder == null) {
            if (DEBUG) {
                Log.e("BaseActivityDialog", "The builder for dialog activity can NOT be null.");
            }
            finish();
            return;
        }

        // Both subscriptions are keyed on the builder, so release can drop them together with one
        // unsubscribe call.
        AppEventBus.subscribe(builder, ActivityDialogBuilder.ResultEvent.class, new Action1() {
            @Override
            public void call(Object event) {
                onResult((ActivityDialogBuilder.ResultEvent) event);
            }

            public void onResult(ActivityDialogBuilder.ResultEvent event) {
                // ResultEvents are posted to the whole bus, so only those whose dialog is this
                // instance are passed to this builder.
                if (event.dialog == BaseActivityDialog.this) {
                    builder.dispatchResult(event);
                }
            }
        });

        AppEventBus.subscribe(builder, ActivityDialogBuilder.DismissEvent.class, new Action1() {
            @Override
            public void call(Object event) {
                onDismissEvent((ActivityDialogBuilder.DismissEvent) event);
            }

            public void onDismissEvent(ActivityDialogBuilder.DismissEvent event) {
                // The tag is compared by reference, so a DismissEvent closes only the dialogs
                // whose builder holds the very same tag object.
                if (event.tag == builder.mTag) {
                    dismiss();
                }
            }
        });
        // Order matters: initViews must find the views before applyBuilder fills them, and show
        // runs last so its colours and backgrounds win over anything set earlier.
        initViews();
        applyBuilder();
        show();
    }

    @Override
    protected void onDestroy() {
        // Runs before the superclass teardown so the bus subscription and listener references are
        // released while the builder is still reachable.
        release();
        super.onDestroy();
    }

    @Override
    public void cancel() {
        if (builder != null) {
            DialogInterface.OnCancelListener listener = builder.cancelListener;
            if (listener != null) {
                listener.onCancel(this);
            }
        }
        finish();
    }

    @Override
    public void dismiss() {
        // The dismiss listener runs before finish, while this Activity is still the
        // DialogInterface passed to it.
        onDismiss();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back press counts as a dismiss, not a cancel: the dismiss listener fires, then the
        // default back handling finishes the Activity.
        onDismiss();
        super.onBackPressed();
    }

    protected void onDismiss() {
        if (builder != null) {
            DialogInterface.OnDismissListener listener = builder.dismissListener;
            if (listener != null) {
                listener.onDismiss(this);
            }
        }
    }

    /**
     * Hook for subclasses, called with BUTTON_POSITIVE or BUTTON_NEGATIVE before the result event
     * is posted or dismissed; empty here.
     */
    protected void onButtonClick(int button) {
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        messageContainer = (LinearLayout) findViewById(R.id.dialog_message_content);
        positiveButton = (TextView) findViewById(R.id.positive_button);
        negativeButton = (TextView) findViewById(R.id.negative_button);
        neutralButton = (TextView) findViewById(R.id.neutral_button);
        divider3 = findViewById(R.id.divider3);
        divider4 = findViewById(R.id.divider4);
        customContent = (FrameLayout) findViewById(R.id.dialog_custom_content);
        mIcon = (ImageView) findViewById(R.id.dialog_icon);
        rootLayout = (RelativeLayout) findViewById(R.id.wuji_alert_dialog);
        divider2 = findViewById(R.id.divider2);
        messageScrollView = (WujiAppScrollView) findViewById(R.id.message_scrollview);
        buttonPanel = (LinearLayout) findViewById(R.id.btn_panel);

        buttonsHeight = getResources().getDimensionPixelSize(R.dimen.wujiapps_dialog_btns_height);
        // messageHeight defaults to -1, so the scroll view keeps its layout height unless the
        // builder set a positive pixel value.
        if (builder.messageHeight > 0) {
            messageScrollView.getLayoutParams().height = builder.messageHeight;
        }

        // On EMUI and MIUI the message text gets horizontal padding from
        // wujiapps_dialog_text_padding; other ROMs keep the layout's padding.
        if (RomUtils.isEmui() || RomUtils.isMiui()) {
            int padding = messageView.getResources().getDimensionPixelSize(R.dimen.wujiapps_dialog_text_padding);
            messageView.setPadding(padding, 0, padding, 0);
        }
    }

    protected void applyBuilder() {
        if (builder != null) {
            // Local copy shadows the field, so the calls below keep one reference even if a setter
            // changes the field.
            ActivityDialogBuilder builder = this.builder;

            setTitle(builder.title);

            setIcon(builder.icon);
            // setMessage runs before setView, so when a custom view is present setView hides the
            // message and re-anchors the buttons below it.
            setMessage(builder.message);
            setView(builder.customView);
            setPositiveButtonEnabled(builder.positiveEnabled);

            setPositiveButtonTextColor(builder.positiveTextColor);
            setPositiveButton(builder.positiveText);
            setNegativeButton(builder.negativeText);

            setButtonsHidden(builder.buttonsHidden);
        }
    }

    /**
     * Counts visible buttons and returns one only when exactly one is visible; with positive
     * visible and both others gone it returns positive, with two visible it returns null.
     */
    public TextView getSingleVisibleButton() {
        TextView singleButton = null;
        int count = 0;
        if (positiveButton != null && positiveButton.getVisibility() == View.VISIBLE) {
            singleButton = positiveButton;
            count++;
        }
        if (negativeButton != null && negativeButton.getVisibility() == View.VISIBLE) {
            singleButton = negativeButton;
            count++;
        }
        if (neutralButton != null && neutralButton.getVisibility() == View.VISIBLE) {
            singleButton = neutralButton;
            count++;
        }
        return count == 1 ? singleButton : null;
    }

    protected void show() {
        Resources res = getResources();
        int titleColor = res.getColor(R.color.wujiapps_dialog_title_text_color);
        int messageColor = res.getColor(R.color.wujiapps_box_dialog_message_text_color);
        int grayColor = res.getColor(R.color.wujiapps_dialog_gray);

        // Overrides the layout's look with the light colour set on every show; the button
        // backgrounds pick left, right or plain selectors by position.
        rootLayout.setBackground(res.getDrawable(R.drawable.wujiapps_dialog_bg_white));
        titleView.setTextColor(titleColor);
        messageView.setTextColor(messageColor);
        positiveButton.setTextColor(titleColor);
        negativeButton.setTextColor(titleColor);
        neutralButton.setTextColor(titleColor);

        divider2.setBackgroundColor(grayColor);
        divider3.setBackgroundColor(grayColor);
        divider4.setBackgroundColor(grayColor);

        positiveButton.setBackground(res.getDrawable(R.drawable.wujiapp_alertdialog_button_day_bg_right_selector));
        negativeButton.setBackground(res.getDrawable(R.drawable.wujiapp_alertdialog_button_day_bg_left_selector));
        neutralButton.setBackground(res.getDrawable(R.drawable.wujiapp_alertdialog_button_day_bg_selector));

        TextView singleButton = getSingleVisibleButton();
        // A lone button gets the selector rounded on all corners instead of its left or right
        // half.
        if (singleButton != null) {
            singleButton.setBackground(res.getDrawable(R.drawable.wujiapp_alertdialog_button_day_bg_all_selector));
        }
    }

    protected void setTitle(String title) {
        titleView.setText(title);
    }

    protected void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        // A null icon removes the image from layout entirely (GONE), not just hiding it.
        mIcon.setVisibility(icon != null ? View.VISIBLE : View.GONE);
    }

    protected void setMessage(CharSequence message) {
        messageView.setText(message);
        // An empty or null message collapses the whole message container; the button panel is
        // still re-anchored below it with the fixed buttons height.
        messageContainer.setVisibility(!TextUtils.isEmpty(message) ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonsHeight);
        params.addRule(RelativeLayout.BELOW, R.id.dialog_message_content);
        buttonPanel.setLayoutParams(params);
    }

    protected void setView(View view) {
        if (customContent != null) {
            // Always empties the container first, so passing null only removes a previous custom
            // view; release relies on this.
            customContent.removeAllViews();
            if (view != null) {
                customContent.addView(view);
                messageContainer.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonsHeight);
                // Anchors the buttons below dialog_customPanel instead of the message content,
                // replacing the layout params set by setMessage.
                params.addRule(RelativeLayout.BELOW, R.id.dialog_customPanel);
                buttonPanel.setLayoutParams(params);
            }
        }
    }

    protected void setPositiveButtonEnabled(boolean enable) {
        positiveButton.setEnabled(enable);
    }

    protected void setPositiveButtonTextColor(int color) {
        positiveButton.setTextColor(color);
    }

    protected void setPositiveButton(String text) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the result before dismissing, so listeners see it while the Activity is
                // still open.
                onButtonClick(BUTTON_POSITIVE);
                AppEventBus.post(new ActivityDialogBuilder.ResultEvent(BaseActivityDialog.this, BUTTON_POSITIVE));
                dismiss();
            }
        });
        // divider3 separates positive and negative, so it is shown only when both are visible;
        // each setter checks the other button's current state, and the later call of the pair
        // settles it.
        if (TextUtils.isEmpty(text)) {
            positiveButton.setVisibility(View.GONE);
            if (negativeButton.getVisibility() == View.VISIBLE) {
                divider3.setVisibility(View.GONE);
            }
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            if (negativeButton.getVisibility() == View.VISIBLE) {
                divider3.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setNegativeButton(String text) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(BUTTON_NEGATIVE);
                // Here dismiss comes before the result event, unlike the positive button; the
                // dismiss listener therefore runs before the negative click listener.
                dismiss();
                AppEventBus.post(new ActivityDialogBuilder.ResultEvent(BaseActivityDialog.this, BUTTON_NEGATIVE));
            }
        });
        if (TextUtils.isEmpty(text)) {
            negativeButton.setVisibility(View.GONE);
            if (positiveButton.getVisibility() == View.VISIBLE) {
                divider3.setVisibility(View.GONE);
            }
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            if (positiveButton.getVisibility() == View.VISIBLE) {
                divider3.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setButtonsHidden(boolean hide) {
        // Only hides; passing false leaves the panel and divider as the layout and earlier calls
        // left them.
        if (hide) {
            buttonPanel.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }
    }

    private void release() {
        if (builder != null) {
            // Unsubscribe so the event bus no longer keeps a reference to the builder.
            AppEventBus.unsubscribe(builder);

            // Clears the builder's listeners, custom view and icon and removes its tag from
            // activeTags, so nothing it references outlives this Activity.
            builder.release();
            builder = null;
        }
        setView(null);
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    /**
     * Collects the dialog's content and listeners in an application-context object that survives
     * the Activity start; show hands it over through pendingBuilders.
     */
    public static class ActivityDialogBuilder {
        private static final String KEY_BUILDER_FROM = "BOX_ACTIVITY_DIALOG_FROM";
        private static final String KEY_BUILDER_ID = "BOX_ACTIVITY_DIALOG_FOR_BUILDER";

        /**
         * String resource ids for the default cancel and OK labels.
         */
        public static final int NEGATIVE_TITLE = R.string.wujiapps_dialog_negative_title_cancel;
        public static final int POSITIVE_TITLE = R.string.wujiapps_dialog_positive_title_ok;

        /**
         * Builders waiting for their Activity, keyed by the Intent hash string; register adds,
         * takeBuilder removes, both under the map's monitor.
         */
        private static HashMap<String, ActivityDialogBuilder> pendingBuilders = new HashMap<>();
        /**
         * Raw list of tags; release removes this builder's tag by equality.
         */
        private static ArrayList activeTags = new ArrayList<>();

        private String title;
        private CharSequence message;

        private Drawable icon;

        private String positiveText;
        private String negativeText;

        /**
         * Positive button starts enabled; applyBuilder passes this to setPositiveButtonEnabled.
         */
        private boolean positiveEnabled = true;
        private int positiveTextColor;

        private View customView;

        private DialogInterface.OnCancelListener cancelListener;
        private OnDismissListener dismissListener;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        private String from;

        private boolean buttonsHidden;

        /**
         * Identity tag matched by reference against DismissEvent.tag.
         */
        private Object mTag;
        private Bundle extras;

        /**
         * Scroll view height in pixels; any value not above zero keeps the layout height.
         */
        private int messageHeight = -1;

        /**
         * Application context, used only to resolve string resources in setTitleRes and
         * setButtonRes.
         */
        private Context mContext = ApplicationHolder.getContext();
        private Class<? extends Activity> activityClass;

        public ActivityDialogBuilder() {
            // Defaults the target to BaseActivityDialog.
            this(BaseActivityDialog.class);
        }

        public ActivityDialogBuilder(Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
        }

        public ActivityDialogBuilder setTitleRes(int id) {
            String title = mContext.getString(id);
            return setTitle(title);
        }

        public ActivityDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ActivityDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ActivityDialogBuilder setButtonRes(int id, DialogInterface.OnClickListener listener) {
            String text = mContext.getString(id);
            return setButton(text, listener);
        }

        /**
         * Sets the positive button: its text and the listener dispatchResult calls for
         * BUTTON_POSITIVE.
         */
        public ActivityDialogBuilder setButton(String buttonText, DialogInterface.OnClickListener onClickListener) {
            this.positiveText = buttonText;
            this.positiveListener = onClickListener;
            return this;
        }

        public ActivityDialogBuilder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        void release() {
            activeTags.remove(mTag);

            positiveListener = null;
            negativeListener = null;
            cancelListener = null;
            dismissListener = null;
            customView = null;
            icon = null;
        }

        public void show() {
            show(false);
        }

        public void show(final boolean nightMode) {
            // Posting to the main looper lets show be called from any thread; the register and
            // start below always run on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Context appContext = ApplicationHolder.getContext();
                    // Falls back to BaseActivityDialog if the class field was set to null.
                    if (activityClass == null) {
                        activityClass = BaseActivityDialog.class;
                    }
                    Intent intent = new Intent(appContext, activityClass);
                    intent.putExtra("BOX_ACTIVITY_DIALOG_NIGHT_MODE", nightMode);
                    // The key comes from this Intent's hash code, so two shows of one builder
                    // register under different keys.
                    String key = String.valueOf(intent.hashCode());
                    intent.putExtra(KEY_BUILDER_ID, key);
                    if (!TextUtils.isEmpty(from)) {
                        intent.putExtra(KEY_BUILDER_FROM, from);
                    }

                    if (extras != null) {
                        // Extras are merged after the builder key and the source extra are put.
                        intent.putExtras(extras);
                    }

                    register(key, ActivityDialogBuilder.this);
                    // NEW_TASK is needed because the Activity is started from the application
                    // context, not from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityUtils.startActivitySafely(appContext, intent);
                }
            });
        }

        static ActivityDialogBuilder takeBuilder(String key) {
            ActivityDialogBuilder builder = null;
            // Empty or null keys return null without touching the map.
            if (!TextUtils.isEmpty(key)) {
                synchronized (pendingBuilders) {
                    builder = pendingBuilders.remove(key);
                }
            }
            return builder;
        }

        static void register(String key, ActivityDialogBuilder builder) {
            // Empty keys and null builders are ignored, so nothing is registered for them.
            if (!TextUtils.isEmpty(key) && builder != null) {
                synchronized (pendingBuilders) {
                    pendingBuilders.put(key, builder);
                }
            }
        }

        public void dispatchResult(ResultEvent event) {
            if (event != null) {
                DialogInterface.OnClickListener listener = null;
                // Only BUTTON_NEGATIVE and BUTTON_POSITIVE map to listeners; any other value, such
                // as BUTTON_NEUTRAL, is dropped silently.
                switch (event.which) {
                    case BUTTON_NEGATIVE:
                        listener = negativeListener;
                        break;
                    case BUTTON_POSITIVE:
                        listener = positiveListener;
                        break;
                    default:
                        break;
                }

                if (listener != null) {
                    // The listener gets the Activity that posted the event as its DialogInterface.
                    listener.onClick(event.dialog, event.which);
                }
            }
        }

        /**
         * Bus message for a button press: the posting dialog and which button, as a
         * DialogInterface BUTTON_* constant.
         */
        static class ResultEvent {
            private DialogInterface dialog;
            private int which;

            public ResultEvent(DialogInterface dialog, int which) {
                this.dialog = dialog;
                this.which = which;
            }
        }
        /**
         * Bus message asking every dialog whose builder tag is this same object to dismiss itself.
         */
        static class DismissEvent {
            private Object tag;
        }
    }
}
