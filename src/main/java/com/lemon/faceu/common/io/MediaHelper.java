package com.lemon.faceu.common.io;

import com.lemon.faceu.common.core.AppCore;

/**
 * Tells the media store about files the app saved, so galleries show them.
 */
public final class MediaHelper {
    private MediaHelper() {
    }

    /**
     * Needs AppCore initialized, because the context comes from it.
     */
    public static void notifyMediaScanner(String path) {
        IOUtil.scanFileToMediaStore(AppCore.getInstance().getContext(), path);
    }
}
