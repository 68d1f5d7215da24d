/*
 * Extension helpers over FilterGroupInfo and FilterEffect. Group helpers join the group's items
 * and attach delegated prefix and recommend-group values. Effect helpers map the integer from
 * getDownloadStatus and setDownloadStatus onto booleans, and several of their setters write 0 when
 * given false.
 */
package com.app.effect.core.data.model

import com.lemon.faceu.common.storage.FilterGroupInfo
import com.lemon.faceu.common.storage.EffectStorageBase
import com.lemon.faceu.common.storage.FilterEffect
import com.lemon.lazy.delegateOf

/**
 * Items are joined with joinToString's defaults, so the separator is a comma and a space.
 */
val FilterGroupInfo.joinItems: String
    get() = items.joinToString()

/**
 * The lambda ignores its group and supplies an empty string.
 */
var FilterGroupInfo.prefix by delegateOf { _: FilterGroupInfo ->
    ""
}

var FilterGroupInfo.isRecommendGroup by delegateOf { _: FilterGroupInfo ->
    false
}

var FilterEffect.isStatusOne: Boolean
    get() = getDownloadStatus() == 1
    set(value) = if (value) {
        setDownloadStatus(1)
    } else {
        setDownloadStatus(0)
    }

var FilterEffect.isStatusTwo: Boolean
    get() = getDownloadStatus() == 2
    set(value) = if (value) {
        setDownloadStatus(2)
    } else {
        setDownloadStatus(0)
    }

/**
 * This also reads true when the unzip URL is null or empty, so setting it to false does not always
 * make it read false.
 */
var FilterEffect.isStatusThreeOrPathEmpty: Boolean
    get() = getDownloadStatus() == 3 || getUnzipUrl().isNullOrEmpty()
    set(value) = if (value) {
        setDownloadStatus(3)
    } else {
        setDownloadStatus(0)
    }

fun FilterEffect.setStatusThreeOrTwo(value: Boolean) = if (value) {
    setDownloadStatus(3)
} else {
    setDownloadStatus(2)
}

fun FilterEffect.saveTo(storage: EffectStorageBase) {
    storage.saveEffect(this)
}

fun FilterEffect.copyFrom(other: FilterEffect) {
    this.copyFrom(other)
}

/**
 * Statuses 0, 4 and 2 count as idle; 1 and 3 do not.
 */
val FilterEffect.isStatusIdle: Boolean
    get() = getDownloadStatus() == 0 || getDownloadStatus() == 4 || getDownloadStatus() == 2

var FilterEffect.isStatusFour: Boolean
    get() = getDownloadStatus() == 4
    set(value) {
        if (value) {
            setDownloadStatus(4)
        }
    }
