/*
 * Binds one finished download row from mCursor's current position, which the caller sets, into the
 * shared ViewHolder. It shows the title, the icon or a default image, and the size in speedView,
 * and blanks sizeView. When total_bytes is not positive, it shows the length of the file named in
 * the cursor's MediaStore DATA column instead. DownloadExpandableAdapter hides the progress bar
 * and action container for this group, so this class does no button wiring.
 */
package com.elbebex.dm.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.qx.wuji.demo.test.R;
import com.elbebex.dm.image.ImageLoader;
import com.elbebex.dm.model.TaskItem;

import java.io.File;

/**
 * Title: FinishedTaskAdapter
 * <p/>
 * Description: 已完成Adapter
 * <p/>
 */
public class FinishedTaskAdapter extends CursorAdapter {
    private DownloadExpandableAdapter.SelectionListener selectListener;
    private Cursor mCursor;
    /**
     * Checked on every bind to show or hide the checkbox.
     */
    private boolean selectionMode;
    private int idColumn, nameColumn, sizeColumn;
    private int mIcon;
    private Context mContext;

    public DownloadExpandableAdapter.SelectionListener getSelectListener() {
        return selectListener;
    }

    protected FinishedTaskAdapter() {
        // The base adapter gets no context and no cursor; rows are read from mCursor instead.
        super(null, null);
    }

    /** Finished rows from the host's download table. */
    FinishedTaskAdapter(Context context, Cursor cursor, DownloadExpandableAdapter.SelectionListener selectListener) {
        this();
        mContext = context;
        mCursor = cursor;
        this.selectListener = selectListener;
        // Missing columns throw here. The DATA column used for the size fallback is not checked
        // here; it is looked up on each bind that needs it.
        idColumn = cursor.getColumnIndexOrThrow("_id");
        nameColumn = cursor.getColumnIndexOrThrow("title");
        sizeColumn = cursor.getColumnIndexOrThrow("total_bytes");
        mIcon = cursor.getColumnIndexOrThrow("icon");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Returns null; rows are always inflated by DownloadExpandableAdapter.
        return null;
    }

    /**
     * Precondition: mCursor is on the row to show, and view is a TaskItem tagged with a
     * ViewHolder. Untagged views are skipped.
     */
    public void populateView(View view) {
        DownloadExpandableAdapter.ViewHolder holder = (DownloadExpandableAdapter.ViewHolder) view.getTag();
        if (holder == null) return;
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        final long downloadId = mCursor.getLong(idColumn);
        // The selection is restored from the listener because rows are recycled between binds.
        holder.checkBox.setChecked(selectListener.isItemSelected(downloadId));
        ((TaskItem) view).setDownloadId(downloadId);
        long totalSize = mCursor.getLong(sizeColumn);
        String appName = mCursor.getString(nameColumn);
        String icon = mCursor.getString(mIcon);
        if (icon != null && icon.length() > 0) {
            ImageLoader.getInstance(mContext).loadImage(icon, holder.iconView, false);
        } else {
            holder.iconView.setImageResource(R.drawable.dm_file_default_icon);
        }
        holder.nameView.setText(appName);
        // Blanked because a row recycled from the downloading group may still show its status text
        // there.
        holder.sizeView.setText("");
        // Example: 1,572,864 bytes is shown by formatFileSize as about 1.5 MB, in the locale's
        // format.
        if (totalSize > 0) {
            holder.speedView.setText(Formatter.formatFileSize(mContext, totalSize));
        } else {
            // no stored size: use the length of the downloaded file
            String uri = mCursor.getString(mCursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA));
            // Turning the path into a file URI and back yields the same path. File.length gives 0
            // for a missing file, so such a row shows zero bytes.
            Uri playUri = Uri.parse(Uri.fromFile(new File(uri)).toString());
            File apkFile = new File(playUri.getPath());
            holder.speedView.setText(Formatter.formatFileSize(mContext, apkFile.length()));
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The passed cursor is ignored; data comes from mCursor at its current position.
        populateView(view);
    }
}
