package com.app.effect.core.data.model

import com.lemon.faceu.common.effectstg.EffectGroupInfo
import com.lemon.faceu.common.storage.EffectStorageBase
import com.lemon.faceu.common.storage.FilterEffect
import com.lemon.lib.lazy.lazyPropertyOf

val EffectGroupInfo.joinItems: String
    get() = items.joinToString()

/**
 * Lazily attached per instance, defaulting to an empty string until assigned.
 */
var EffectGroupInfo.prefix by lazyPropertyOf { _: EffectGroupInfo ->
    ""
}

/**
 * Lazily attached per instance, defaulting to false until assigned.
 */
var EffectGroupInfo.isRecommendGroup by lazyPropertyOf { _: EffectGroupInfo ->
    false
}

/**
 * Setting false writes status 0 rather than restoring any earlier status.
 */
var FilterEffect.isStatusOne: Boolean
    get() = getStatus() == 1
    set(value) = if (value) {
        setStatus(1)
    } else {
        setStatus(0)
    }

var FilterEffect.isStatusTwo: Boolean
    get() = getStatus() == 2
    set(value) = if (value) {
        setStatus(2)
    } else {
        setStatus(0)
    }

/**
 * Also reads true when the unzip path is null or empty, even if the status is not 3.
 */
var FilterEffect.isStatusThreeOrPathEmpty: Boolean
    get() = getStatus() == 3 || getUnzipPath().isNullOrEmpty()
    set(value) = if (value) {
        setStatus(3)
    } else {
        setStatus(0)
    }

/**
 * Unlike the setters above, false here means status 2, not 0.
 */
fun FilterEffect.setStatusThreeOrTwo(value: Boolean) = if (value) {
    setStatus(3)
} else {
    setStatus(2)
}

fun FilterEffect.saveTo(storage: EffectStorageBase) {
    storage.saveEffect(this)
}

fun FilterEffect.copyFrom(other: FilterEffect) {
    this.assign(other)
}

/**
 * Statuses 0, 2 and 4 count as idle.
 */
val FilterEffect.isStatusIdle: Boolean
    get() = getStatus() == 0 || getStatus() == 4 || getStatus() == 2

var FilterEffect.isStatusFour: Boolean
    get() = getStatus() == 4
    set(value) {
        if (value) {
            setStatus(4)
        }
    }
