/*
 * Holds four int type constants, 0 to 3, and a source-only marker annotation.
 */
package com.draletro.beauty.posture;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PostureConstants {
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    /**
     * SOURCE retention means the compiler drops this annotation, so it never appears at runtime or
     * through reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyMarker {
    }
}
