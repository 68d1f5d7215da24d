/*
 * Reports display features from global compatibility settings, a static readiness flag, and a
 * stored user setting.
 */
package com.lemon.faceu.plugin.camera.preview;

import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.core.AppCore;
import com.lm.fucamera.display.DisplayCapabilities;

public class RenderCapability extends DisplayCapabilities
{
    /**
     * The Fu filter counts as enabled only once this is true.
     */
    public static boolean fuReady = false;

    @Override
    public boolean isFuSupported()
    {
        return CompatConfig.filterInfo.supportsFu;
    }

    @Override
    public boolean isFuFilterEnabled()
    {
        return CompatConfig.filterInfo.supportsFu && CompatConfig.filterInfo.glMode != 0 && fuReady;
    }

    @Override
    public boolean isMirrorEnabled()
    {
        // Mirroring is on when the stored value is 0 or absent, since the default is 0.
        return AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20153, 0) == 0;
    }
}
