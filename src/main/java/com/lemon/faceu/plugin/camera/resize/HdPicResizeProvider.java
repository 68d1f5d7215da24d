/*
 * When enabled, returns texture bounds offset by a per-size point from the device compatibility
 * config; otherwise returns null like its parent.
 */
package com.lemon.faceu.plugin.camera.resize;

import android.graphics.Point;

import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lm.fucamera.display.RenderFactory;

import java.util.Map;

public class HdPicResizeProvider extends DefaultResizeProvider {
    private final boolean hdPicEnabled;

    public HdPicResizeProvider(boolean hdPicEnabled) {
        this.hdPicEnabled = hdPicEnabled;
    }

    @Override
    public int[] generateTextureIds(RenderFactory.RenderParams params) {
        if (hdPicEnabled) {
            Map<String, Point> hdPicResizeInfo = CompatConfig.cameraInfo.getHdPicResizeInfo();
            if (hdPicResizeInfo != null) {
                Point point = hdPicResizeInfo.get(params.left + "x" + params.top);
                if (point != null) {
                    // Keyed by left x top, e.g. 1080x1440 with point (8, 12) gives {-8, -12, 1096,
                    // 1464}; with no entry the method falls through to null.
                    return new int[] { -point.x, -point.y, params.left + point.x * 2, params.top + point.y * 2};
                }
            }
        }
        return null;
    }
}
