/*
 * Holds the latest recommended effect group from RecommendLoader and hands it out checked against
 * effect storage. init creates the loader and subscribes to effect-update events, which start a
 * loader update. The loader callbacks store the group, show index and a raised version under a
 * lock, then drop the loader. Readers call fetchRecommendData for a consistent snapshot and
 * hasVersionChanged to test whether a snapshot is stale.
 */
package com.draletro.beauty

import com.app.effect.core.data.model.isRecommendGroup
import com.lemon.faceu.common.core.ModuleLifecycle
import com.lemon.faceu.common.event.EffectUpdateSuccessEvent
import com.lemon.faceu.common.storage.EffectStorageBase
import com.lemon.faceu.common.storage.FilterGroupInfo
import com.lemon.faceu.sdk.event.EventBus
import com.lemon.faceu.sdk.event.EventData
import com.lemon.faceu.sdk.event.EventListener
import com.lemon.faceu.sdk.utils.Logger
import com.draletro.beauty.update.RecommendLoader

object EffectRecommendCore : ModuleLifecycle, RecommendLoader.RecommendListener {

    private var groupInfo: FilterGroupInfo? = null
    /**
     * Starts at 0 and rises by one on each successful load, so any snapshot taken before a load
     * carries a smaller number.
     */
    private var version = 0
    private var showIndex = -1
    private var recommendLoader: RecommendLoader? = null

    private val eventListener = object : EventListener() {
        override fun onEvent(data: EventData): Boolean {
            requestUpdate()
            return false
        }
    }

    override fun init() {
        recommendLoader = RecommendLoader()
        recommendLoader?.setListener(this)
        EventBus.getInstance().addListener(EffectUpdateSuccessEvent.ID, eventListener)
    }

    private var updateRequested = false
    /**
     * The flag is set before update is called and is never cleared here, so later update events do
     * not start another update.
     */
    private fun requestUpdate() {
        if (updateRequested) return
        updateRequested = true
        recommendLoader?.update()
    }

    override fun release() {
        releaseLoader()
    }

    private fun releaseLoader() {
        recommendLoader?.setListener(null)
        recommendLoader = null
    }

    /**
     * Builds a group holding only the effects that storage returns for the stored ids, or null if
     * it returns none. For example, items [a, b, c] with only a and c stored gives items [a, c].
     */
    private fun filterGroupInfo(groupInfo: FilterGroupInfo, storageV2: EffectStorageBase): FilterGroupInfo? {
        val inStorage = storageV2.getEffectsByIds(groupInfo.items)
        return if (inStorage.isNullOrEmpty()) null
        else FilterGroupInfo(groupInfo).apply {
            children = inStorage
            items = inStorage.map { it.effectId }
        }
    }

    fun fetchRecommendData(storageV2: EffectStorageBase): RecommendDataInfo {
        val verison: Int
        val groupInfo: FilterGroupInfo?
        val showIndex: Int
        // Reads all three fields under one lock so a snapshot never pairs a new group with an old
        // index or version; the storage lookup runs outside the lock.
        synchronized(this) {
            verison = version
            groupInfo = this.groupInfo
            showIndex = this.showIndex
        }
        val inStorage = groupInfo?.let { filterGroupInfo(it, storageV2) }
        if (inStorage != null) inStorage.isRecommendGroup = true
        return RecommendDataInfo(showIndex, verison, inStorage)
    }

    /**
     * Reads version without the lock; for example, a caller holding version 0 gets true once a
     * load has raised it to 1.
     */
    fun hasVersionChanged(version: Int): Boolean = EffectRecommendCore.version != version

    override fun onRecommendLoaded(groupInfo: FilterGroupInfo?, showIndex: Int) {
        synchronized(this) {
            this.groupInfo = groupInfo
            this.showIndex = showIndex
            this.version ++
        }
        Logger.e("EffectRecommendSubCore", "请求贴纸推荐信息成功")
        // Clearing the listener and the loader leaves requestUpdate with nothing to call
        // afterwards.
        releaseLoader()
    }

    override fun onRecommendFailed(errorCode: Int) {
        Logger.e("EffectRecommendSubCore", "请求贴纸推荐信息失败")
        releaseLoader()
    }
}
