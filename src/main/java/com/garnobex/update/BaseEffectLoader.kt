/*
 * Turns an UpdateExecutor's listener callbacks into an Rx Observable of the effect list paired
 * with its storage. Each call builds its own executor. On subscription it emits any locally loaded
 * list, then requests an update. The listener detaches itself after the first success or error,
 * and disposal detaches it as well.
 */
package com.garnobex.update

import com.lemon.ext.createObservable
import com.lemon.faceu.common.storage.EffectListInfo
import com.lemon.faceu.common.storage.EffectStorageBase
import com.draletro.beauty.update.UpdateExecutor
import io.reactivex.Observable

/**
 * 更新实现
 */
sealed class BaseEffectLoader {

    abstract val storage: EffectStorageBase

    protected abstract fun createController(): UpdateExecutor

    /**
     * 创建更新表的轮询器,每次订阅会重新进行一次更新
     */
    fun createEffectObservable(): Observable<Pair<EffectListInfo, EffectStorageBase>> {
        val controller = createController()
        // This flag is shared by the listener and disposal. Once local data has been emitted, a
        // failed update is swallowed rather than raised, so subscribers keep the cached list.
        var shouldNotifyError = true
        return createObservable<Pair<EffectListInfo, EffectStorageBase>> {
            controller.setListener(object: UpdateExecutor.UpdateListener {
                override fun onSuccess(effectStruct: EffectListInfo) {
                    it.onNext(effectStruct to storage)
                    controller.setListener(null)
                }

                override fun onError(code: Int) {
                    if (shouldNotifyError) {
                        it.onError(IllegalStateException("failed to update effect struct with error code:$code"))
                    }
                    controller.setListener(null)
                }
            })
            // The flag is reset on every subscription, so an earlier run that emitted local data
            // does not silence errors in this one.
            shouldNotifyError = true

            //尝试去获取本地存在的数据
            controller.loadLocalEffects()?.let { effectList ->
                it.onNext(effectList to storage)
                shouldNotifyError = false
            }

            // 开始请求更新
            controller.updateIfExpired(true, 0)
        }.doOnDispose {
            // Clearing the listener keeps a late callback from reaching a disposed emitter.
            controller.setListener(null)
            shouldNotifyError = false
        }
    }
}
