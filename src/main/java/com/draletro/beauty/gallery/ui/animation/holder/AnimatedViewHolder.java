/*
 * Base holder for list items that animate in and out: subclasses apply their own show and hide
 * effects to the animator passed in, and may override the two empty hooks.
 */
package com.draletro.beauty.gallery.ui.animation.holder;

import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AnimatedViewHolder extends RecyclerView.ViewHolder {
    public AnimatedViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void showAnimation(ViewPropertyAnimatorCompat animate);

    public abstract void hideAnimation(ViewPropertyAnimatorCompat animate);

    /**
     * Both hooks do nothing by default.
     */
    public void onShowStart() {

    }

    public void onHideEnd() {

    }
}
