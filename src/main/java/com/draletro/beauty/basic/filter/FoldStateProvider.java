package com.draletro.beauty.basic.filter;

/**
 * Tells whether the filter board is unfolded.
 */
public interface FoldStateProvider {
    boolean isUnfolded();
}
