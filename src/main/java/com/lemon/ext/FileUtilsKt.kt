/*
 * Extension functions that treat a String as a file path and create, delete, copy, measure or open
 * that file. Some of them create missing parent directories first.
 */
package com.lemon.ext

import java.io.File
import java.io.InputStream
import java.io.OutputStream

inline fun String.deleteFile() {
    File(this).delete()
}

inline fun String.fileWithParentDirs(): File {
    val file = File(this)
    val dir = file.parentFile
    dir?.mkdirs()

    return file
}

inline fun String.fileLength() = File(this).length()

/**
 * Calls mkdirs on the path itself, so the path becomes a directory; fileWithParentDirs creates
 * only the parents.
 */
inline fun String.fileWithDirs(): File {
    val file = File(this)
    file.mkdirs()

    return file
}

inline fun String.copyRecursivelyToPath(dst: String) {
    // Missing parents of dst are created first, and overwrite is true, so an existing target is
    // replaced.
    File(this).copyTo(dst.fileWithParentDirs(), true)
}

inline fun String.copyRecursivelyTo(dst: File) {
    File(this).copyTo(dst, true)
}

inline fun String.openOutputStream(): OutputStream {
    val file = File(this)
    // Parent directories are not created here, so createNewFile throws if the parent is missing;
    // openBufferedOutputStream creates them.
    if (!file.exists()) file.createNewFile()

    return file.outputStream()
}

inline fun String.openBufferedOutputStream(bufferSize: Int = DEFAULT_BUFFER_SIZE): OutputStream {
    val file = File(this)
    if (!file.exists()) {
        file.parentFile?.mkdirs()
        file.createNewFile()
    }

    return file.outputStream().buffered(bufferSize)
}

inline fun String.openInputStream(): InputStream {
    val file = File(this)
    return file.inputStream()
}

inline fun String.openBufferedInputStream(bufferSize: Int = DEFAULT_BUFFER_SIZE): InputStream {
    val file = File(this)
    return file.inputStream().buffered(bufferSize)
}

/**
 * Only a zero-length string becomes null; a string of spaces is returned unchanged.
 */
inline fun String.nullIfEmpty() = if (isEmpty()) null else this
