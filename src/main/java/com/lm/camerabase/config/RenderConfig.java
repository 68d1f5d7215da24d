/*
 * A per-instance rendering switch that stays off until setRenderingEnabled(true) is called.
 */
package com.lm.camerabase.config;

public class RenderConfig {
    private boolean renderingEnabled = false;

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    public void setRenderingEnabled(boolean renderingEnabled) {
        this.renderingEnabled = renderingEnabled;
    }

}
