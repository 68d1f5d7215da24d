/*
 * Feeds ClipFrame hand-built NV21 buffers whose bytes encode their own row and column, so each
 * output byte shows which source pixel it came from. Also round-trips a solid bitmap through JPEG
 * with TJpegUtils. Before clipping, each test registers a back camera with ShadowCamera and stores
 * its preview size, rotation and format in the CameraSettings singleton. That camera is then
 * passed to ClipFrame.update, and results are read between acquire and release.
 */
package com.lm.camerabase.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.hardware.Camera;

import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.common.DecodedImage;
import com.lm.camerabase.common.FrameSizes;
import com.lm.camerabase.utils.TJpegUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The YUV and JPEG conversions whose results the camera pipeline reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageConversionTest {

    /** The back camera, unrotated, with an NV21 preview of the given size. */
    private static Camera backCameraWithNv21Preview(int w, int h) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers id 0 as back-facing, so Camera.open(0) returns a shadowed camera instead of
        // failing.
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        CameraSettings settings = CameraSettings.getInstance();
        // The settings are stored in the CameraSettings singleton against this camera object,
        // which is the one later passed to ClipFrame.update.
        settings.setCameraPreviewSize(camera, new FrameSizes.Size(w, h));
        settings.setCameraRotation(camera, 0);
        settings.setCameraPixelFormat(camera, ImageFormat.NV21);
        return camera;
    }

    @Test
    public void clipsRegionOfNv21PreviewFrame() {
        int w = 16;
        int h = 8;
        Camera camera = backCameraWithNv21Preview(w, h);

        // NV21 layout: w*h luma bytes, then w*h/2 interleaved VU bytes. For 16x8 that is 128 + 64
        // = 192.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            // Indices 0..127 fit in a byte unchanged, so each luma byte equals row * 16 + column.
            nv21[i] = (byte) i;                       // Y = row * 16 + column
        }
        for (int i = w * h; i < nv21.length; i++) {
            // Each VU row is w bytes wide, so (i - w*h) % w is the column. All four chroma rows
            // hold 200..215, which wrap to negative bytes when cast.
            nv21[i] = (byte) (200 + (i - w * h) % w); // VU = 200 + column
        }

        ClipFrame frame = new ClipFrame();
        // the right half of the frame
        assertTrue(frame.update(camera, nv21, w, h, new RectF(0.5f, 0f, 1f, 1f)));
        Frame.FrameData data = frame.acquire();
        try {
            assertEquals(8, data.width);
            assertEquals(8, data.height);
            byte[] out = new byte[8 * 8 * 3 / 2];
            data.data.position(0);
            data.data.get(out);
            // out[0] is row 0, column 8: 0 * 16 + 8 = 8.
            assertEquals(8, out[0]);                  // row 0, column 8
            // Index 3 * 8 + 7 = 31 is row 3, column 7 of the region, which is source column 15: 3
            // * 16 + 15 = 63.
            assertEquals(3 * 16 + 15, out[3 * 8 + 7]); // row 3, column 15
            // The region's luma takes 8 * 8 = 64 bytes, so out[64] is its first chroma byte. It
            // comes from source column 8, so it holds 200 + 8, compared as a byte.
            assertEquals((byte) (200 + 8), out[64]);  // first VU pair of the region
            // Chroma row 3, column 7 of the region is source column 15: 200 + 15.
            assertEquals((byte) (200 + 15), out[64 + 3 * 8 + 7]);
        } finally {
            // Releasing in finally returns the acquired buffer even when an assertion fails.
            frame.release();
        }
        // The crop rect is in preview pixels: the left edge of the right half is column 8.
        assertEquals(8, frame.getCropRect().left);
    }

    /** A square input on a 2:1 preview: the region is taken inside the centred square, not the whole preview. */
    @Test
    public void clipsRegionInsideCentredCropOfOtherAspect() {
        int w = 32;
        int h = 16;
        Camera camera = backCameraWithNv21Preview(w, h);

        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // Luma and chroma rows are both 32 bytes wide, so every byte equals its own column,
            // 0..31.
            nv21[i] = (byte) (i % w);                 // every byte = its column
        }

        ClipFrame frame = new ClipFrame();
        // the right half of the centred 16x16 square, which spans columns 8..23
        assertTrue(frame.update(camera, nv21, 16, 16, new RectF(0.5f, 0f, 1f, 1f)));
        Frame.FrameData data = frame.acquire();
        try {
            assertEquals(8, data.width);
            assertEquals(16, data.height);
            byte[] out = new byte[8 * 16 * 3 / 2];
            data.data.position(0);
            data.data.get(out);
            // First byte of the output is row 0, column 16 of the preview.
            assertEquals(16, out[0]);                 // row 0, column 16
            // Index 15 * 8 + 7 = 127 is the last luma byte: row 15, column 23.
            assertEquals(23, out[15 * 8 + 7]);        // row 15, column 23
        } finally {
            frame.release();
        }
        // The left edge is measured in the full preview, 8 + 8 = 16, not in the square.
        assertEquals(16, frame.getCropRect().left);
    }

    @Test
    public void decodesJpegAndCompressesBitmapToJpegFile() throws Exception {
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFF2080C0);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Bitmap.compress produces the JPEG bytes at quality 90, so decodeJpeg gets a valid 40x30
        // image.
        source.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        DecodedImage image = TJpegUtils.decodeJpeg(jpeg.toByteArray());
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
        Bitmap decoded = image.getBitmap();
        assertNotNull(decoded);
        assertEquals(40, decoded.getWidth());
        assertEquals(0, image.getNativePtr());          // the native pixels were handed over and freed

        File out = File.createTempFile("tjpeg", ".jpg");
        // The test expects 0 from a successful write, then reads the file back with BitmapFactory
        // to check its 40x30 size.
        assertEquals(0, TJpegUtils.compress(source, 100, out.getAbsolutePath()));
        Bitmap written = android.graphics.BitmapFactory.decodeFile(out.getAbsolutePath());
        assertEquals(40, written.getWidth());
        assertEquals(30, written.getHeight());
    }
}
