/*
 * Presents the share items as a horizontally scrolling RecyclerView backed by a ShareItemAdapter,
 * and forwards the item list and click listener to that adapter.
 */
package com.draletro.beauty.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.lemon.share.ShareApi;

import java.util.List;

public class ShareListView extends RecyclerView {

    private ShareItemAdapter adapter;

    public ShareListView(Context context) {
        super(context);
        initView();
    }

    public ShareListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShareListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Every constructor runs this, so the adapter exists before any setter forwards to it.
        adapter = new ShareItemAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    public void setShareClickListener(ShareItemClickListener listener) {
        adapter.setShareClickListener(listener);
    }

    /**
     * The list reference is handed to the adapter, which reads it on each bind.
     */
    public void setShareItemList(@NonNull List<ShareItem> items) {
        adapter.setShareItemList(items);
    }

    public interface ShareItemClickListener {

        /**
         * Receives the ShareApi stored on the tapped item.
         */
        void onShareClick(ShareApi type);

    }
}
