/*
 * Shows an alert, an action sheet or a year-month-day picker as an overlay added into the host
 * activity's content view, not as a separate window. The date constructor builds the year, month
 * and day label lists and inflates the picker into a container anchored at the bottom. It then
 * loads the slide and background animations for that gravity. show() attaches the overlay and
 * starts the in-animations; dismiss() plays the out-animations and removes the overlay afterwards.
 * Changing the year or month wheel calls back into onItemSelected, which trims or extends the
 * shared day list to that month's length, and submit joins the selected labels into one string for
 * the date listener.
 */
package com.velvilor.wallet.framework.widget.datepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class SPAlertView implements LoopSelectListener {

    /**
     * Style decides what initContainer inflates: ActionSheet and Alert each get their own layout
     * there. Date matches no case, so setupContent inflates the picker separately.
     */
    public static enum Style {ActionSheet, Alert, Date}

    /**
     * One mutable params object is reused for the content container. initContainer and
     * setupContent overwrite its gravity and margins before applying it.
     */
    private final FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    private String title;
    private String msg;
    private AlertItemListener itemClickListener;
    /**
     * Button labels in display order; each label's index is the position reported to
     * AlertItemListener.
     */
    private ArrayList<String> buttons = new ArrayList<>();//just name s for items
    private String cancelText;
    private List<String> destructiveButtons;

    private Context context;
    private Style style = Style.Alert;

    private ViewGroup rootView;//root view
    private ViewGroup contentContainer;//view container
    private ViewGroup decorView; //activity root view
    private ViewGroup headerContainer;//the view contains title and message

    /**
     * Set by the chosen layout. getInAnimation and getOutAnimation read it, so it must be final
     * before init() loads the animations.
     */
    private int gravity = Gravity.CENTER;
    private Animation outAnimation;
    private Animation inAnimation;
    private Animation bgOutAnimation;
    private Animation bgInAnimation;
    //callback
    private DismissListener dismissListener;
    /**
     * True while the out-animation runs, so a repeated dismiss() does not restart it. It is
     * cleared once the overlay has been removed.
     */
    private boolean dismissing;

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
            return false;
        }
    };
    private SPLoopView monthView;
    private SPLoopView yearView;
    private SPLoopView dayView;

    private OnDateSelectListener dateCallback;
    /**
     * The same list object is passed to dayView.setItems and is edited in place by adjustDayCount.
     */
    private ArrayList<String> dayItems;

    /**
     * Bound only to the year and month wheels. The trailing unit character is cut off before
     * parsing, e.g. "2月" becomes "2".
     */
    @Override
    public void onItemSelected(SPLoopView spLoopView) {
        String year = yearView.getItems().get(yearView.getSelectedItem());
        year = year.substring(0, year.length() - 1);
        String month = monthView.getItems().get(monthView.getSelectedItem());
        month = month.substring(0, month.length() - 1);

        adjustDayCount(Integer.parseInt(year), Integer.parseInt(month));
        // Puts the day wheel on the last entry of the list it now holds, then passes the adjusted
        // list back in so the wheel shows the new length.
        dayView.setInitPosition(dayView.getItems().size() - 1);
        dayView.setItems(dayItems);

    }


    /**
     * Grows or shrinks dayItems from its current length to the month's length and returns that
     * length. February trace: a 31-entry list in a non-leap year loses three tail entries and ends
     * at 28; a 28-entry list in a leap year skips the loop and gains "29日".
     */
    private int adjustDayCount(int year, int month) {
        int days = 31;
        int dayCount = dayItems.size();
        boolean isLeapYear = false;
        //闰年仅按年份能否被4整除判断
        switch (year % 4) {
            case 0:
                isLeapYear = true;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                // 31-day months only append, from the current count up to 31; for example, a count
                // of 28 adds 29日, 30日 and 31日.
                for (int i = dayCount; i < 31; i++) {
                    dayItems.add((i + 1) + "日");
                }
                break;
            case 2:
                //闰年有29天
                days = isLeapYear ? 29 : 28;
                // Drops entries from the tail until the count reaches days. For example, 30
                // entries in a leap year lose one and end at 29.
                for (int i = days; i < dayCount; i++) {
                    dayItems.remove(dayItems.size() - 1);
                }
                // Only a 28-entry list needs a 29th label in a leap year; a longer list was
                // already cut down to 29 by the loop above.
                if (dayCount == 28 && isLeapYear) {
                    dayItems.add("29日");
                }
                break;
            default:
                // 30-day months pad a short list up to 30 entries; a 31-entry list skips the loop
                // and then loses only its last label.
                for (int i = dayCount; i < 30; i++) {
                    dayItems.add((i + 1) + "日");
                }
                if (dayCount == 31) {
                    dayItems.remove(dayCount - 1);
                }
                days = 30;
                break;

        }
        return days;
    }


    /**
     * Builds the whole date picker inside the constructor. The context must be an Activity,
     * because initContainer casts it to reach the window's content view. initDates sets bottom
     * gravity before init() loads the animations that depend on it.
     */
    public SPAlertView(String mTitle, Context mContext, int startYear, int endYear,
                       OnDateSelectListener dateCallback) {
        title = mTitle;
        context = mContext;
        this.dateCallback = dateCallback;
        style = Style.Date;
        initDates(startYear, endYear);
        init();
        onInitialized();

    }

    private void initDates(int startYear, int endYear) {
        ArrayList<String> yearItems = new ArrayList<>();
        ArrayList<String> monthItems = new ArrayList<>();
        dayItems = new ArrayList<>();
        // endYear is included, so the range 2000 to 2002 yields three labels; if endYear is below
        // startYear the list is empty.
        for (int i = startYear; i < endYear + 1; i++) {
            yearItems.add(i + "年");
        }
        for (int i = 1; i < 13; i++) {
            monthItems.add(i + "月");
        }
        // The day list starts with all 31 labels; onItemSelected shortens it once the year or
        // month changes.
        for (int i = 1; i < 32; i++) {
            dayItems.add(i + "日");
        }
        setupContent(yearItems, monthItems, dayItems);
        bindLoopListeners();

    }

    /**
     * Only the year and month change the number of days, so the day wheel gets no listener.
     */
    private void bindLoopListeners() {
        yearView.setListener(this);
        monthView.setListener(this);
    }

    private void setupContent(List<String> yearItems, List<String> monthItems, List<String> dayItems) {
        initContainer();
        // Bottom gravity is applied here because Style.Date matches no case in initContainer's
        // switch, which leaves contentParams unchanged for this style.
        contentParams.gravity = Gravity.BOTTOM;
        contentContainer.setLayoutParams(contentParams);
        gravity = Gravity.BOTTOM;

        inflateDatePicker(LayoutInflater.from(context), yearItems, monthItems, dayItems, title);

    }

    private void inflateDatePicker(LayoutInflater inflater, List<String> yearItems,
                                   final List<String> monthItems,
                                   final List<String> dayItems, String title) {
        // Inflating with contentContainer as the parent attaches the picker layout to it and
        // returns contentContainer, so the lookups below search inside the container.
        ViewGroup root = (ViewGroup) inflater.inflate(com.velvilor.wallet.R.layout.wifipay_alertview_data, contentContainer);
        yearView = (SPLoopView) root.findViewById(com.velvilor.wallet.R.id.year);
        monthView = (SPLoopView) root.findViewById(com.velvilor.wallet.R.id.month);
        TextView tvTitle = (TextView) root.findViewById(com.velvilor.wallet.R.id.tvTitle);
        View btnSubmit = root.findViewById(com.velvilor.wallet.R.id.btnSubmit);
        // Submit dismisses first, then joins the selected year, month and day labels into one
        // string such as "…年3月15日". A column whose list was null is left out of the string.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                dismiss();
                String date = yearView.getItems().get(yearView.getSelectedItem());
                if (monthItems != null) {
                    date = date + monthView.getItems().get(monthView.getSelectedItem());
                }
                if (dayItems != null) {
                    date = date + dayView.getItems().get(dayView.getSelectedItem());
                }
                dateCallback.onDateSelected(date);
            }
        });
        View bntCancel = root.findViewById(com.velvilor.wallet.R.id.btnCancel);
        bntCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                dismiss();
            }
        });
        tvTitle.setText(title);
        dayView = (SPLoopView) root.findViewById(com.velvilor.wallet.R.id.day);
        yearView.setItems(yearItems);
        // The year wheel opens on its fifth entry (index 4).
        yearView.setInitPosition(4);
        // A null list hides that column, and the submit handler then skips it too.
        if (monthItems == null) {
            monthView.setVisibility(View.GONE);
        } else {
            monthView.setItems(monthItems);
        }
        if (dayItems == null) {
            dayView.setVisibility(View.GONE);
        } else {
            dayView.setItems(dayItems);
        }
    }

    /**
     * Inflates the overlay root without attaching it (attachToRoot is false) and sizes it to fill
     * the content view. decorView holds the android.R.id.content container, not the window decor
     * itself.
     */
    protected void initContainer() {
        LayoutInflater inflater = LayoutInflater.from(context);

        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        rootView = (ViewGroup) inflater.inflate(com.velvilor.wallet.R.layout.wifipay_layout_alertview, decorView, false);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentContainer = (ViewGroup) rootView.findViewById(com.velvilor.wallet.R.id.content_container);
        // Consumes every touch on the content panel, so touches on it never reach the overlay
        // behind it.
        contentContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        switch (style) {
            case ActionSheet:
                contentParams.gravity = Gravity.BOTTOM;
                int padding = context.getResources().getDimensionPixelSize(com.velvilor.wallet.R.dimen.wifipay_padding_10);
                // Action sheets sit at the bottom with equal left, right and bottom margins;
                // alerts are centered with only side margins.
                contentParams.setMargins(padding, 0, padding, padding);
                contentContainer.setLayoutParams(contentParams);
                gravity = Gravity.BOTTOM;
                inflateActionSheet(inflater);
                break;
            case Alert:
                contentParams.gravity = Gravity.CENTER;
                int squareMargin = context.getResources().getDimensionPixelSize(com.velvilor.wallet.R.dimen.wifipay_padding_40);
                contentParams.setMargins(squareMargin, 0, squareMargin, 0);
                contentContainer.setLayoutParams(contentParams);
                gravity = Gravity.CENTER;
                inflateAlert(inflater);
                break;
        }

    }


    /**
     * A null title or message hides its TextView instead of showing empty text.
     */
    protected void initHeader(ViewGroup root) {
        headerContainer = (ViewGroup) root.findViewById(com.velvilor.wallet.R.id.loAlertHeader);
        TextView tvTitle = (TextView) root.findViewById(com.velvilor.wallet.R.id.tvAlertTitle);
        TextView tvMessage = (TextView) root.findViewById(com.velvilor.wallet.R.id.tvAlertMsg);
        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (msg != null) {
            tvMessage.setText(msg);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the vertical button list used by action sheets and by alerts with more than two
     * buttons. In Alert style, cancelText becomes a footer row that reports -1. Action sheets show
     * their cancel text in a separate view instead.
     */
    protected void initButtonList() {
        ListView awesomeListView = (ListView) contentContainer.findViewById(com.velvilor.wallet.R.id.alertButtonListView);

        if (cancelText != null && style == Style.Alert) {
            View cancelView = LayoutInflater.from(context).inflate(
                    com.velvilor.wallet.R.layout.wifipay_item_alertbutton, null);
            TextView textView = (TextView) cancelView.findViewById(com.velvilor.wallet.R.id.tvAlert);
            textView.setText(cancelText);
            textView.setClickable(true);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextColor(context.getResources().getColor(com.velvilor.wallet.R.color.wifipay_textColor_alert_button_cancel));
            textView.setBackgroundResource(com.velvilor.wallet.R.drawable.wifipay_bg_alertbutton_bottom);
            textView.setOnClickListener(new ButtonClickListener(-1));
            awesomeListView.addFooterView(cancelView);
        }
        awesomeListView.setAdapter(new AlertButtonAdapter(buttons, destructiveButtons));
        awesomeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AutoTrackHelper.trackItemClick(adapterView, view, i);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(SPAlertView.this, i);
                }
                dismiss();
            }
        });
    }

    protected void inflateActionSheet(LayoutInflater inflater) {
        ViewGroup root = (ViewGroup) inflater.inflate(com.velvilor.wallet.R.layout.wifipay_layout_alertview_actionsheet, contentContainer);

        initHeader(root);
        initButtonList();

        TextView tvAlertCancel = (TextView) contentContainer.findViewById(com.velvilor.wallet.R.id.tvAlertCancel);
        // The cancel view appears only when cancelText is set, but its listener reporting -1 is
        // attached either way.
        if (cancelText != null) {
            tvAlertCancel.setVisibility(View.VISIBLE);
            tvAlertCancel.setText(cancelText);
        }
        tvAlertCancel.setOnClickListener(new ButtonClickListener(-1));

    }

    protected void inflateAlert(LayoutInflater inflater) {
        ViewGroup root = (ViewGroup) inflater.inflate(com.velvilor.wallet.R.layout.wifipay_layout_alertview_alert, contentContainer);
        initHeader(root);
        // Up to two buttons go side by side from the horizontal stub, with thin dividers between
        // them; three or more use the vertical list.
        if (buttons.size() <= 2) {
            ((ViewStub) contentContainer.findViewById(com.velvilor.wallet.R.id.viewStubHorizontal)).inflate();

            LinearLayout footer = (LinearLayout) contentContainer.findViewById(com.velvilor.wallet.R.id.loAlertButtons);

            // Counter for the position each horizontal button reports. An entry matching
            // cancelText steps it back before the post-increment. For example, with the list
            // [cancel, OK], cancel is registered with -1 and OK with 0.
            int cancelPos = 0;
            for (int i = 0; i < buttons.size(); i++) {
                //add divider
                if (i != 0) {
                    View divider = new View(context);
                    divider.setBackgroundColor(context.getResources().getColor(com.velvilor.wallet.R.color.wifipay_bgColor_divier));
                    int dividerWidth = (int) context.getResources().getDimension(com.velvilor.wallet.R.dimen.wifipay_xxh_space_3px);
                    footer.addView(divider, new LinearLayout.LayoutParams(dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                View buttonView = LayoutInflater.from(context).inflate(
                        com.velvilor.wallet.R.layout.wifipay_item_alertbutton, null);
                TextView textView = (TextView) buttonView.findViewById(com.velvilor.wallet.R.id.tvAlert);
                textView.setClickable(true);

                // A single button gets the background rounded along the bottom; with two buttons,
                // the first gets the left background and the last gets the right one.
                if (buttons.size() == 1) {
                    textView.setBackgroundResource(com.velvilor.wallet.R.drawable.wifipay_bg_alertbutton_bottom);
                } else if (i == 0) {
                    textView.setBackgroundResource(com.velvilor.wallet.R.drawable.wifipay_bg_alertbutton_left);
                } else if (i == buttons.size() - 1) {
                    textView.setBackgroundResource(com.velvilor.wallet.R.drawable.wifipay_bg_alertbutton_right);
                }

                String name = buttons.get(i);
                textView.setText(name);
                //set font color

                if (name == cancelText) {
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setTextColor(context.getResources().getColor(com.velvilor.wallet.R.color.wifipay_textColor_alert_button_cancel));
                    textView.setOnClickListener(new ButtonClickListener(-1));
                    cancelPos--;
                } else if (destructiveButtons != null && destructiveButtons.contains(name)) {
                    textView.setTextColor(context.getResources().getColor(com.velvilor.wallet.R.color.wifipay_textColor_alert_button_destructive));
                }

                //click
                textView.setOnClickListener(new ButtonClickListener(cancelPos++));
                //add button
                footer.addView(buttonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        } else {
            ((ViewStub) contentContainer.findViewById(com.velvilor.wallet.R.id.viewStubVertical)).inflate();
            initButtonList();
        }
    }

    /**
     * Must run after the layout is built, because the in and out animation resources depend on
     * gravity.
     */
    protected void init() {
        inAnimation = getInAnimation();
        outAnimation = getOutAnimation();
        bgInAnimation = AnimationUtils.loadAnimation(context, com.velvilor.wallet.R.anim.wifipay_alertview_bgin);
        bgOutAnimation = AnimationUtils.loadAnimation(context, com.velvilor.wallet.R.anim.wifipay_alertview_bgout);
    }

    /**
     * Empty hook, called at the end of the constructor, for subclasses to extend.
     */
    protected void onInitialized() {

    }

    /**
     * The overlay fades in while the content container plays its gravity-specific enter animation.
     */
    private void showView(View dialogView) {
        decorView.addView(dialogView);
        rootView.startAnimation(bgInAnimation);
        contentContainer.startAnimation(inAnimation);

    }

    public void show() {
        if (!isShowing()) {
            showView(rootView);
        }
    }

    /**
     * Showing is judged by whether a view with this id exists under the content view, not by a
     * flag, so it follows whether the overlay is attached.
     */
    public boolean isShowing() {
        return decorView.findViewById(com.velvilor.wallet.R.id.outmost_container) != null;
    }

    /**
     * Removal is posted to the content view's queue instead of done inside onAnimationEnd, so it
     * runs after the animation callback has returned. The flag resets and the listener is notified
     * only once the overlay is gone.
     */
    public void dismiss() {
        if (!dismissing) {
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    decorView.post(new Runnable() {
                        @Override
                        public void run() {
                            decorView.removeView(rootView);
                            dismissing = false;
                            if (dismissListener != null) {
                                dismissListener.onDismiss(SPAlertView.this);
                            }
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            contentContainer.startAnimation(outAnimation);
            rootView.startAnimation(bgOutAnimation);
            dismissing = true;
        }
    }

    /**
     * AnimationResolver maps the current gravity and the direction (true for entering) to an
     * animation resource.
     */
    public Animation getInAnimation() {
        int res = AnimationResolver.getAnimationResource(gravity, true);
        return AnimationUtils.loadAnimation(context, res);
    }

    public Animation getOutAnimation() {
        int res = AnimationResolver.getAnimationResource(gravity, false);
        return AnimationUtils.loadAnimation(context, res);
    }


    /**
     * Reports a fixed position to AlertItemListener (-1 for cancel) and then dismisses the view.
     */
    class ButtonClickListener implements View.OnClickListener {
        private int position;

        public ButtonClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            AutoTrackHelper.trackViewClick(v);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(SPAlertView.this, position);
            }
            dismiss();
        }
    }
}
