package com.lm.camerabase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lemon.faceu.common.io.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The JPEG conversions done by the native turbojpeg library. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeImageConversionTest {

    @Test
    public void savedJpegDecodesBack() throws Exception {
        Bitmap source = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        for (int y = 0; y < 16; y++) {
            for (int x = 16; x < 32; x++) {
                source.setPixel(x, y, Color.BLUE);
            }
        }
        File file = File.createTempFile("native", ".jpg");
        assertTrue(BitmapUtil.saveBitmapAs(source, file, Bitmap.CompressFormat.JPEG));
        byte[] jpeg = Files.readAllBytes(file.toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        Bitmap decoded = TJpegUtils.decode(jpeg);
        assertEquals(32, decoded.getWidth());
        assertEquals(16, decoded.getHeight());
        assertColor(Color.RED, decoded.getPixel(4, 8));
        assertColor(Color.BLUE, decoded.getPixel(28, 8));
    }

    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }
}
