/*
 * Snapshot from fetchRecommendData: show index, version and storage-filtered group.
 */
package com.draletro.beauty

import com.lemon.faceu.common.storage.FilterGroupInfo

data class RecommendDataInfo(
    val showIndex: Int,
    val version: Int,
    val groupInfo: FilterGroupInfo?
)
