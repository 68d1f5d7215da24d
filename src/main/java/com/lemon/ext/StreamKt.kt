/*
 * Copies a stream in fixed-size chunks and reports the running byte total after each chunk, then
 * returns that total. The stream is not closed here.
 */
package com.lemon.ext

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

@Throws(IOException::class)
inline fun InputStream.copyTo(
    out: OutputStream, bufferSize: Int = 1024 * 8,
    crossinline block: (totalSize: Long) -> Unit
): Long {
    val buffer = ByteArray(bufferSize)
    var nwBytes = read(buffer)
    var totalBytes = 0L
    while (nwBytes >= 0) {
        out.write(buffer, 0, nwBytes)
        totalBytes += nwBytes
        nwBytes = read(buffer)
        // This runs once per written chunk, after the next read. An empty stream returns 0 without
        // ever calling the block.
        block.invoke(totalBytes)
    }
    return totalBytes
}
