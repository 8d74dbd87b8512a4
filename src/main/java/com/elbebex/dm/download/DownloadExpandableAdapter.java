/*
 * Shows two download cursors as a two-group expandable list with a pinned header: group 0 holds
 * in-progress rows and group 1 holds finished rows. For each child row, getChildView reuses or
 * inflates a TaskItem tagged with a ViewHolder. It then resets the group-specific visibility and
 * listener, moves that group's cursor to the child position, and hands the view to the group's own
 * task adapter. That adapter reads the same cursor at its current row. Group counts are read from
 * the cursors once in the constructor. Pinned-header scroll state is kept per group in
 * childPositions.
 */
package com.elbebex.dm.download;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qx.wuji.demo.test.R;
import com.elbebex.dm.model.TaskItem;
import com.elbebex.dm.utils.WkListView;

import java.util.Vector;

/**
 * Title: DownloadExpandableAdapter
 * <p/>
 * Description: 下载适配器
 * <p/>
 */
public class DownloadExpandableAdapter implements ExpandableListAdapter, WkListView.PinnedHeaderAdapter {
    /**
     * Shared with downloadingAdapter, which reads whatever row this cursor is on, so it must be
     * positioned before populateView is called.
     */
    private Cursor downloadingCursor;
    private Cursor finishedCursor;
    private Vector<DataSetObserver> observers;
    private DownloadingTaskAdapter downloadingAdapter;
    private FinishedTaskAdapter finishedAdapter;
    private String[] groupTitles;
    /**
     * Index 0 counts downloading rows and index 1 counts finished rows. Set from getCount only in
     * the constructor; nothing in this class refreshes it.
     */
    private int[] groupCounts;
    /**
     * Maps a group position to the child position the pinned-header list last stored for it.
     */
    private SparseIntArray childPositions;
    private WkListView listView;
    private Context mContext;

    /** The two groups: downloads not yet done, from downloadingCursor, and finished ones, from finishedCursor. */
    public DownloadExpandableAdapter(Context context, WkListView listView, Cursor downloadingCursor, Cursor finishedCursor,
                                     SelectionListener selectListener) {
        mContext = context;
        this.listView = listView;
        this.downloadingCursor = downloadingCursor;
        this.finishedCursor = finishedCursor;
        observers = new Vector<>();
        childPositions = new SparseIntArray();
        downloadingAdapter = new DownloadingTaskAdapter(context, downloadingCursor, selectListener);
        finishedAdapter = new FinishedTaskAdapter(context, finishedCursor, selectListener);
        groupTitles = new String[]{context.getString(R.string.download_group_downloading), context.getString(R.string.download_group_finished)};
        groupCounts = new int[]{downloadingCursor.getCount(), finishedCursor.getCount()};
    }

    /**
     * groupPosition is ignored. Returns false for a closed cursor and, through moveToPosition, for
     * a position below 0 or at or past the row count.
     */
    private boolean moveFinishedCursor(int groupPosition, int childPosition) {
        if (finishedCursor.isClosed()) {
            return false;
        } else {
            return finishedCursor.moveToPosition(childPosition);
        }
    }

