/*
 * Equality check that tolerates null: two nulls match, and a null lhs with a non-null rhs is
 * false.
 */
package com.draletro.beauty.posture;

public class ObjectUtils {

    public static boolean equals(Object lhs, Object rhs) {
        return lhs == rhs || lhs != null && lhs.equals(rhs);
    }
}
