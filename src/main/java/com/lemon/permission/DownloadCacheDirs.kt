/*
 * Names and creates temporary download files that the JVM deletes on exit, and resolves the
 * download cache directory from CachePaths once, on first use.
 */
package com.lemon.permission

import com.lemon.cache.CachePaths
import com.lemon.ext.fileWithDirs
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DownloadCacheDirs {
    fun currentTimestamp(): String {
        // SS prints milliseconds with at least two digits: 5 ms gives 05, and 123 ms gives 123.
        val formatter = SimpleDateFormat("yyyyMMddHHmmssSS", Locale.US)
        val date = Date(System.currentTimeMillis())
        return formatter.format(date)
    }

    @Throws(IOException::class)
    fun createTempFile(fileName: String): File {
        val file = File.createTempFile("tmp", fileName)
        file.deleteOnExit()
        return file
    }

    @Throws(IOException::class)
    fun createTempFile(): File {
        return createTempFile(currentTimestamp())
    }

    val defaultDownloadCacheDir: File by lazy { CachePaths.downloadCacheDir.fileWithDirs() }
}
