package com.lemon.faceu.common.module.splash.data;

import java.io.Serializable;

/**
 * Where a splash button sits: fractions of the free horizontal (left) and vertical (down) space;
 * square == 1 places it by the width alone.
 */
public class LocatePoint implements Serializable {
    /**
     * AdPlayInfo parcels these three fields by hand, so keep it in step with any change here.
     */
    public double left;
    public double down;
    public int square;
}
