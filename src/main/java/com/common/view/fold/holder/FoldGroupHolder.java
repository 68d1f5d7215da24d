package com.common.view.fold.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row of a group in a fold list.
 */
public abstract class FoldGroupHolder extends RecyclerView.ViewHolder {
    /**
     * Subclasses pass the group row's view, and FoldAdapter binds it through bindItemHolder.
     */
    public FoldGroupHolder(View itemView) {
        super(itemView);
    }
}
