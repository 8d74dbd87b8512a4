/*
 * A keypad built in code from a list of TypedValue2 entries read row by row. Each row is a
 * horizontal LinearLayout of equal-weight cells: an ImageView for type "btn" and a TextView
 * otherwise. Clicks dispatch on each key's tag, not its type. A tag of "btn" calls onFunctionKey,
 * "empty" does nothing, and any other tag is passed to onKeyInput. refreshTags reassigns tags on
 * the existing views. Grid lines come from the background color showing through 1-px cell margins,
 * plus lines drawn in dispatchDraw. setListener must be called before any key is tapped, because
 * the listener is used without a null check.
 */
package com.velvilor.wallet.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SPKeyBoardTable extends LinearLayout implements
        android.view.View.OnClickListener, android.view.View.OnLongClickListener {

    /**
     * The list passed in must hold at least rowCount * columnCount entries, or get throws during
     * building.
     */
    private int rowCount;
    private int columnCount;

    private int lineColor = 0xffc6c6c6;
    public OnKeyboardActionListener listener;
    /**
     * While this is set, a tap on the function key is reported as a long press.
     */
    public boolean shiftActive = false;

    /**
     * Maps the row-major key index to its view, for refreshTags.
     */
    private Map<Integer,View> viewMap =  new HashMap<>();

    public SPKeyBoardTable(Context context, int rowCount, int columnCount,List<TypedValue2> list) {
        super(context);
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        buildKeys(list);
    }

    private void buildKeys(List<TypedValue2> list) {
        setBackgroundColor(lineColor);
        setOrientation(VERTICAL);
        for (int i = 0; i < rowCount; i++) {
            // Height 0 with weight 1 splits the table height evenly between rows.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
            LinearLayout row = new LinearLayout(this.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            addView(row, lp);
            for (int j = 0; j < columnCount; j ++) {
                // Entries are row-major. With 3 columns, row 1 column 2 reads entry 5.
                TypedValue2 entry = list.get(i * columnCount + j);
                View v = createKey(entry);
                v.setTag(entry.mTag);
                v.setClickable(true);
                v.setOnClickListener(this);

                // The 1-px margins leave gaps where the background color shows as separators.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,  ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                params.setMargins(1, 1, 1, 1);
                params.gravity = Gravity.CENTER;
                viewMap.put(i * columnCount + j,v);
                row.addView(v,params);
            }
        }
    }

    /**
     * Only the tags change, so the labels and images built earlier stay as they were. Click
     * dispatch follows the new tags.
     */
    public void refreshTags(List<TypedValue2> list) {
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j ++) {
                TypedValue2 entry = list.get(i * columnCount + j);
                viewMap.get(i * columnCount + j).setTag(entry.mTag);
            }
        }
    }

    private View createKey(TypedValue2 entry) {
        View v;
        if ("btn".equals(entry.mType)) {
            ImageView imageView =new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            // For "btn" entries, mValue is a drawable resource id. For others, it is shown as
            // decimal text.
            imageView.setImageResource(entry.mValue);
            imageView.setBackgroundResource(R.drawable.wifipay_password_delete_key_bg);
            // Only image keys get the long-click listener.
            imageView.setOnLongClickListener(this);
            v = imageView;
        } else {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextAppearance(getContext(), R.style.wifipay_font_353535_94);
            if("empty".equals(entry.mType)){
                tv.setText("");
                // An "empty" key is blank and disabled.
                tv.setEnabled(false);
                tv.setBackgroundResource(R.drawable.wifipay_password_delete_key_bg);
            }else{
                tv.setEnabled(true);
                tv.setText(String.valueOf(entry.mValue));
                tv.setBackgroundResource(R.drawable.wifipay_password_key_bg);
            }
            v =  tv;
        }
        return v;
    }

    public void setListener(OnKeyboardActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for key presses on this keyboard.
     */
    public interface OnKeyboardActionListener {

        /**
         * Called with the tag of a pressed character key.
         *
         * @param primaryCode the tag of the pressed key.
         */
        void onKeyInput(String primaryCode);

        void onFunctionKey(boolean longPress);
    }

    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewClick(v);
        // The tag must be a String, or this cast throws.
        String key = (String) v.getTag();
        if("btn".equals(key)){
            if (shiftActive) {
                listener.onFunctionKey(true);
            } else {
                listener.onFunctionKey(false);
            }
        }else if(!"empty".equals(key)){
            listener.onKeyInput(key);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        String type = (String) v.getTag();
        if ("btn".equals(type)) {
            // Returning true consumes the long press, so the following release does not also fire
            // onClick.
            listener.onFunctionKey(true);
            return true;
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int paddingRight = 0;
        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingBottom = 0;
        // Integer division. For example, width 1080 with 3 columns gives 360, so vertical lines
        // fall at x 360 and 720. The padding values are all 0.
        int gridWidth = (width - paddingLeft - paddingRight) / columnCount;
        int gridHeight = (height - paddingTop - paddingBottom) / rowCount;
        Paint paint = new Paint();
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        for (int i = 1; i < columnCount; i++) {
            canvas.drawLine(paddingLeft + i * gridWidth, 0, paddingLeft + i
                    * gridWidth, height, paint);
        }
        // Starting at 0 also draws the top edge line.
        for (int i = 0; i < rowCount; i++) {

            canvas.drawLine(0, paddingTop + i * gridHeight, width - paddingRight,
                    paddingTop + i * gridHeight, paint);
        }
        // Keys are drawn after the lines and cover them, so lines stay visible only in the margin
        // gaps.
        super.dispatchDraw(canvas);
    }
}
