package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.lm.camerabase.utils.JniYuvEntry;

import java.nio.ByteBuffer;

/**
 * Reads a texture region back through two pixel buffer objects (GLES 3), so the read of one frame
 * does not stall the GPU; readToBitmap copies the last finished read into a bitmap.
 */
public class PboBitmapReader {
    private final Rect drawRect;
    private final int[] pboIds = new int[2];
    private final int[] fboId = new int[1];
    private int index = 0;
    private int readCount = 0;

    public PboBitmapReader(int width, int height, Rect drawRect) {
        this.drawRect = drawRect;
    }

    /**
     * Bytes of one RGBA read, e.g. 3,686,400 for 720x1280. drawRect must keep its size after init,
     * or reads overrun the buffers.
     */
    private int size() {
        return drawRect.width() * drawRect.height() * 4;
    }

    public void init() {
        GLES30.glGenBuffers(2, pboIds, 0);
        for (int id : pboIds) {
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, id);
            // Allocates storage only. STREAM_READ hints that the GPU writes each buffer and the
            // CPU reads it once.
            GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, size(), null, GLES30.GL_STREAM_READ);
        }
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        GLES20.glGenFramebuffers(1, fboId, 0);
    }

    /** Starts an asynchronous read of the texture's draw region into the next buffer. */
    public void renderAndReadPixels(int textureId) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds[index]);
        // With a pack buffer bound, the last argument is an offset into it, so the call queues the
        // copy instead of returning pixels.
        GLES30.glReadPixels(drawRect.left, drawRect.top, drawRect.width(), drawRect.height(),
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 0);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The two buffers alternate: one receives a read while the other, filled a call earlier,
        // can be mapped.
        index = (index + 1) % pboIds.length;
        readCount++;
    }

    /**
     * False until one read has been started.
     */
    public boolean canRead() {
        return readCount > 0;
    }

    /** Copies the last finished read into bitmap, which must have the draw region's size. */
    public void readToBitmap(Bitmap bitmap) {
        // The buffer of the latest renderAndReadPixels; e.g. after two reads index is 0, so last
        // is 1.
        int last = (index + pboIds.length - 1) % pboIds.length;
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds[last]);
        ByteBuffer mapped = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, size(),
                GLES30.GL_MAP_READ_BIT);
        // A failed mapping leaves the bitmap unchanged.
        if (mapped != null) {
            byte[] pixels = new byte[size()];
            mapped.get(pixels);
            GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
            // Rows come bottom-up from GL.
            JniYuvEntry.invertRgba(pixels, drawRect.width(), -drawRect.height());
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        }
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
    }

    public void release() {
        GLES30.glDeleteBuffers(2, pboIds, 0);
        GLES20.glDeleteFramebuffers(1, fboId, 0);
        // canRead is false again until init and a new read.
        readCount = 0;
    }
}
