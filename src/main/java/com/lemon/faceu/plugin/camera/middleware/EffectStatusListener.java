/*
 * Receives the whole current status list after each native apply or unload.
 */
package com.lemon.faceu.plugin.camera.middleware;

import java.util.List;

/**
 * 类EffectStatusListener的实现描述：特效状态监听器
 */

public interface EffectStatusListener {

    void onEffectStatusChanged(List<EffectStatus> statusList);
}
