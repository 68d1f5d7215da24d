package com.lemon.faceu.common.io;

/**
 * The store AppCore hands out for images (getImageStore); the app keeps nothing in it yet.
 */
public class ImageStore {
}
