/*
 * Caches filter effects and groups taken from an EffectListInfo, answers lookups and counts from
 * those caches, and reloads a single effect when the storage reports a change. The constructor
 * fills sparse arrays keyed by effect id and group id, and records which effects start with a
 * "new" flag. After subscribeEffectEvents, storage events with id 2 reach onChanged, which reads
 * the effect on a single background thread. It then replaces the cached entry on the UI thread and
 * notifies each listener queue whose watched fields differ. After unsubscribeEffectEvents, events
 * are dropped before any loading starts.
 */
package com.garnobex.update

import android.support.annotation.UiThread
import android.util.LongSparseArray
import com.app.effect.core.data.model.isStatusOne
import com.app.effect.core.data.model.isStatusThreeOrPathEmpty
import com.lemon.ext.asSequence
import com.lemon.faceu.common.storage.EffectListInfo
import com.lemon.faceu.common.storage.EffectStorageBase
import com.lemon.faceu.common.storage.FilterEffect
import com.lemon.faceu.common.storage.FilterGroupInfo
import com.lemon.faceu.common.storage2.LongKeyCache
import com.lemon.faceu.sdk.utils.Logger
import com.draletro.beauty.effect2.EffectShareInfo.isShareableType
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Receives storage events through LongKeyCache.Listener; all cache writes after construction
 * happen inside the uiThread block of notifyEffectChanged.
 */
class EffectInfoManager(val struct: EffectListInfo, val effectStructStorage: EffectStorageBase) : LongKeyCache.Listener {
    private val tag = "EffectInfoManager"

    /**
     * Non-null only between subscribeEffectEvents and unsubscribeEffectEvents; notifyEffectChanged
     * returns early while it is null and uses it as the doAsync receiver.
     */
    private var observerToken: Any? = null

    private val effectsById = LongSparseArray<FilterEffect>()
    /**
     * Maps a group id to the ids listed in its items, not its children, so a group can hold ids
     * that have no cached effect.
     */
    private val effectGroups = LongSparseArray<Set<Long>>()
    private val groupsById = LongSparseArray<FilterGroupInfo>()
    // Used only for detecting change
    private val onlineFlags = LongSparseArray<Boolean>()

    /**
     * One worker thread, so storage reads for successive change events run one at a time in
     * arrival order.
     */
    private val thread = Executors.newSingleThreadScheduledExecutor()

    /**
     * The !! makes construction throw if the struct has no urlPrefix.
     */
    val prefix = struct.urlPrefix!!

    /**
     * Concurrent queues let listeners be added or removed while another thread iterates them; a
     * listener added twice is called twice.
     */
    private val updateListeners = ConcurrentLinkedQueue<EffectUpdateListener>()
    private val toggleListeners = ConcurrentLinkedQueue<EffectToggleListener>()
    private val changeListeners = ConcurrentLinkedQueue<EffectChangeListener>()
    private val contentListeners = ConcurrentLinkedQueue<EffectContentListener>()
    private val flagListeners = ConcurrentLinkedQueue<EffectFlagListener>()

    var onEffectUpdated: ((effectId: Long) -> Unit)? = null
    var onEffectFailed: Function1<Long, Unit>? = null
    /**
     * Invoked on the UI thread for each change event whose effect could be read from storage,
     * before any field comparison.
     */
    var onEffectLoaded: Function1<Long, Unit>? = null

    init {
        // Runs at construction, so the caches are filled before any subscription can deliver
        // events.
        loadEffectGroups(struct.firsts)
    }

    @UiThread
    fun subscribeEffectEvents() {
        // Registers for event id 2, the only id onChanged handles.
        effectStructStorage.addListener(2, this)
        observerToken = Any()
    }

    @UiThread
    fun unsubscribeEffectEvents() {
        effectStructStorage.removeListener(2, this)
        observerToken = null
    }

    fun addUpdateListener(listener: EffectUpdateListener) {
        updateListeners.add(listener)
    }

    fun removeUpdateListener(listener: EffectUpdateListener) {
        updateListeners.remove(listener)
    }

    fun addToggleListener(listener: EffectToggleListener) {
        toggleListeners.add(listener)
    }

    fun removeToggleListener(listener: EffectToggleListener) {
        toggleListeners.remove(listener)
    }

    fun addChangeListener(listener: EffectChangeListener) {
        changeListeners.add(listener)
    }

    fun removeChangeListener(listener: EffectChangeListener) {
        changeListeners.remove(listener)
    }

    fun addContentListener(listener: EffectContentListener) {
        contentListeners.add(listener)
    }

