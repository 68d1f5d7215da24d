/*
 * Contract for frame holders: acquire() returns a FrameData and must be paired with release().
 * FrameData carries the bytes, pixel format, mirror flag, rotation and size.
 */
package com.lm.camerabase.frame;

import java.nio.ByteBuffer;

/**
 * 数据帧,该接口作为一个数据管理（IO）,调用acquire()方法获取帧，调用release()释放。
 */
public interface Frame {

    public static final int UNSET = -1;
    public static final int FLEX_RGBA_8888 = 0x2A;

    FrameData acquire();

    void release();

    boolean isValid();

    public void setMirrored(boolean mirrored);

    public boolean isMirrored();

    public class FrameData {
        public ByteBuffer data;
        public int pixelFormat;
        public boolean mirror;
        public int rotation;
        public int width;
        public int height;
    }
}
