/*
 * Wraps a native encryption routine from the ttEncrypt library, which is loaded once when the
 * class initializes.
 */
package com.bytedance.tea.frameworks.core.encrypt;

import com.bytedance.tea.common.utility.Logger;

public class TTEncryptUtils {

    static {
        // A load failure is only printed, so the class still initializes and later calls fail
        // inside encrypt instead.
        try {
            System.loadLibrary("ttEncrypt");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static byte[] encrypt(byte[] content, int length) {
        try {
            return ttEncrypt(content, length);
        } catch (Throwable e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static native byte[] ttEncrypt(byte[] content, int length);
}
