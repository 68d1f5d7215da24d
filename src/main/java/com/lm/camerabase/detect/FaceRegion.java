/*
 * A rectangle plus an integer type, cleared in place by reset() rather than replaced.
 */
package com.lm.camerabase.detect;

import android.graphics.Rect;

public class FaceRegion {
    public Rect rect = new Rect();
    public int type;


    public void reset() {
        this.rect.set(0, 0, 0, 0);
        this.type = 0;
    }
}
