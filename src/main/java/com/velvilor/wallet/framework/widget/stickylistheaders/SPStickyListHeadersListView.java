/*
 * Adds pull-to-refresh and load-more to the sticky-header list. A header TextView is the refresh
 * indicator, the scroll listener detects reaching the end, and dispatchTouchEvent detects a
 * downward pull at the top. Both paths share one loading flag, so only one request runs at a time.
 * Callers must call stopLoading after each refresh or load-more, or neither fires again.
 */
package com.velvilor.wallet.framework.widget.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The sticky-header list with pull-to-refresh and load-more: its first row is the refresh indicator (so item
 * positions run one ahead of the data), pulling down at the top asks for a refresh, and scrolling to the end asks
 * for more until there is no more data. stopLoading ends either.
 */
public class SPStickyListHeadersListView extends StickyListHeadersListView {
    /**
     * Measured in raw pixels, not dp. For example, a touch down at y=200 and up at y=330 moves
     * 130, which exceeds 120 and triggers a refresh.
     */
    private static final int PULL_DISTANCE = 120;

    public interface OnStickyHeaderChangedListener {
        void onStickyHeaderChanged(SPStickyListHeadersListView list, View header, int itemPosition, long headerId);
    }

    public interface OnStickyHeaderOffsetChangedListener {
        void onStickyHeaderOffsetChanged(SPStickyListHeadersListView list, View header, int offset);
    }

    private final TextView refreshView;
    private View footerView;
    private OnLoadMoreListener loadMoreListener;
    private OnRefreshListener refreshListener;
    private boolean loading;
    private boolean noMoreData;
    private float downY;

    public SPStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added as a header in the constructor, so it always occupies list position 0. It stays
        // empty while idle.
        refreshView = new TextView(context);
        refreshView.setGravity(Gravity.CENTER);
        refreshView.setPadding(0, 24, 0, 24);
        addHeaderView(refreshView);
        // This is the list's scroll listener; replacing it through setOnScrollListener would stop
        // load-more from firing.
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // total > visible means the list overflows the screen, so a short list that fits
                // never loads more. first + visible >= total means the last row is shown. For
                // example, first=12, visible=8, total=20 gives 20 >= 20 and fires. total includes
                // the header and any footer rows.
                if (!loading && !noMoreData && loadMoreListener != null && total > visible && first + visible >= total) {
                    // The flag is set before the callback, so the repeated onScroll calls of the
                    // same fling do not fire it again.
                    loading = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnStickyHeaderChangedListener(final OnStickyHeaderChangedListener listener) {
        // The library listener is wrapped so callers receive this subclass instead of the base
        // list type.
        super.setOnStickyHeaderChangedListener((l, header, position, id) -> listener.onStickyHeaderChanged(this, header, position, id));
    }

    public void setOnStickyHeaderOffsetChangedListener(final OnStickyHeaderOffsetChangedListener listener) {
        super.setOnStickyHeaderOffsetChangedListener((l, header, offset) -> listener.onStickyHeaderOffsetChanged(this, header, offset));
    }

    public void setFooterView(View footer) {
        // The footer is only stored here; setNoMoreData decides whether it is shown.
        footerView = footer;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Ends a refresh or a load-more. */
    public void stopLoading() {
        // This clears the flag shared by refresh and load-more; until it is called, both stay
        // blocked.
        loading = false;
        refreshView.setText("");
    }

    /** Without more data the footer shows and scrolling to the end asks for nothing. */
    public void setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        if (footerView != null) {
            // The footer is removed first so that repeated setNoMoreData(true) calls add it only
            // once. It is then added as a non-selectable row.
            removeFooterView(footerView);
            if (noMore) {
                addFooterView(footerView, null, false);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !loading && refreshListener != null
                && getFirstVisiblePosition() == 0 && event.getY() - downY > PULL_DISTANCE) {
            // This is reached only on release. The first visible position must be 0 (the refresh
            // row on screen), and the finger must have moved down more than PULL_DISTANCE since
            // the last ACTION_DOWN.
            loading = true;
            refreshView.setText("正在刷新...");
            refreshListener.onRefresh();
        }
        // The event is always passed on, so scrolling and clicks still work while a pull is
        // detected.
        return super.dispatchTouchEvent(event);
    }
}
