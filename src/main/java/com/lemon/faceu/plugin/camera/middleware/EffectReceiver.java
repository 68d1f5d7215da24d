/*
 * Effect operations that a backend accepts: apply or unload effects, set named float parameters,
 * apply exposure from a path, and toggle an effect by path.
 */
package com.lemon.faceu.plugin.camera.middleware;

import com.lemon.faceu.common.storage.FilterEffect;

public interface EffectReceiver {

    void applyEffect(FilterEffect effectInfo);

    void setFloatParam(String param, float value);

    void applyExposure(String path);

    void unloadEffect(int effectType);

    void setEffectEnabled(String path, boolean enabled);
}
