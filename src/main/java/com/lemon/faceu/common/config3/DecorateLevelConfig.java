/*
 * Subclass of FaceAdjustConfigData.FaceAdjustLevels that only passes its integer id to the parent
 * constructor.
 */
package com.lemon.faceu.common.config3;

public class DecorateLevelConfig extends FaceAdjustConfigData.FaceAdjustLevels {
    private static final int UNUSED_FLAG = 0;

    public DecorateLevelConfig(int decorateId) {
        super(decorateId);
    }
}
