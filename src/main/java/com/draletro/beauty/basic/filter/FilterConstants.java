package com.draletro.beauty.basic.filter;

/**
 * Keys of the filter panel's stored settings.
 */
public class FilterConstants {
    /**
     * Key-value store key of the filter type last chosen.
     */
    public static final int FILTER_TYPE_KEY = 101;
}
