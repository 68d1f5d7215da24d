/*
 * Takes camera preview bytes and crops them to the preview aspect ratio from CameraSettings and to
 * an optional normalized sub-rectangle. The result goes into a reusable buffer together with
 * rotation, mirror flag and format. update() fills the buffer under the write lock; readers
 * bracket their use with acquire() and release(). getCropRect() reports the region taken from the
 * source, with axes swapped for 90 or 270 degree rotation. Static helpers crop a FrameData to
 * another aspect ratio or deep-copy it.
 */
package com.lm.camerabase.frame;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.common.FrameSizes;
import com.lm.camerabase.utils.JniYuvEntry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 数据帧，负责clip和缓存相机预览数据，并记录旋转和镜像信息（根据Orientation和相机是否前置）。
 */
public class ClipFrame implements Frame {
    /**
     * Tolerance for comparing aspect ratios held as floats.
     */
    private static final float EPSILON = 0.0001f;

    private ByteBuffer buffer = null;
    private Camera camera = null;
    private boolean mirror = false;
    private int rotation = UNSET;
    private int pixelFormat = UNSET;
    private int width = UNSET;
    private int height = UNSET;
    private ReentrantReadWriteLock lock = null;
    /**
     * While true, update() returns false and leaves the buffer alone; clear() and clearStatus()
     * reset it.
     */
    public volatile boolean paused = false;

    /** we only use this for rect info collection **/
    private Rect cropRect = new Rect();

    public ClipFrame() {
        lock = new ReentrantReadWriteLock();
    }

    @Override
    public FrameData acquire() {
        // As in the other holder, the read lock stays held even when null is returned, so release
        // must always follow.
        lock.readLock().lock();
        if (buffer == null) {
            return null;
        }

        FrameData frame = new FrameData();

        frame.data = buffer;
        frame.pixelFormat = pixelFormat;
        frame.mirror = mirror;
        frame.rotation = rotation;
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
        // Only YV12 and NV21 pass, which matches the 4:2:0 size math (w*h*3/2) used when clipping.
        if (pixelFormat != ImageFormat.YV12
                && pixelFormat != ImageFormat.NV21) return false;

        return buffer != null && camera != null && width > 0 && height > 0;
    }

    @Override
    public boolean isMirrored() {
        return false;
    }

    @Override
    public void setMirrored(boolean mirrored){}

    public boolean update(Camera camera, byte[] data, int w, int h, RectF specRect) {
        // Returns false without taking the lock when input is null or empty, a size is not
        // positive, or the frame is paused.
        if (camera == null || data == null || data.length <= 0 || w <= 0 || h <= 0 || paused)
            return false;

        lock.writeLock().lock();

        CameraSettings cs = CameraSettings.getInstance();

        // The mirror flag is looked up only when a different camera object arrives; rotation,
        // format and size are read again on every call.
        if (this.camera != camera) {
            this.camera = camera;
            mirror = cs.isCameraMirror(camera);
        }
        rotation = cs.getCameraRotation(camera);
        if (rotation == UNSET) {
            rotation = cs.getOrientation();
        }
        pixelFormat = cs.getCameraPixelFormat(camera);

        FrameSizes.Size sz = cs.getCameraPreviewSize(camera);

        // width and height here are the template size from settings, not the w and h passed in;
        // each falls back separately to the preview size when unset.
        width = sz.width;
        if (width == UNSET) width = cs.getPreviewWidth();
        height = sz.height;
        if (height == UNSET) height = cs.getPreviewHeight();

        RectF rf = specRect == null ? new RectF(0f, 0f, 1f, 1f) : specRect;

        int inw, inh, targetw, targeth, offx, offy;

        // At 90 or 270 degrees the input axes swap and the normalized rect is turned into sensor
        // axes. For 270, rect (0.1,0.2,0.5,0.6) becomes (0.4,0.1,0.8,0.5); for 90, left with top
        // and right with bottom simply trade places.
        if (rotation % 180 != 0) {
            if (rotation % 270 == 0) {
                rf = new RectF(1.0f-rf.bottom, rf.left, 1.0f-rf.top, rf.right);
            } else {
                rf = new RectF(rf.top, rf.left, rf.bottom, rf.right);
            }
            inw = h;
            inh = w;
        } else {
            inw = w;
            inh = h;
        }

        // Example: a 1280x720 template and a 720x1280 input at 90 degrees give inw 1280 and inh
        // 720, both ratio 1.777, so the same-ratio branch runs.
        final float stdRate = width / (float)(height);
        final float inputRate = inw / (float)(inh);
        targetw = width;
        targeth = height;
        offx = offy = 0;
        if (Math.abs(stdRate - inputRate) < EPSILON) {
            if (isFullRect(rf)) {
                // A full rect with a matching ratio copies the bytes unchanged, and the buffer is
                // sized to data.length.
                if (buffer == null || buffer.capacity() != data.length) {
                    buffer = ByteBuffer.allocate(data.length).order(ByteOrder.nativeOrder());
                }
                buffer.position(0);
                buffer.put(data);
            } else {
                //在对齐的情况下计算
                targetw = alignTo8((int)(width * rf.width()));
                targeth = alignTo8((int)(height * rf.height()));
                offx = (int)(width * rf.left);
                offy = (int)(height * rf.top);

                // NV21 layout: a full-size Y plane plus a half-size interleaved VU plane, so
                // w*h*3/2 bytes.
                final int targetSize = targetw * targeth * 3 / 2;
                if (buffer == null || buffer.capacity() != targetSize) {
                    buffer = ByteBuffer.allocate(targetSize).order(ByteOrder.nativeOrder());
                }

                JniYuvEntry.clipNv21(data, width, height, buffer.array(), offx, offy, targetw, targeth);
            }
        } else {
            //与模板比例不同，先找相同比例的部分
            offx = offy = 0;
            // With a different ratio, the template is first center-cropped to the input's ratio.
            // For example, a 1280x720 template (1.78) with 4:3 input keeps height 720, so targetw
            // is 960 and offx is 160.
            if (stdRate > inputRate) {
                targetw = (int)(targeth * inputRate);
                offx = (width - targetw) / 2;
            } else {
                targeth = (int)(targetw / inputRate);
                offy = (height - targeth) / 2;
            }

            //然后是对特定区域求取
            offx += (int)(targetw * rf.left);
            offy += (int)(targeth * rf.top);
            targetw = alignTo8((int)(targetw * rf.width()));
            targeth = alignTo8((int)(targeth * rf.height()));

            final int targetSize = targetw * targeth * 3 / 2;
            if (buffer == null || buffer.capacity() != targetSize) {
                buffer = ByteBuffer.allocate(targetSize).order(ByteOrder.nativeOrder());
            }

            JniYuvEntry.clipNv21(data, width, height, buffer.array(), offx, offy, targetw, targeth);
        }

        // From here on, width and height describe the clipped output that acquire() hands out.
        buffer.position(0);
        width = targetw;
        height = targeth;
        cropRect.set(offx, offy, offx + targetw, offy + targeth);
        // At 90 or 270 degrees the reported rect has x and y swapped to follow the rotated axes.
        if (rotation % 180 != 0) {
            cropRect.set(offy, offx, offy + targeth, offx + targetw);
        }
        lock.writeLock().unlock();

        return true;
    }

