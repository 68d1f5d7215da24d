/*
 * Error codes and messages passed to ShareCallback.onError; ERR_ACTIVITY_GONE pairs with
 * MSG_ACTIVITY_GONE when the target Activity is gone or finishing.
 */
package com.lemon.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ShareConstants {
    public static final int ERR_ACTIVITY_GONE = 1;
    public static final int ERR_GENERIC = 2;
    public static final String MSG_SHARE_FAILED = "share failure!";
    public static final String MSG_ACTIVITY_GONE = "activity has finish or recycler!";


    /**
     * These annotations are kept only in source and list no permitted values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorType {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultType {

    }
}
