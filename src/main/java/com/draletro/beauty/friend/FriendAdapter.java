/*
 * Adapter that reports zero items, so RecyclerView has nothing to bind; onCreateViewHolder returns
 * null and onBindViewHolder does nothing.
 */
package com.draletro.beauty.friend;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class FriendAdapter extends RecyclerView.Adapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
