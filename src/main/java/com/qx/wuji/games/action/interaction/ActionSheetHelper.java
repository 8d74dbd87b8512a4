/*
 * Turns a JSON request from the game into a list dialog anchored at the bottom of the screen, then
 * reports the user's choice back through the interaction handle. showActionSheet reads "itemList"
 * and an optional "itemColor" and keeps at most six entries. It sizes the dialog with
 * computeSheetHeight and binds the entries through ActionSheetAdapter. After a dialog is shown,
 * tapping an item calls showActionSheetSuccess with its position, and the cancel button or the
 * dialog's cancel listener calls showActionSheetFail with "-2". Bad input fails with "-1" before
 * any dialog appears. All views and resources come from the activity held by GameCoreRuntime.
 */
package com.qx.wuji.games.action.interaction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.AppConfig;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.runtime.config.ColorUtils;
import com.qx.wuji.apps.util.DisplayUtils;
import com.qx.wuji.apps.res.widget.dialog.CustomDialog;
import com.qx.wuji.apps.view.style.DialogStyle;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionSheetHelper {

    private static final boolean DEBUG = AppConfig.DEBUG;


    /**
     * 展示操作菜单
     */
    public static void showActionSheet(final CocosGameHandle.GameWujiInteractionHandle handle, final String param) {

        final List<String> items = new ArrayList<String>();
        // -1 marks "no color given". Opaque white is also -1 as an int, so an itemColor of
        // "#ffffff" is likewise replaced by the resource color below.
        int itemColor = -1;

        try {
            JSONObject jsonObj = new JSONObject(param);
            JSONArray array = jsonObj.getJSONArray("itemList");

            for (int i = 0; i < array.length(); i++) {
                String item = array.getString(i);
                // A single empty entry rejects the whole request: items already collected are
                // dropped and no dialog is shown.
                if (TextUtils.isEmpty(item)) {
                    handle.showActionSheetFail("-1", "item is null");
                    return;
                }
                items.add(item);
            }

            final String colorStr = jsonObj.optString("itemColor");
            if (!TextUtils.isEmpty(colorStr)) {
                // Color.parseColor accepts only six- or eight-digit hex or color names, so a
                // four-character "#rgb" value is first passed through ColorUtils.expandShortHex.
                itemColor = Color.parseColor(colorStr.length() == 4 && colorStr.charAt(0) == '#'
                        ? ColorUtils.expandShortHex(colorStr) : colorStr);
            }
        } catch (JSONException | IllegalArgumentException e) {
            // 解析失败时使用默认颜色
            itemColor = -1;
        }
        // Also reached when "itemList" is missing or is not an array. The JSONException skips the
        // loop, the list stays empty, and the request fails with "items is null".
        if (items.isEmpty()) {
            handle.showActionSheetFail("-1", "items is null");
            return;
        }

        //显示dialog
        if (itemColor == -1) {
            itemColor = GameCoreRuntime.getInstance().getActivity().getResources().getColor(R.color.wujiapps_action_sheet_item_color);
        }
        final CustomDialog.Builder builder = new CustomDialog.Builder(GameCoreRuntime.getInstance().getActivity())
                .setCancelable(true)
                .setShowDivider(true)
                .setShowTitleDivider(true)
                .setRoundedCorners(true)
                .setStyle(new DialogStyle())
                .setDividerHeight(GameCoreRuntime.getInstance().getActivity().getResources().getDimensionPixelSize(R.dimen.wujiapps_action_sheet_bottom_divider))
                .setBackgroundRes(R.drawable.wuji_action_sheet_bg)
                .setNegativeButton(R.string.wujiapps_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handle.showActionSheetFail("-2", "cancel");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handle.showActionSheetFail("-2", "cancel");
                    }
                });

        final View view = View.inflate(GameCoreRuntime.getInstance().getActivity(), R.layout.wuji_scheme_utils_show_action_sheet, null);
        final ListView list = (ListView) view.findViewById(R.id.list);
        // Keeps only the first six entries. Because the prefix is kept, a tapped position is still
        // an index into the caller's itemList. For example, with 8 items only positions 0–5 can be
        // reported.
        final List<String> displayedItems = limitItems(items, 6);
        final ActionSheetAdapter adapter = new ActionSheetAdapter(displayedItems, itemColor);
        list.setAdapter(adapter);

        builder.setContentView(view);
        builder.applyDefaults();
        // The height uses the trimmed count, so the sheet matches the rows the list actually
        // shows.
        builder.setMaxHeight(computeSheetHeight(GameCoreRuntime.getInstance().getActivity(), countItems(displayedItems)));

        final CustomDialog dialog = builder.create();
        final Window win = dialog.getWindow();

        if (win != null) {
            win.setGravity(Gravity.BOTTOM);
            final int screenWidth = DisplayUtils.getScreenSize(GameCoreRuntime.getInstance().getActivity());
            win.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            win.setWindowAnimations(R.style.action_sheet_animation);
        }

        // After an item tap, the dialog is closed explicitly in the click listener below, once the
        // success callback has run.
        dialog.setAutoDismiss(false);
        dialog.setCanceledOnTouchOutside(true);

        // position is the row index in displayedItems. It is reported first, and then the dialog
        // is dismissed.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                handle.showActionSheetSuccess(position);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 计算操作菜单的高度
     *
     * @param context 上下文
     * @param count   菜单项数量
     * @return 菜单高度
     */
    private static int computeSheetHeight(final Context context, int count) {
        final Resources res = context.getResources();
        // Reserves count + 1 list-item rows, one bottom divider and count − 1 extra pixels. For
        // example, 3 items with 48 px rows and an 8 px divider give 4·48 + 8 + 2 = 202.
        int height = (count + 1) * res.getDimensionPixelSize(R.dimen.wujiapps_action_sheet_list_item)
                + res.getDimensionPixelSize(R.dimen.wujiapps_action_sheet_bottom_divider)
                + count - 1;
        // In immersive mode the height is capped at the size DisplayUtils.getScreenSize reports
        // minus the status bar height.
        if (DisplayUtils.isImmersive()) {
            final int h = DisplayUtils.getScreenSize(context) - DisplayUtils.getStatusBarHeight();
            if (height > h) {
                height = h;
            }
        }
        return height;
    }

    /**
     * Returns the list itself when it already fits, otherwise a view of its first limit entries
     * from subListSafe. A null list passes through as null.
     */
    private static List<String> limitItems(final List<String> items, final int limit) {
        if (items == null) {
            return null;
        }
        if (items.size() > limit) {
            return subListSafe(items, 0, limit);
        }
        return items;
    }

    private static List<String> subListSafe(final List<String> list, final int fromIndex, final int toIndex) {
        // Checks run in order: negative start, then end past size, then start after end. A failed
        // check throws only when DEBUG is set; otherwise the method falls through and returns the
        // whole list untrimmed.
        if (fromIndex < 0) {
            if (DEBUG) {
                throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
            }
        } else if (toIndex > list.size()) {
            if (DEBUG) {
                throw new IndexOutOfBoundsException("toIndex = " + toIndex);
            }
        } else if (fromIndex > toIndex) {
            if (DEBUG) {
                throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
            }
        } else {
            return list.subList(fromIndex, toIndex);
        }
        return list;
    }

    private static int countItems(final List<String> items) {
        return items == null ? 0 : items.size();
    }

    /**
     * Adapter for {@link android.widget.ListView} in {@link CustomDialog}.
     */
    public static class ActionSheetAdapter extends BaseAdapter {
        private List<String> items;
        private int itemColor;

        public ActionSheetAdapter(final List<String> textList, final int itemColor) {
            items = textList;
            this.itemColor = itemColor;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(final int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View contentView, final ViewGroup parent) {
            View view = contentView;
            if (view == null) {
                view = View.inflate(GameCoreRuntime.getInstance().getActivity(), R.layout.wuji_scheme_utils_show_action_sheet_item, null);
            }
            final TextView text = (TextView) view.findViewById(R.id.text);
            // A recycled row still carries its previous text and color, so both are set on every
            // call.
            text.setTextColor(itemColor);
            text.setText(getItemText(position));
            return view;
        }

        public String getItemText(final int position) {
            // Returns null instead of throwing for a null list or an out-of-range position;
            // getItem relies on this.
            return items == null || position < 0 || position >= items.size() ? null : items.get(position);
        }
    }

}
