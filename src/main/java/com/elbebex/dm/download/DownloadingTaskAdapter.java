/*
 * Binds one in-progress download row into a child view built by DownloadExpandableAdapter. It
 * reads id, title, byte counts, status, icon and reason at mCursor's current position, which the
 * caller sets. It shows a percent, a status text and a pause or resume button. A click pauses or
 * resumes through DownloadManager. On a mobile network, resuming first asks in a dialog, and that
 * dialog writes the row through the content resolver. Clicks on any row share one 500 ms throttle.
 */
package com.elbebex.dm.download;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.common.util.NetworkChecker;
import com.common.util.NetworkHelper;
import com.elbebex.core.download.DownloadManager;
import com.elbebex.core.model.DownloadContract;
import com.qx.wuji.demo.test.R;
import com.elbebex.dm.image.ImageLoader;
import com.elbebex.dm.model.TaskItem;

/**
 * Title: DownloadingTaskAdapter
 * <p/>
 * Description: 下载中列表适配器
 * <p/>
 */
public class DownloadingTaskAdapter extends CursorAdapter {

    private Cursor mCursor;
    /**
     * Checked on every bind to show either the checkbox or the action button.
     */
    private boolean selectionMode;
    private int idColumn, nameColumn, sizeColumn, totalSizeColumn, statusColumn;
    private DownloadExpandableAdapter.SelectionListener selectListener;
    private int mIconId;
    private int reasonColumn;
    private Context mContext;
    private DownloadManager downloadManager;
    /**
     * One value for the whole adapter, so a click on any row throttles clicks on all rows.
     */
    private long lastClickTime; //上次点击的时间

    /**
     * Example: lastClickTime 1000 and a click at 1400 differ by 400, which is not over 500, so it
     * returns false and keeps 1000. A click at 1600 passes and stores 1600.
     */
    private boolean allowClick() {
        long currentClickTime = System.currentTimeMillis();
        long allowClickTime = 500;
        if (currentClickTime - lastClickTime > allowClickTime) {
            lastClickTime = currentClickTime;
            return true;
        }
        return false;
    }

    protected DownloadingTaskAdapter() {
        // The base adapter gets no context and no cursor; rows are read from mCursor instead.
        super(null, null);
    }

    /** Rows from the host's download table, paused and resumed through its download manager. */
    DownloadingTaskAdapter(Context context, Cursor cursor, DownloadExpandableAdapter.SelectionListener selectListener) {
        this();
        mContext = context;
        mCursor = cursor;
        this.selectListener = selectListener;
        downloadManager = new DownloadManager(context);
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
        // cursor without these columns fails here, not while binding.
        idColumn = cursor.getColumnIndexOrThrow("_id");
        nameColumn = cursor.getColumnIndexOrThrow("title");
        sizeColumn = cursor.getColumnIndexOrThrow("current_bytes");
        totalSizeColumn = cursor.getColumnIndexOrThrow("total_bytes");
        statusColumn = cursor.getColumnIndexOrThrow("status");
        mIconId = cursor.getColumnIndexOrThrow("icon");
        reasonColumn = cursor.getColumnIndexOrThrow("reason");
    }

    public DownloadExpandableAdapter.SelectionListener getSelectListener() {
        return selectListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Returns null; rows are always inflated by DownloadExpandableAdapter.createChildView.
        return null;
    }

    /**
     * Precondition: mCursor is on the row to show, and view is a TaskItem tagged with a
     * ViewHolder. Untagged views are skipped.
     */
    public void populateView(View view) {
        final DownloadExpandableAdapter.ViewHolder holder = (DownloadExpandableAdapter.ViewHolder) view.getTag();
        if (holder == null) return;
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
        }
        final long downloadId = mCursor.getLong(idColumn);
        // The selection is restored from the listener on every bind, so a recycled checkbox does
        // not carry another row's state.
        holder.checkBox.setChecked(selectListener.isItemSelected(downloadId));
        ((TaskItem) view).setDownloadId(downloadId);
        final int status = mCursor.getInt(statusColumn);
        long currentSize = mCursor.getLong(sizeColumn);
        long totalSize = mCursor.getLong(totalSizeColumn);
        String appName = mCursor.getString(nameColumn);
        String icon = mCursor.getString(mIconId);
        int reason = mCursor.getInt(reasonColumn);
        if (icon != null && icon.length() > 0) {
            ImageLoader.getInstance(mContext).loadImage(icon, holder.iconView, false);
        } else {
            holder.iconView.setImageResource(R.drawable.dm_file_default_icon);
        }
        // A current size of -1 is shown as 0 bytes and 0%.
        if (currentSize == -1) {
            currentSize = 0;
        }
        // Example: 5,242,880 of 10,485,760 bytes gives 524,288,000 / 10,485,760 = 50, shown as
        // "50%". The product is computed in long.
        int progress = calcProgress(currentSize, totalSize);
        holder.nameView.setText(appName);
        holder.progressBar.setProgress(progress);
        holder.speedView.setText(progress + "%");

