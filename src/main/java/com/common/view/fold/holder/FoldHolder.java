package com.common.view.fold.holder;

import android.view.View;

/**
 * A child row holder of a fold list.
 */
public abstract class FoldHolder extends FoldChildHolder {
    /**
     * Being a FoldChildHolder, it can serve as FoldAdapter's child holder type.
     */
    public FoldHolder(View itemView) {
        super(itemView);
    }
}
