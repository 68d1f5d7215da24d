/*
 * Extracts zip archives into a directory on a background worker, reading either from a file path
 * or from a ZipInputStream. Both overloads create an UnzipResult and pass it to the caller's block
 * before any work is queued. Extraction then runs through AsyncRunner on a single-thread executor.
 * The list of destination paths, or the exception, is delivered to the result on the UI thread.
 * Entries can be filtered by a case-insensitive match against their NameConverter-converted names,
 * and entries whose paths resolve outside destDir are skipped.
 */
package com.lemon.permission

import com.lemon.ext.fileWithDirs
import com.lemon.ext.fileWithParentDirs
import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

class ZipUtils private constructor() {
    companion object {
        /**
         * The pool has zero core threads, at most one thread and an unbounded queue, with a
         * 30-second keep-alive. Its thread is created on demand and ends after 30 seconds idle.
         * Unzips queue up and run one at a time in submission order.
         */
        private val thread: ExecutorService by lazy { ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>()) }

        fun unzip(
            zipFile: String,
            destDir: String,
            sequence: CharSequence? = null,
            block: (UnzipResult<List<String>, Exception>) -> Unit
        ) {
            val result = UnzipResult<List<String>, Exception>()
            // The block runs synchronously on the caller's thread, so anything it sets on the
            // result is in place before success or error arrives.
            block(result)

            // Returns the destination paths in archive order, with directory entries included.
            fun unzipEntries() = mutableListOf<String>().also {
                ZipFile(zipFile).use { zf ->
                val entries = zf.entries()

                while (entries.hasMoreElements()) {
                    val ze = entries.nextElement()
                    // Only entries whose converted name contains the sequence are extracted
                    if (sequence != null && !sequence.isBlank()) {
                        val zipName = NameConverter.convert(ze.name)
                        if (!zipName.contains(sequence, true)) {
                            continue
                        }
                    }
                    val destFileName = "$destDir${File.separator}${ze.name}"
                    // Entries that would land outside destDir are skipped
                    if (!File(destFileName).canonicalPath.startsWith(File(destDir).canonicalPath + File.separator)) {
                        continue
                    }
                    it.add(destFileName)
                    if (ze.isDirectory) {
                        destFileName.fileWithDirs()
                    } else {
                        // Both streams use 8 KiB buffers, and use closes them even when the copy
                        // throws.
                        destFileName.fileWithParentDirs().outputStream().buffered(8 * 1024)
                            .use { out ->
                                zf.getInputStream(ze).buffered(8 * 1024).use { its ->
                                    its.copyTo(out)
                                }
                            }
                    }
                }
                }
            }

            // If unzipEntries throws, the exception goes to onError, so a failure part-way through
            // gives no path list at all.
            async(executorService = thread) {
                AsyncRunner.execute(task = { unzipEntries() }, doneCallback = {
                    onSuccess { list ->
                        uiThread {
                            result.success(list)
                        }
                    }
                    onError { error ->
                        uiThread {
                            result.error(error)
                        }
                    }
                })
            }
        }

        /**
         * Reads the stream sequentially from its current position. Nothing in this method closes
         * the stream.
         */
        fun unzip(
            zipInputStream: ZipInputStream,
            destDir: String,
            sequence: CharSequence? = null,
            block: (UnzipResult<List<String>, Exception>) -> Unit
        ) {
            val result = UnzipResult<List<String>, Exception>()
            block(result)

            fun unzipEntries(): MutableList<String> {
                val list = mutableListOf<String>()
                while (true) {
                    // nextEntry moves to the next entry's data, so a skipped entry's bytes are
                    // passed over without being read. A null entry ends the loop.
                    val ze: ZipEntry = zipInputStream.nextEntry ?: break
                    // Only entries whose converted name contains the sequence are extracted
                    if (sequence != null && !sequence.isBlank()) {
                        val zipName = NameConverter.convert(ze.name)
                        if (!zipName.contains(sequence, true)) {
                            continue
                        }
                    }
                    val destFileName = "$destDir${File.separator}${ze.name}"
                    // Entries that would land outside destDir are skipped
                    if (!File(destFileName).canonicalPath.startsWith(File(destDir).canonicalPath + File.separator)) {
                        continue
                    }
                    list.add(destFileName)
                    if (ze.isDirectory) {
                        destFileName.fileWithDirs()
                    } else {
                        destFileName.fileWithParentDirs()
                        val bufferSize = 1024 * 8
                        val bos = FileOutputStream(destFileName)
                        var len: Int
                        val buffer = ByteArray(bufferSize)
                        // read returns -1 at the end of the current entry, not of the whole
                        // stream, so this loop copies exactly one entry.
                        while (zipInputStream.read(buffer).also { len = it } != -1) {
                            bos.write(buffer, 0, len)
                        }
                        bos.close()
                    }
                }
                return list
            }

            // This uses the same single-thread executor as the file overload, so stream-based and
            // file-based unzips never run at the same time.
            async(executorService = thread) {
                AsyncRunner.execute(task = { unzipEntries() }, doneCallback = {
                    onSuccess { list ->
                        uiThread {
                            result.success(list)
                        }
                    }
                    onError { error ->
                        uiThread {
                            result.error(error)
                        }
                    }
                })
            }

        }
    }
}