        // The status code picks the size text: 190 shows the waited text, 192 the formatted bytes
        // so far, and 193 the paused text. For 195, a reason of -1 shows paused and any other
        // reason shows waiting. 498 shows the storage failure text, and every other code shows the
        // generic failure text.
        if (status == 190) {
            holder.sizeView.setText(mContext.getString(R.string.download_waited_file));
        } else if (status == 192) {
            holder.sizeView.setText(Formatter.formatFileSize(mContext, currentSize));
        } else if (status == 193) {
            holder.sizeView.setText(mContext.getString(R.string.download_paused_file));
        } else if (status == 195) {
            if (reason == -1) {
                holder.sizeView.setText(mContext.getString(R.string.download_paused_file));
            } else {
                holder.sizeView.setText(mContext.getString(R.string.download_waiting));
            }
        } else if (status == 498) {
            holder.sizeView.setText(mContext.getString(R.string.download_failed_storage));
        } else {
            holder.sizeView.setText(mContext.getString(R.string.download_failed));
        }

        updateActionButton(status, holder.actionButton);
        // The listener is replaced on each bind so a recycled button acts on this row's id. The
        // status it tests is the one captured at bind time.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!allowClick()) {
                    NetworkHelper.showToast(mContext.getString(R.string.download_operation_frequent));
                    return;
                }
                // Codes 190 and 192 pause; every other code takes the resume path. The button is
                // relabelled at once, without waiting for the cursor to change.
                if (status == 192 || status == 190) {
                    downloadManager.pauseDownload(downloadId);
                    holder.actionButton.setText(mContext.getString(R.string.download_continu_file));
                    holder.actionButton.setTextColor(mContext.getResources().getColor(R.color.framework_primary_color));
                    holder.actionButton.setBackgroundResource(R.drawable.dm_button_resume_bg);
                } else {
                    // Without a network, only a toast is shown and the button is left as it was.
                    if (!NetworkChecker.isNetworkAvailable(mContext)) {
                        NetworkHelper.showToast(mContext.getString(R.string.download_newwork_failed));
                    } else {
                        if (NetworkHelper.isMobileNetwork(mContext)) {
                            // On a mobile network the dialog decides; return skips the direct
                            // resume below.
                            showNetworkWarning(holder, downloadId);
                            return;
                        } else {
                            downloadManager.resumeDownload(downloadId);
                            holder.actionButton.setText(mContext.getString(R.string.download_pause_file));
                            holder.actionButton.setTextColor(mContext.getResources().getColor(R.color.framework_list_fragment_tips_text_color));
                            holder.actionButton.setBackgroundResource(R.drawable.dm_button_pause_bg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the same split as the click handler: 190 and 192 show the pause style, every other code
     * the resume style.
     */
    private void updateActionButton(int status, Button button) {
        if (status == 192 || status == 190) {
            button.setText(mContext.getString(R.string.download_pause_file));
            button.setTextColor(mContext.getResources().getColor(R.color.framework_list_fragment_tips_text_color));
            button.setBackgroundResource(R.drawable.dm_button_pause_bg);
        } else {
            button.setText(mContext.getString(R.string.download_continu_file));
            button.setTextColor(mContext.getResources().getColor(R.color.framework_primary_color));
            button.setBackgroundResource(R.drawable.dm_button_resume_bg);
        }
    }

    /**
     * Builds a confirmation dialog. Only the OK button changes data, by writing the row directly
     * instead of calling resumeDownload.
     */
    private void showNetworkWarning(final DownloadExpandableAdapter.ViewHolder holder, final long downloadId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(R.string.download_dialog_warm_prompt);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dm_down_dialog_message, null, false);
        TextView messageView = (TextView) dialogView.findViewById(R.id.tv_alert);
        messageView.setText(mContext.getString(R.string.download_alert_network));
        alertDialog.setView(dialogView);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 继续下载操作
                ContentValues cv = new ContentValues();
                // Clears the fail count and writes fixed values for network types, control and
                // status on the row.
                cv.put("numfailed", "0");
                cv.put("allowed_network_types", "-1");
                cv.put("control", Integer.valueOf(0));
                cv.put("status", Integer.valueOf(190));
                // The status != '192' guard leaves a row already at 192 unchanged; the id is bound
                // through selectionArgs.
                String where = " status != '192' AND _id = ? ";
                String[] selectionArgs = {String.valueOf(downloadId)};
                mContext.getContentResolver().update(DownloadContract.CONTENT_URI, cv,
                        where, selectionArgs);
                // The button switches to the pause style even when the update matched no rows.
                holder.actionButton.setText(mContext.getString(R.string.download_pause_file));
                holder.actionButton.setTextColor(mContext.getResources().getColor(R.color.framework_list_fragment_tips_text_color));
                holder.actionButton.setBackgroundResource(R.drawable.dm_button_pause_bg);
            }
        });
        // Cancel only closes the dialog; the row and the button stay as they were.
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 取消
            }
        });
        alertDialog.show();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The passed cursor is ignored; data comes from mCursor at its current position.
        populateView(view);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    /**
     * Returns 0 for a non-positive totalBytes (size not known yet) before the division, so the
     * division never runs with a zero divisor.
     */
    private int calcProgress(long currentBytes, long totalBytes) {
        if (totalBytes <= 0) {
            return 0;
        }
        return (int) ((currentBytes * 100) / totalBytes);
    }
}
