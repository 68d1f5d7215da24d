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
        // One controller is shared by every subscription to this observable.
        val controller = createController()
        var shouldNotifyError = true
        return createObservable<Pair<EffectListInfo, EffectStorageBase>> {
            controller.setCallback(object: UpdateExecutor.UpdateCallback {
                override fun onSuccess(effectStruct: EffectListInfo) {
                    this@createObservable.onNext(effectStruct to storage)
                    // The callback is dropped after the first result, so each update delivers at
                    // most one value.
                    controller.setCallback(null)
                }

                override fun onError(code: Int) {
                    // Once local data has been emitted, update errors are swallowed and
                    // subscribers keep the cached list.
                    if (shouldNotifyError) {
                        this@createObservable.onError(IllegalStateException("failed to update effect struct with error code:$code"))
                    }
                    controller.setCallback(null)
                }
            })
            // Reset on each subscription so a new subscriber without local data sees errors.
            shouldNotifyError = true

            //尝试去获取本地存在的数据
            controller.loadLocal()?.let { effectList ->
                onNext(effectList to storage)
                shouldNotifyError = false
            }

            // 开始请求更新
            controller.startUpdate()
        }.doOnDispose {
            // Removing the callback on dispose stops results from reaching a disposed emitter.
            controller.setCallback(null)
            shouldNotifyError = false
        }
    }
}
