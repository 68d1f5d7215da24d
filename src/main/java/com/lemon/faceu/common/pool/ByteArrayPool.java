/*
 * Keeps a bounded list of soft-referenced byte arrays so callers can reuse buffers. acquire scans
 * from the newest entry and drops entries the garbage collector has cleared. It removes and
 * returns the first array at least as long as requested, or allocates a new one if none fits.
 * release puts an array back unless the list already holds maxSize entries, and all list access
 * runs under the pool's own lock.
 */
package com.lemon.faceu.common.pool;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ByteArrayPool {
    private int maxSize;
    List<SoftReference<byte[]>> buffers;

    public ByteArrayPool(int maxSize) {
        this.maxSize = maxSize;
        buffers = new ArrayList<SoftReference<byte[]>>();
    }

    /**
     * A reused array can be longer than requested and keeps its old contents; for example, a
     * released 4096-byte array satisfies acquire(1000).
     */
    public byte[] acquire(int length) {
        byte[] b = null;
        synchronized (this) {
            for (int i = buffers.size() - 1; i >= 0; i--) {
                SoftReference<byte[]> softRef = buffers.get(i);
                if (softRef == null || softRef.get() == null) {
                    buffers.remove(i);
                    continue;
                }
                if (softRef.get().length >= length) {
                    buffers.remove(i);
                    b = softRef.get();
                    break;
                }
            }
        }
        if (b == null) {
            return new byte[length];
        }
        return b;
    }

    public void release(byte[] b) {
        if (b == null) return;

        synchronized (this) {
            // Cleared references still count toward maxSize until a later acquire prunes them, and
            // a full pool simply drops the array.
            if (buffers.size() < maxSize) {
                buffers.add(new SoftReference(b));
            }
        }
    }

    public void clear() {
        synchronized (this) {
            buffers.clear();
        }
    }

    public int size() {
        synchronized (this) {
            return buffers.size();
        }
    }
}
