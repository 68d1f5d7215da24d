package com.lemon.faceu.common.module.splash.data;

/**
 * The skip button of a splash ad.
 */
public class SkipInfo {
    public String imagePath;
    public int width;
    public int height;
    /**
     * Starts as a zeroed point, so it is never null unless reassigned.
     */
    public LocatePoint locatePoint = new LocatePoint();
}
