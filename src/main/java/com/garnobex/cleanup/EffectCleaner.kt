/*
 * Deletes unpacked effect directories in an anko doAsync block, then clears the matching storage
 * records. Each function deletes directories first and clears the storage list only after the loop
 * finishes.
 */
package com.garnobex.cleanup

import com.lemon.permission.runInBackground
import com.lemon.faceu.common.io.IOUtil
import com.lemon.faceu.common.storage.EffectStorageBase
import com.lemon.faceu.common.storage.EffectStorageV2
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.faceu.sdk.utils.StringUtils
import org.jetbrains.anko.doAsync

fun cleanAutoUpdateEffects(storage: EffectStorageV2) {
    storage.doAsync {
        runInBackground {
            // distinct keeps a path that is listed twice from being deleted twice.
            storage.getDirtyUnzipUrls().distinct().forEach { path ->
                IOUtil.deleteDirectoryByPath(path)
                Logger.i("EffectCleaner", "clean auto update effect path is $path")
            }
            storage.clearDirtyEffects()
        }
    }
}

fun cleanDownLineEffects(storage: EffectStorageBase) {
    storage.doAsync {
        runInBackground {
            storage.getDownLineEffects().distinct().forEach { effect ->
                val path = effect.getUnzipUrl()
                // Effects with no unzip path are skipped here but are still cleared from the
                // down-line list below.
                if (!StringUtils.isEmpty(path)) {
                    Logger.i("EffectCleaner", "clean down line effect id is ${effect.effectId} path is $path")
                    IOUtil.deleteDirectoryByPath(effect.getUnzipUrl())
                }
            }
            storage.clearDownLineEffects()
        }
    }
}
