/*
 * Pairs an effect's download info with the path it was unzipped into.
 */
package com.garnobex.lib.sdk.update.core.download

data class EffectZipInfo(val effectDownloadInfo: EffectDownloadInfo, val unzipFilePath: String)
