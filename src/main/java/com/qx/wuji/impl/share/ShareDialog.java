/*
 * Bottom-anchored, full-width share sheet that lists three fixed share targets in a row above a
 * cancel button. init wires the views and adapter, then loads the items. The cancel button and a
 * target tap both dismiss the dialog before notifying their listener, which the caller sets
 * through setCancelListener or setShareListener.
 */
package com.qx.wuji.impl.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qx.wuji.demo.test.R;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends ShareDialogBase {

    private RecyclerView mRecyclerView;
    private TextView cancelView;

    private ShareAdapter adapter;
    private CancelListener cancelListener;
    private ShareAdapter.ItemClickListener shareListener;

    public ShareDialog(@NonNull Context context) {
        // Passed to the base class: dialog style, bottom gravity, full width and content-sized
        // height.
        super(context, R.style.dialog, Gravity.BOTTOM, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_menu;
    }

    @Override
    protected void init(View root) {
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        cancelView = (TextView) root.findViewById(R.id.btn_cancel);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // The horizontal layout puts the targets side by side in one scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ShareAdapter(mContext);
        mRecyclerView.setAdapter(adapter);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the sheet even when no cancel listener is set.
                ShareDialog.this.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        // Wraps the caller's listener so the dialog closes on any tap. shareListener is read at
        // tap time, so setting it after init still takes effect.
        adapter.setItemClickListener(new ShareAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int id) {
                ShareDialog.this.dismiss();
                if (shareListener != null) {
                    shareListener.onItemClick(id);
                }
            }
        });

        loadShareItems();
    }

    /**
     * 加载分享选项
     */
    private void loadShareItems() {
        // Ids 1, 2 and 3 are what item listeners receive; each pairs with its own icon and label
        // resource.
        List<ShareItem> items = new ArrayList<>();
        items.add(new ShareItem(1, R.drawable.ic_share_weixin_friend, R.string.share_wx_friend));
        items.add(new ShareItem(2, R.drawable.ic_share_weixin_timeline, R.string.share_wx_timeline));
        items.add(new ShareItem(3, R.drawable.ic_share_sinaweibo, R.string.share_sina_weibo));
        adapter.setItems(items);
    }

    public interface CancelListener {
        void onCancel();
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setShareListener(ShareAdapter.ItemClickListener listener) {
        this.shareListener = listener;
    }
}
