/*
 * Single callback that receives the FilterEffect the user selected.
 */
package com.draletro.beauty.albumimport.listener;

import com.lemon.faceu.common.storage.FilterEffect;

public interface SelectionListener {
    void notifySelected(FilterEffect filterEffect);
}
