package com.velvilor.wallet.framework.widget.stickylistheaders;

/**
 * An adapter whose rows are grouped under headers (getHeaderView, getHeaderId), for
 * {@link SPStickyListHeadersListView}.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