    fun removeContentListener(listener: EffectContentListener) {
        contentListeners.remove(listener)
    }

    fun addFlagListener(listener: EffectFlagListener) {
        flagListeners.add(listener)
    }

    fun removeFlagListener(listener: EffectFlagListener) {
        flagListeners.remove(listener)
    }

    fun getEffect(effectId: Long): FilterEffect? {
        return effectsById[effectId]
    }

    fun getEffectsInGroup(groupId: Long): List<FilterEffect?> {
        // A group id with no cached items has a null entry here, and gives an empty list.
        return effectGroups[groupId]?.map { getEffect(it) } ?: emptyList()
    }

    /**
     * Reads struct.firsts directly rather than the caches and indexes the group's children list;
     * for a group with 3 children, index 3, a missing group or null children gives -1.
     */
    operator fun get(groupId: Long, effectInd: Int): Long {
        val group = struct.firsts?.firstOrNull {
            it.id == groupId
        }
        return group?.children?.getOrNull(effectInd)?.effectId ?: -1L
    }

    fun getGroupIdSequence(): Sequence<Long> {
        // LongSparseArray keeps its keys sorted, so group ids come out in ascending order.
        return effectGroups.asSequence().map { it.first }
    }

    fun getGroups(): List<FilterGroupInfo> {
        return groupsById.asSequence().map { it.second }.toList()
    }

    fun getGroup(id: Long): FilterGroupInfo? {
        return groupsById[id]
    }

    /**
     * Throws NoSuchElementException when no group holds the effect; when several do, the lowest
     * group id wins.
     */
    fun findGroupIdContaining(effectId: Long) = getGroupIdSequence().first { group ->
        isEffectInGroup(group, effectId)
    }

    fun isEffectInGroup(group: Long, effectId: Long): Boolean {
        return effectGroups[group]?.contains(effectId) == true
    }

    /**
     * Ids without a cached effect are skipped, and an unknown group counts 0.
     */
    fun countGroupUnflaggedEffects(group: Long): Int {
        return effectGroups[group]?.asSequence()?.mapNotNull {
            getEffect(it)
        }?.filterNot { it.isStatusThreeOrPathEmpty }?.count() ?: 0
    }

    fun countGroupDisplayEffects(group: Long): Int {
        return effectGroups[group]?.asSequence()?.mapNotNull {
            getEffect(it)
        }?.filter { it.isStatusThreeOrPathEmpty }?.count() ?: 0
    }

    /**
     * Counts effects still marked new whose own groupList does not name this group.
     */
    fun countUnownedEffects(group: Long): Int {
        return effectGroups[group]?.asSequence()?.mapNotNull {
            getEffect(it)
        }?.filter { it.isNew == 1 && !it.groupList.contains(group) }?.count() ?: 0
    }

    fun getSortedEffectIds(): List<Long> {
        return getSortedSpecialEffects().map { it.effectId }
    }

    fun getSortedSpecialEffects() = effectsById.asSequence().map { it.second }
        .filter { it.isStatusThreeOrPathEmpty }.sortedByDescending { it.useTime }.toList()

    /**
     * Effects with useTime 0 or below are left out; the rest are ordered most recent first.
     */
    fun getSortedTimedEffects() = effectsById.asSequence().map { it.second }
        .filter { it.useTime > 0 }.sortedByDescending { it.useTime }.toList()

    fun getUnflaggedEffects() = effectsById.asSequence().map { it.second }
        .filter { !it.isStatusThreeOrPathEmpty }.toList()

    /**
     * Together with the flagged effects that have useTime above 0, these make up every flagged
     * effect.
     */
    fun getExpiredFlaggedEffects() = effectsById.asSequence().map { it.second }
        .filter { it.isStatusThreeOrPathEmpty }
        .filter { it.useTime <= 0 }.toList()

    /**
     * Keeps the order and duplicates of the input, dropping ids with no cached effect.
     */
    fun getEffectsByIds(effectIds: List<Long>) = effectIds.asSequence()
        .mapNotNull { getEffect(it) }.toList()

    /**
     * targetId is taken as the effect id; data is ignored and other event ids do nothing.
     */
    override fun onChanged(eventId: Int, targetId: Long, data: Long) {
        when (eventId) {
            2 -> {
                notifyEffectChanged(targetId)
            }
        }
    }

