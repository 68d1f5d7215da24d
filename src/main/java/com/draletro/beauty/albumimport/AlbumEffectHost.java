/*
 * Contract for an owner of a distortion filter listener that tracks whether distortion is active
 * and maps an int value to face adjust levels.
 */
package com.draletro.beauty.albumimport;

import com.lemon.faceu.common.config3.FaceAdjustConfigData;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionActionListener;

public interface AlbumEffectHost {
    void setDistortionFilter(DistortionActionListener filter);

    boolean isDistortionActive();
    void setDistortionActive(boolean active);

    FaceAdjustConfigData.FaceAdjustLevels getDistortionParam(int value);

}
