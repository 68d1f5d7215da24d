/*
 * Immutable result of one download: a save path plus two Long values from the listener.
 */
package com.garnobex.lib.sdk.update.core.download

data class EffectDownloadInfo(val savePath: String, val downloadTime: Long, val fileSize: Long)