    private boolean moveDownloadingCursor(int groupPosition, int childPosition) {
        if (downloadingCursor.isClosed()) {
            return false;
        } else {
            return downloadingCursor.moveToPosition(childPosition);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    @Override
    public int getGroupCount() {
        // Fixed at two to match groupTitles and groupCounts; any other group position would index
        // past those arrays.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only 0 and 1 are valid here; other values throw ArrayIndexOutOfBoundsException.
        return groupCounts[groupPosition];
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the position, not a download id; the id is stored on the TaskItem during
        // binding.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; getCombinedChildId keeps them apart by mixing in the
        // group id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView;
        if (convertView == null) {
            // attachToRoot is false so the list view, not the inflater, adds the row to parent.
            groupView = LayoutInflater.from(mContext).inflate(R.layout.dm_down_list_group, parent, false);
        } else {
            groupView = convertView;
        }
        TextView groupTitle = (TextView) groupView.findViewById(R.id.dm_tv_load_group);
        TextView groupCount = (TextView) groupView.findViewById(R.id.dm_tv_load_count);
        // Same result as indexing groupTitles and groupCounts by groupPosition, as bindGroupView
        // does.
        if (groupPosition == 0) {
            groupTitle.setText(groupTitles[0]);
            groupCount.setText("(" + groupCounts[0] + ")");
        } else {
            groupTitle.setText(groupTitles[1]);
            groupCount.setText("(" + groupCounts[1] + ")");
        }
        return groupView;
    }

    /**
     * Runs on every bind because a recycled row may come from the other group. Group 0 shows the
     * action container and progress bar, group 1 hides them, and each group gets its own adapter's
     * listener. Rows without a ViewHolder tag are left untouched.
     */
    private void updateItemState(int groupPosition, TaskItem itemView) {
        ViewHolder holder = (ViewHolder) itemView.getTag();
        if (holder != null) {
            if (groupPosition == 0) {
                itemView.setSelectListener(downloadingAdapter.getSelectListener());
                holder.actionContainer.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                itemView.setSelectListener(finishedAdapter.getSelectListener());
                holder.actionContainer.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    private View createChildView(ViewGroup parent) {
        // The cast assumes the layout's root is a TaskItem; any other root throws
        // ClassCastException.
        return (TaskItem) LayoutInflater.from(mContext).inflate(R.layout.dm_down_task_adapter, parent, false);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View childView;
        // A recycled view keeps the ViewHolder set when it was first created, so the findViewById
        // lookups run only once per row.
        if (convertView != null) {
            childView = convertView;
        } else {
            childView = createChildView(parent);
            ViewHolder holder = new ViewHolder(childView);
            childView.setTag(holder);
        }
        if (childView != null && childView instanceof TaskItem) {
            updateItemState(groupPosition, (TaskItem) childView);
        }
        // The cursor is moved before populating because the task adapters read columns at the
        // current row. If the move fails, the row keeps whatever it showed before.
        if (groupPosition == 0) {
            boolean bMove = moveDownloadingCursor(0, childPosition);
            if (bMove) {
                downloadingAdapter.populateView(childView);
            }
        } else {
            boolean bMove = moveFinishedCursor(1, childPosition);
            if (bMove) {
                finishedAdapter.populateView(childView);
            }
        }
        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even with no downloads, since the two group headers always exist.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    /**
     * The combined id packs the group id into the upper bits, so children of different groups and
     * group rows never share an id.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Example: groupId 1 and childId 3 give 0x8000000100000003. The group sits in bits 32–62,
        // the child in the low 32 bits, and bit 63 is set only for child ids.
        return 0x8000000000000000L | ((groupId & 0x7FFFFFFFL) << 32) | (childId & 0xFFFFFFFFL);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        // Example: groupId 1 gives 0x0000000100000000, with bit 63 clear.
        return (groupId & 0x7FFFFFFFL) << 32;
    }

    @Override
    public int getItemType(int groupPosition, int childPosition) {
        // Returns 2 for a group's last child, 0 for the header position (-1) of a collapsed group,
        // and 1 otherwise. The last-child test runs first, so an empty group, where count-1 is -1,
        // returns 2 for position -1. Example: with 3 children, position 2 gives 2.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            return 2;
        } else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void bindGroupView(View convertView, int groupPosition, int childCount, int itemType) {
        TextView groupTitle = (TextView) convertView.findViewById(R.id.dm_tv_load_group);
        TextView groupCount = (TextView) convertView.findViewById(R.id.dm_tv_load_count);
        String title = groupTitles[groupPosition];
        groupTitle.setText(title);
        groupCount.setText("(" + groupCounts[groupPosition] + ")");
    }

    @Override
    public void setChildPosition(int groupPosition, int childPosition) {
        childPositions.put(groupPosition, childPosition);
    }

    @Override
    public int getChildPosition(int groupPosition) {
        // The key check tells a stored value apart from an absent one. Groups never stored fall
        // back to 0.
        if (childPositions.indexOfKey(groupPosition) >= 0) {
            return childPositions.get(groupPosition);
        }
        return 0;
    }

    /**
     * Built once per inflated row and kept in the view tag. Both task adapters read their widgets
     * from it.
     */
    static class ViewHolder {
        CheckBox checkBox;
        ImageView iconView;
        TextView nameView;
        ProgressBar progressBar;
        TextView speedView;
        TextView sizeView;
        Button actionButton;
        FrameLayout actionContainer;

        public ViewHolder(View containerView) {
            checkBox = (CheckBox) containerView.findViewById(R.id.dm_cb_item);
            iconView = (ImageView) containerView.findViewById(R.id.dm_app_icon);
            nameView = (TextView) containerView.findViewById(R.id.dm_app_name);
            progressBar = (ProgressBar) containerView.findViewById(R.id.dm_progress_bar);
            speedView = (TextView) containerView.findViewById(R.id.dm_down_speed);
            sizeView = (TextView) containerView.findViewById(R.id.dm_down_size);
            actionButton = (Button) containerView.findViewById(R.id.dm_btn_swch);
            actionContainer = (FrameLayout) containerView.findViewById(R.id.dm_fl_swch);
        }
    }

    /**
     * Tracks which download items are selected.
     */
    public interface SelectionListener {
        /**
         * Asked by both task adapters on every bind to restore the checkbox, since rows are
         * recycled.
         */
        boolean isItemSelected(long downloadId);

        void setItemSelected(long downloadId, boolean isChecked);
    }
}