    /**
     * Returns the same Rect instance that each update() overwrites, not a copy.
     */
    public Rect getCropRect() {
        return cropRect;
    }

    private boolean isFullRect(RectF r) {
        // Exact comparison; the default rect from update() passes, and turning a full rect by 90
        // or 270 still gives exact 0 and 1.
        return r.left == 0 && r.top == 0 && r.right == 1 && r.bottom == 1;
    }

    private int alignTo8(int x) {
        // Rounds a non-negative x down to a multiple of 8; for example, 423 becomes 416.
        int mod = x % 8;

        return mod != 0 ? (x - mod) : x;
    }

    /**
     * Cuts a frame to aspectw:aspecth, replacing frame.data and the size; for example, 1280x720
     * cut to 4:3 gives 960x720 (960 is already a multiple of 8).
     */
    public static void cropToAspect(FrameData frame, int aspectw, int aspecth) {
        int w = frame.width;
        int h = frame.height;
        int targetw = w;
        int targeth = h;
        float inputRate = w / (float) h;
        float targetRate = aspectw / (float) aspecth;
        byte[] out = frame.data.array();

        // When the ratio already matches, width and height stay unchanged.
        if (Math.abs(inputRate - targetRate) < EPSILON) {
            int len = out.length;
            if (frame.data == null || frame.data.capacity() != len) {
                frame.data = ByteBuffer.allocate(len).order(ByteOrder.nativeOrder());
            }
            frame.data.position(0);
            frame.data.put(out);
        } else {
            if (inputRate > targetRate) {
                targetw = (int)(h * targetRate);
            } else {
                targeth = (int)(w / targetRate);
            }
            int wmod = targetw % 8;
            int hmod = targeth % 8;
            if (wmod != 0) targetw -= wmod;
            if (hmod != 0) targeth -= hmod;

            int targetsize = targetw * targeth * 3 / 2;
            if (frame.data == null || frame.data.capacity() != targetsize) {
                frame.data = ByteBuffer.allocate(targetsize).order(ByteOrder.nativeOrder());
            }
            // cropNv21 receives the original size because frame.width and frame.height are updated
            // only after this call.
            JniYuvEntry.cropNv21(out, frame.width, frame.height, frame.data.array(), targetw, targeth);
        }

        frame.width = targetw;
        frame.height = targeth;
        frame.data.position(0);
    }

    public void clear() {
        // Waits for all readers to release before dropping the buffer; paused is also reset.
        lock.writeLock().lock();

        buffer = null;
        clearStatus();

        lock.writeLock().unlock();
    }

    public void clearStatus() {
        paused = false;
    }

    public static FrameData copy(FrameData frame) {
        // Deep copy: the source is rewound so its whole content is copied, and the copy is flipped
        // so it reads from 0. The source's position is left at its limit.
        if (frame == null) return null;

        FrameData newFrame = new FrameData();
        newFrame.data = ByteBuffer.allocate(frame.data.capacity());
        frame.data.rewind();
        newFrame.data.put(frame.data);
        newFrame.data.flip();
        newFrame.pixelFormat = frame.pixelFormat;
        newFrame.mirror = frame.mirror;
        newFrame.rotation = frame.rotation;
        newFrame.width = frame.width;
        newFrame.height = frame.height;

        return newFrame;
    }
}
