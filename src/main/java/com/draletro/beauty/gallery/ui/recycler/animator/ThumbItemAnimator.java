package com.draletro.beauty.gallery.ui.recycler.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the thumbnail grid: the support library's default add, remove, move and change
 * animations.
 */
public class ThumbItemAnimator extends DefaultItemAnimator {
}
