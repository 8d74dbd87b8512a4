/*
 * Whoever binds a row sets its listener and download id. The check box, wired once after
 * inflation, reports each change with the id held at that moment. Changes made before a listener
 * is set are dropped, and the id starts at 0.
 */
package com.elbebex.dm.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elbebex.dm.download.DownloadExpandableAdapter;
import com.qx.wuji.demo.test.R;

/** One row of the download list: its check box marks its download as selected. */
public class TaskItem extends LinearLayout {
    private DownloadExpandableAdapter.SelectionListener selectListener;
    private long downloadId;

    public TaskItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((CheckBox) findViewById(R.id.dm_cb_item)).setOnCheckedChangeListener((box, checked) -> {
            if (selectListener != null) {
                selectListener.setItemSelected(downloadId, checked);
            }
        });
    }

    public void setSelectListener(DownloadExpandableAdapter.SelectionListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Set the id before changing the box's checked state when reusing a row; otherwise the change
     * is reported under the previous id.
     */
    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }
}
