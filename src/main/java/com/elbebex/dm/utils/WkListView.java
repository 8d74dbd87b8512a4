package com.elbebex.dm.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/** The download list: an expandable list whose adapter also binds a pinned group header. */
public class WkListView extends ExpandableListView {
    public WkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** What the list asks of its adapter for the pinned header. */
    public interface PinnedHeaderAdapter {
        int getItemType(int groupPosition, int childPosition);

        void bindGroupView(View convertView, int groupPosition, int childCount, int itemType);

        void setChildPosition(int groupPosition, int childPosition);

        int getChildPosition(int groupPosition);
    }
}
