/*
 * Callback that answers whether a facial, lips, blusher or eyebrow feature id is enabled.
 */
package com.draletro.beauty.params;

public interface FeatureChecker {
    boolean isFacialEnabled(int facialId);
    boolean isLipsEnabled(int facialId);
    boolean isBlusherEnabled(int facialId);
    boolean isEyebrowEnabled(int facialId);
}
