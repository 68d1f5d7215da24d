package com.lemon.ext;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Rounding a number to a whole one keeps its type. */
public class NumberKtTest {

    @Test
    public void floatAndDoubleAreRoundedAndTruncatedInTheirOwnType() {
        Float rounded = NumberKtKt.roundToInt(2.6f);
        Double truncated = NumberKtKt.truncateToInt(2.6d);
        assertEquals(3f, rounded, 0f);
        assertEquals(2d, truncated, 0d);
    }
}
