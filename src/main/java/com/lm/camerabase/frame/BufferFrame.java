/*
 * Holds its own copy of the latest frame bytes together with size, pixel format and mirror flag,
 * guarded by a read-write lock. set() copies incoming data under the write lock. Readers call
 * acquire(), use the returned FrameData and then call release(), which drops the read lock.
 */
package com.lm.camerabase.frame;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 *  帧只是容器的作用，实现Frame接口方法，作为一个数据管理
 */
public class BufferFrame implements Frame {
    private ByteBuffer buffer = null;
    private int pixelFormat = UNSET;
    private int width = UNSET;
    private int height = UNSET;
    private ReentrantReadWriteLock lock = null;
    public boolean mirrored = false;
    private boolean mirror = false;

    public BufferFrame() {
        lock = new ReentrantReadWriteLock();
    }

    @Override
    public Frame.FrameData acquire() {
        // The read lock is taken before the null check and is still held on return, so each
        // acquire call needs a matching release; otherwise set() waits forever for the write lock.
        lock.readLock().lock();
        if (buffer == null) {
            return null;
        }

        Frame.FrameData frame = new Frame.FrameData();

        // FrameData shares the internal buffer rather than a copy, so its contents stay stable
        // only while the read lock is held.
        frame.data = buffer;
        frame.pixelFormat = pixelFormat;
        frame.mirror = mirror;
        frame.width = width;
        frame.height = height;

        return frame;
    }

    @Override
    public void release() {
        lock.readLock().unlock();
    }

    @Override
    public boolean isValid() {
        return buffer != null && width > 0 && height > 0;
    }

    @Override
    public boolean isMirrored() {
        return mirrored;
    }

    @Override
    public void setMirrored(boolean mirrored){}

    public void set(ByteBuffer data, int width, int height, int pf) {
        set(data, width, height, pf, false);
    }

    public void set(ByteBuffer data, int width, int height, int pf, boolean mirror) {
        // Rejects null, or data smaller than width*height bytes; for example, 640x480 needs at
        // least 307200.
        if (data == null || data.capacity() < width * height) return;

        lock.writeLock().lock();

        // The buffer is reallocated only when the capacity changes, so frames of the same size
        // reuse one buffer.
        if (buffer == null || buffer.capacity() != data.capacity()) {
            buffer = ByteBuffer.allocate(data.capacity());
        }

        buffer.clear();
        buffer.put(data);
        buffer.position(0);

        pixelFormat = pf;
        this.width = width;
        this.height = height;
        this.mirror = mirror;

        lock.writeLock().unlock();
    }
}
