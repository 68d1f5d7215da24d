/*
 * Finds the zip end-of-central-directory record and takes the central directory offset from it. It
 * then checks the 24-byte footer just before that offset for the signing block's size and magic.
 * After that it walks the length-prefixed id-value pairs that come before the footer and returns
 * the first value whose id matches. Any malformed or missing piece gives null rather than an
 * exception; only I/O failures throw.
 */
package com.lemon.faceu.common.system;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads an id-value pair from the APK Signing Block (the block before the zip central directory).
 */
final class ApkBlockReader {
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private ApkBlockReader() {
    }

    /** The value stored under id as UTF-8 text; null when the APK has no such entry. */
    static String readValue(String apkPath, int id) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            long eocd = findEndOfCentralDirectory(apk);
            if (eocd < 0) {
                return null;
            }
            // The central directory offset is the unsigned 4-byte field 16 bytes into the record.
            long cdOffset = readLE(apk, eocd + 16, 4);
            if (cdOffset < 32) {
                return null;
            }
            ByteBuffer footer = read(apk, cdOffset - 24, 24);
            long size = footer.getLong();
            if (footer.getLong() != MAGIC_LO || footer.getLong() != MAGIC_HI || size < 24 || size > cdOffset) {
                return null;
            }
            // size counts the pairs plus the footer, so the pairs start at cdOffset - size; with
            // cdOffset 10000 and size 1000 they span bytes 9000 to 9975.
            ByteBuffer pairs = read(apk, cdOffset - size - 8 + 8, (int) (size - 24));
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                // len covers the 4-byte id plus the value; a length that runs past the buffer ends
                // the whole search with null.
                if (len < 4 || len > pairs.remaining()) {
                    return null;
                }
                int pairId = pairs.getInt();
                byte[] value = new byte[(int) len - 4];
                pairs.get(value);
                if (pairId == id) {
                    return new String(value, StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    private static long findEndOfCentralDirectory(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        // Scans back from the last place a 22-byte record fits, over at most 65535 bytes of
        // trailing comment; a file under 22 bytes gives -1.
        for (long pos = length - 22; pos >= Math.max(0, length - 22 - 0xffff); pos--) {
            if (readLE(apk, pos, 4) == 0x06054b50L) {
                return pos;
            }
        }
        return -1;
    }

    private static long readLE(RandomAccessFile apk, long pos, int n) throws IOException {
        ByteBuffer b = read(apk, pos, n);
        return n == 4 ? (b.getInt() & 0xffffffffL) : b.getLong();
    }

    private static ByteBuffer read(RandomAccessFile apk, long pos, int n) throws IOException {
        byte[] bytes = new byte[n];
        apk.seek(pos);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
