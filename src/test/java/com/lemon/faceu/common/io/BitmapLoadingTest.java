/*
 * Exercises two picture loaders and BitmapUtil in a Robolectric app. Setup starts a local server
 * over the default data folder, initializes AppCore and only then ImageLoader. Every test sends
 * its result into the shared loaded list, either through listener or through its own callback. The
 * shared waitForBitmap helper polls that list and demands exactly one result. Two tests write a 40
 * by 20 JPEG and request it at 20 by 10, half in each dimension with the same aspect ratio; the
 * third fetches an icon by url and checks that it landed in the disk cache.
 */
package com.lemon.faceu.common.io;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.draletro.beauty.basic.filter.FilterTestServer;
import com.draletro.beauty.uimodule.image.ImageLoaderFactory;
import com.draletro.beauty.uimodule.image.ImageRequest;
import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.common.bitmap.ImageOptions;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.image.ImageLoadCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Pictures through the app's ImageLoader: a file is decoded at the requested size, a url is
 * downloaded (from the local server stand-in) into the disk cache and decoded; BitmapUtil writes
 * the file that the loader reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapLoadingTest {
    /**
     * JUnit makes a new instance for every test method, so this server and the loaded list below
     * start fresh each time.
     */
    private final FilterTestServer localServer = new FilterTestServer();
    private final List<Bitmap> loaded = new ArrayList<>();
    /**
     * The path argument is ignored; only the bitmap is kept.
     */
    private final ImageLoadCallback.LoadListener listener = new ImageLoadCallback.LoadListener() {
        @Override
        public void onImageLoaded(String path, Bitmap bitmap) {
            loaded.add(bitmap);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The icon requested by the url test must exist under this data folder.
        localServer.startServer(new File(server.LocalServer.DEFAULT_DATA));
        AppCore.initialize(RuntimeEnvironment.getApplication());
        // ImageLoader is set up after AppCore, which the loader code may reach through.
        ImageLoader.init();
    }

    @After
    public void tearDown() {
        localServer.stopServer();
    }

    /**
     * Polls until a result arrives; a second callback for the same request fails the size check.
     */
    private Bitmap waitForBitmap() {
        waitFor(() -> !loaded.isEmpty());
        assertEquals(1, loaded.size());
        return loaded.get(0);
    }

    @Test
    public void savedJpegIsLoadedAtTheRequestedSize() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", jpeg);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpg");
        // writeBytesToFile reports success as a boolean, and the written bytes must be detected as
        // JPEG by their content.
        assertTrue(BitmapUtil.writeBytesToFile(jpeg.toByteArray(), file));
        assertEquals(ImageTypeDetector.TYPE_JPEG, ImageTypeDetector.detectImageType(file));

        ImageOptions.SizeOptions size = new ImageOptions.SizeOptions();
        size.width = 20;
        size.height = 10;
        // The loader is given a file scheme url, not a bare path.
        ImageLoader.getInstance().loadImageWithOptions("file://" + file.getAbsolutePath(), size, listener);
        Bitmap bitmap = waitForBitmap();
        assertNotNull(bitmap);
        assertEquals(20, bitmap.getWidth());
        assertEquals(10, bitmap.getHeight());
    }

    @Test
    public void loadWithCallbackKeepsTheRequestedSize() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // This time ImageIO writes the file directly, and the plain absolute path is passed
        // without a scheme.
        javax.imageio.ImageIO.write(image, "jpg", file);

        // The requested 20 by 10 size travels in the request, not in the loader call.
        ImageRequest request = new ImageRequest.ImageRequestBuilder(RuntimeEnvironment.getApplication())
                .asBitmap().setWidth(20).setHeight(10).build();
        ImageLoaderFactory.createLoader().loadImage(RuntimeEnvironment.getApplication(), file.getAbsolutePath(),
                new com.draletro.beauty.uimodule.image.ImageLoader.LoadCallback<Bitmap>() {
                    @Override
                    public void onResourceReady(String url, Bitmap bitmap) {
                        loaded.add(bitmap);
                    }

                    @Override
                    public void onLoadStarted() {
                    }

                    // Start and failure callbacks do nothing, so a failed load only shows as
                    // nothing reaching loaded.
                    @Override
                    public void onLoadFailed(Drawable drawable) {
                    }
                }, request);
        Bitmap bitmap = waitForBitmap();
        assertEquals(20, bitmap.getWidth());
        assertEquals(10, bitmap.getHeight());
    }

    @Test
    public void urlIsDownloadedIntoTheCacheAndDecoded() throws Exception {
        String url = "http://res.example/lens/posture/icon_101.png";
        ImageLoader.getInstance().loadImageFromSource(url, AppContextProvider.getOneOffCache(), listener);
        Bitmap bitmap = waitForBitmap();
        assertNotNull(bitmap);
        // The served icon decodes to 8 by 8 pixels.
        assertEquals(8, bitmap.getWidth());
        assertEquals(8, bitmap.getHeight());
        // The download is cached under the hashed form of the url in the one-off cache, and
        // AppCore.loadBitmap reads it back from that same cache.
        assertTrue(AppContextProvider.isCached(AppContextProvider.getOneOffCache(), IOUtil.toHashedName(url)));
        assertNotNull(AppCore.getInstance().loadBitmap(url, AppContextProvider.getOneOffCache(), null));
    }
}
