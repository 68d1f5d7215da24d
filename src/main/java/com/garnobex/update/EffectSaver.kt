/*
 * Applies a caller's changes to an effect under the effect's lock, then queues a storage write.
 */
package com.garnobex.update

import com.lemon.faceu.common.storage.EffectStorageBase
import com.lemon.faceu.common.storage.FilterEffect
import org.jetbrains.anko.doAsync

/**
 * 用于存储更新
 */
fun saveEffect(effectInfo: FilterEffect,
               storage: EffectStorageBase,
               task: (FilterEffect) -> Unit) {
    synchronized(effectInfo) {
        // The mask is reset before the task, read right after it and reset again, so localId comes
        // from this task's run alone.
        effectInfo.resetBitMask()

        task(effectInfo)

        val values = effectInfo.toContentValues()
        val localId = effectInfo.getBitMask()
        effectInfo.resetBitMask()
        // The write runs later, outside the lock, using the values captured while the lock was
        // held.
        effectInfo.doAsync {
            storage.updateOrInsertEffect(effectInfo.effectId, localId, values)
        }
    }
}
