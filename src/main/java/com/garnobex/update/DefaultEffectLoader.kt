/*
 * Default loader that uses the app core's effectStorageV2 and gives each observable a fresh
 * EffectUpdateExecutor.
 */
package com.garnobex.update

import com.lemon.faceu.common.core.AppCore
import com.lemon.faceu.common.storage.EffectStorageBase
import com.draletro.beauty.update.EffectUpdateExecutor
import com.draletro.beauty.update.UpdateExecutor

/**
 * 默认
 */
object DefaultEffectLoader : BaseEffectLoader() {

    override val storage = AppCore.getInstance().effectStorageV2 as EffectStorageBase

    /**
     * Widens createController from protected to public.
     */
    public override fun createController() = newController() as UpdateExecutor

    private fun newController() = EffectUpdateExecutor()
}
