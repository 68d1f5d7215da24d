/*
 * Named integer strength constants used as defaults by FilterStrengthManager; several names share
 * one value, for example four names equal 30, so the letter suffix tells names apart, not values.
 */
package com.lemon.faceu.common.filterstrength;

public interface FilterStrengths {
    static final int VALUE_0_A = 0;

    static final int VALUE_30_D = 30;

    static final int VALUE_30_A = 30;

    static final int VALUE_30_B = 30;

    static final int VALUE_30_C = 30;

    static final int VALUE_40_A = 40;

    static final int VALUE_20_A = 20;

    static final int VALUE_50_A = 50;

    static final int VALUE_50_B = 50;

    static final int VALUE_70_A = 70;

    static final int VALUE_70_B = 70;

    static final int VALUE_80_A = 80;
}
