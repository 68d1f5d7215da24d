/*
 * Applies the same bounded, soft-referenced reuse scheme to ByteBuffers, matching on capacity
 * instead of array length. A reused buffer has its position and limit reset before it is returned,
 * and a new heap buffer is allocated when nothing fits.
 */
package com.lemon.faceu.common.pool;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ByteBufferPool {
    private int maxSize;
    List<SoftReference<ByteBuffer>> buffers;

    public ByteBufferPool(int maxSize) {
        this.maxSize = maxSize;
        buffers = new ArrayList<SoftReference<ByteBuffer>>();
    }

    public ByteBuffer acquire(int length) {
        ByteBuffer b = null;
        synchronized (this) {
            for (int i = buffers.size() - 1; i >= 0; i--) {
                SoftReference<ByteBuffer> softRef = buffers.get(i);
                if (softRef == null || softRef.get() == null) {
                    buffers.remove(i);
                    continue;
                }
                if (softRef.get().capacity() >= length) {
                    buffers.remove(i);
                    b = softRef.get();
                    break;
                }
            }
        }
        if (b == null) {
            return ByteBuffer.allocate(length);
        }
        // clear sets position to 0 and limit to capacity without zeroing bytes, so acquire(100)
        // served by a buffer of capacity 8192 returns limit 8192, not 100.
        b.clear();
        return b;
    }

    public void release(ByteBuffer b) {
        if (b == null) return;

        synchronized (this) {
            // Cleared references count toward maxSize until acquire removes them.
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
