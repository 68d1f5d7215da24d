package com.common.view.fold.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row of a group's child in a fold list.
 */
public abstract class FoldChildHolder extends RecyclerView.ViewHolder {
    /**
     * Subclasses pass the child row's view, and FoldAdapter binds it through bindChildHolder.
     */
    public FoldChildHolder(View itemView) {
        super(itemView);
    }
}