    private fun loadEffectGroups(list: List<FilterGroupInfo>?) {
        // With a null list the caches stay empty and every lookup returns null, empty or 0.
        if (list == null) {
            Logger.i(tag, "effectGroupInfo is null ")
            return
        }
        // Taken once so every effect is measured against the same instant.
        val time = System.currentTimeMillis()

        // Cache effects
        list.asSequence().filter { it.children != null }
            .flatMap { it.children!!.asSequence() }.filterNotNull().onEach {
                // This mutates the effect objects held in the struct, which are the same ones
                // cached below.
                if (it.isStatusOne) {
                    it.isStatusOne = false
                }

                // Stays 1 only when it was 1, went online less than 172,800,000 ms (two days) ago
                // and has not been used since; online one day ago with useTime 0 gives 1, while
                // useTime after onlineTime gives 0.
                it.isNew = if (it.isNew == 1
                    && time - it.onlineTime < 24 * 60 * 60 * 1000 * 2
                ) {
                    if (it.useTime < it.onlineTime) 1 else 0
                } else {
                    0
                }
                // Only true values are recorded; a missing entry is read as false in
                // notifyEffectChanged.
                if (it.isNew == 1) {
                    onlineFlags.put(it.effectId, true)
                }
            }.forEach {
                // An effect listed under several groups is stored once, with the last occurrence
                // winning.
                effectsById.put(it.effectId, it)
            }

        // Cache groups
        list.asSequence().forEach { group ->
            groupsById.put(group.id, group)
        }

        // Cache group items
        list.asSequence().filter { it.items != null }.forEach { group ->
            effectGroups.put(group.id, group.items!!.toSet())
        }
    }

    // Reloads the effect off the main thread, then updates the cache and notifies listeners on the UI thread
    private fun notifyEffectChanged(effectId: Long) {
        val token = observerToken ?: return
        token.doAsync(executorService = thread) scheduler@{
            // If storage returns null, no callback fires and the cache is left unchanged.
            val newEffect = effectStructStorage.getEffectById(effectId) ?: return@scheduler
            uiThread {
                // With no cached entry, the new effect is compared against a default FilterEffect,
                // so any field differing from the defaults counts as a change.
                val oldEffectInfo = effectsById[effectId, FilterEffect()]
                onEffectLoaded?.run {
                    invoke(effectId)
                }

                // For example, a recorded true with a new isNew of 0 is a change, and the flag is
                // updated to false.
                val onlineChange = onlineFlags[effectId, false] != (newEffect.isNew == 1)
                if (onlineChange) {
                    onlineFlags.put(effectId, newEffect.isNew == 1)
                }

                val contentChange = oldEffectInfo.cyclicCount != newEffect.cyclicCount ||
                        oldEffectInfo.volumeControl != newEffect.volumeControl
                val gameChange = oldEffectInfo.isGame != newEffect.isGame
                val downloadChange = oldEffectInfo.downloadStatus != newEffect.downloadStatus
                val shareChange =
                    isShareableType(oldEffectInfo) != isShareableType(newEffect)

                // Stored before notifying, so a listener that calls getEffect already sees the new
                // value.
                effectsById.put(effectId, newEffect)

                // One event can fire several groups, always in this order: update, change, toggle,
                // content, flag.
                if (downloadChange) {
                    updateListeners.forEach {
                        it.onUpdate(effectId, newEffect.downloadStatus, newEffect)
                    }
                }
                if (shareChange) {
                    changeListeners.forEach {
                        it.onChange(effectId, newEffect)
                    }
                }
                if (onlineChange) {
                    toggleListeners.forEach {
                        it.onToggle(effectId, newEffect.isNew == 1, newEffect)
                    }
                }
                if (contentChange) {
                    contentListeners.forEach {
                        it.onContent(effectId, newEffect)
                    }
                }
                if (gameChange) {
                    flagListeners.forEach {
                        it.onFlag(effectId, newEffect)
                    }
                }
            }
        }
    }

    interface EffectUpdateListener {
        /**
         * status is the new effect's downloadStatus, sent only when it differs from the cached
         * one.
         */
        fun onUpdate(effectId: Long, status: Int, newEffect: FilterEffect)
    }

    interface EffectToggleListener {
        /**
         * online is true when the new effect's isNew is 1.
         */
        fun onToggle(effectId: Long, online: Boolean, newEffect: FilterEffect)
    }

    interface EffectChangeListener {
        fun onChange(effectId: Long, newEffect: FilterEffect)
    }

    interface EffectContentListener {
        fun onContent(effectId: Long, newEffect: FilterEffect)
    }

    interface EffectFlagListener {
        /**
         * Sent when isGame differs between the cached and reloaded effect.
         */
        fun onFlag(effectId: Long, newEffect: FilterEffect)
    }
}
