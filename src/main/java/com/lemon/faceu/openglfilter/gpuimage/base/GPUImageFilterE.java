package com.lemon.faceu.openglfilter.gpuimage.base;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.support.annotation.CallSuper;
import android.util.Pair;

import com.lemon.faceu.common.bitmap.BitmapLoader;
import com.lemon.faceu.openglfilter.common.FilterCore;
import com.lemon.faceu.openglfilter.common.FilterResLoader;
import com.lemon.faceu.openglfilter.gpuimage.draw.OpenGlUtils;
import com.lemon.faceu.sdk.image.ImageLoadCallback;
import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterE extends GPUImageFilter implements ImageLoadCallback.LoadListener {

    /**
     * Slot i is bound to unit i + baseUniformOffset, and the same number is written to the sampler
     * in applyUniforms.
     */
    protected static int[] TEXTURE_UNITS = {
            GLES20.GL_TEXTURE3,
            GLES20.GL_TEXTURE4,
            GLES20.GL_TEXTURE5,
            GLES20.GL_TEXTURE6,
            GLES20.GL_TEXTURE7,
            GLES20.GL_TEXTURE8,
            GLES20.GL_TEXTURE9,
            GLES20.GL_TEXTURE10,
    };

    // resource directory
    protected String resDirectory;
    protected List<String> resPaths;
    /**
     * Slot 0 uses uniform inputImageTexture2 and unit 3 (baseUniformOffset); slot 7 uses
     * inputImageTexture9 and unit 10.
     */
    protected final int baseTextureIndex = 2;
    // offset the uniform index of resource textures
    protected final int baseUniformOffset = baseTextureIndex + 1;
    protected final int maxTextures = TEXTURE_UNITS.length;
    protected int[] textureUniformLocations = new int[maxTextures];
    // all of the texture ids
    protected int[] textureIds = new int[maxTextures];
    // bitmaps of filter resource
    protected List<SoftReference<Bitmap>> softBitmaps = new ArrayList<>();
    /**
     * Selects synchronous loading in loadResTextures instead of the placeholder-plus-callback
     * path.
     */
    boolean bitmapLoadEnabled = false;
    protected MResFileNameReader resFileReader = null;
    /**
     * -1 means no draw has happened since construction or resetState.
     */
    long startTime = -1;

    public GPUImageFilterE(String vertexShaderFilename, String fragmentShaderFilename) {
        this(null, vertexShaderFilename, fragmentShaderFilename);
    }

    /**
     * The shader arguments are passed to the base constructor as shader source, so empty ones fall
     * back to the defaults. A reader is created only when the directory yields a merge file pair,
     * and it is not initialized until bindLocations.
     */
    public GPUImageFilterE(String resDirectory, String vertexShaderFilename, String fragmentShaderFilename) {
        super(vertexShaderFilename, fragmentShaderFilename);

        for (int i = 0; i < maxTextures; i++) {
            textureIds[i] = -1;
            softBitmaps.add(null);
        }

        this.resDirectory = resDirectory;
        // resource directory
        if (!StringUtils.isEmpty(resDirectory)) {
            Pair<String, String> files = MResFileReaderBase.tryGetMergeFile(resDirectory);
            if (files != null) {
                String resPath = resDirectory + "/";
                resFileReader = new MResFileNameReader(resPath + files.first, resPath + files.second);
            }
        }
    }

    /**
     * Shares the other filter's resPaths list object rather than copying it, and drops the reader;
     * initResReader rebuilds it. Textures and bitmaps are not copied.
     */
    public void copyFrom(GPUImageFilterE other) {
        if (other == null) {
            return;
        }

        resDirectory = other.resDirectory;
        vertexShaderSource = other.vertexShaderSource;
        fragmentShaderSource = other.fragmentShaderSource;
        resPaths = other.resPaths;
        resFileReader = null;
    }

    public void initResReader() {
        // resource directory
        if (!StringUtils.isEmpty(resDirectory)) {
            Pair<String, String> files = MResFileReaderBase.tryGetMergeFile(resDirectory);
            if (files != null) {
                String resPath = resDirectory + "/";
                resFileReader = new MResFileNameReader(resPath + files.first, resPath + files.second);
            }
        }
    }

    /**
     * Takes effect only at the next init, because the program is built from these sources there.
     */
    public void resetShaders() {
        vertexShaderSource = DEFAULT_VERTEX_SHADER;
        fragmentShaderSource = DEFAULT_FRAGMENT_SHADER;
    }

    @Override
    public void bindLocations() {
        super.bindLocations();

        // init res file name reader
        if (resFileReader != null) {
            try {
                resFileReader.init();
            } catch (IOException e) {
                Logger.e("GPUImageFilter", "init res file name reader failed", e);
                resFileReader = null;
            }
        }

        for (int i = 0; i < maxTextures; i++) {
            textureUniformLocations[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + baseTextureIndex));
        }

        loadResTextures();
    }

    /**
     * run on gl thread, 添加资源图片之后，记得调用该方法
     */
    public void loadResTextures() {
        if (resPaths == null) return;

        for (int i = 0; i < resPaths.size(); i++) {
            // The old texture is deleted first so reloading a slot does not leave the previous one
            // allocated.
            if (textureIds[i] != -1) {
                GLES20.glDeleteTextures(1, new int[]{textureIds[i]}, 0);
                textureIds[i] = -1;
            }
            // load res bitmap
            if (softBitmaps.get(i) != null && softBitmaps.get(i).get() != null) {
                textureIds[i] = OpenGlUtils.loadTexture(softBitmaps.get(i).get(), -1, false);
            } else if (bitmapLoadEnabled) {
                // The placeholder stays in use when the path has none of the three prefixes.
                Bitmap bitmap = PLACEHOLDER_BITMAP;

                if (resPaths.get(i).startsWith("assets://")) {
                    String filePath = resPaths.get(i).substring("assets://".length());
                    bitmap = BitmapLoader.loadFromAssets(filePath, null);
                } else if (resPaths.get(i).startsWith("file://")) {
                    String filePath = resPaths.get(i).substring("file://".length());
                    if (resFileReader != null) {
                        bitmap = resFileReader.loadBitmapForName(FileHelper.getFileName(filePath));
                    } else {
                        bitmap = BitmapLoader.loadFromFile(filePath, null);
                    }
                } else if (resPaths.get(i).startsWith("http://")) {
                    if (resFileReader != null) {
                        String filePath = resPaths.get(i).substring("http://".length());
                        bitmap = resFileReader.loadBitmapForName(FileHelper.getFileName(filePath));
                    } else {
                        bitmap = FilterResLoader.getInstance().getCachedBitmap(FilterCore.getCore().getFilterResCache(), resPaths.get(i));
                    }
                }

                // This fallback guarantees the slot always gets a texture in the synchronous path.
                if (bitmap == null) {
                    Logger.i(TAG, "filter res is null:" + resPaths.get(i));
                    bitmap = PLACEHOLDER_BITMAP;
                }

                textureIds[i] = OpenGlUtils.loadTexture(bitmap, -1, false);
            } else {
                // Asynchronous path: the placeholder is drawn until onImageLoaded replaces it.
                textureIds[i] = OpenGlUtils.loadTexture(PLACEHOLDER_BITMAP, -1, false);
                if (resFileReader != null) {
                    byte[] fileBuffer = resFileReader.getFileBuffer();

                    String filePath = resPaths.get(i).startsWith("http://") ?
                            resPaths.get(i).substring("http://".length()) : resPaths.get(i).substring("file://".length());
                    Pair<Integer, Integer> offsetLength = resFileReader.getOffsetAndLength(FileHelper.getFileName(filePath));
                    if (offsetLength != null) {
                        // The load starts only when the reader knows the name; otherwise the slot
                        // keeps the placeholder.
                        FilterResLoader.getInstance().loadImageFromBuffer(resPaths.get(i), fileBuffer, offsetLength.first, offsetLength.second, this);
                    }
                } else {
                    FilterResLoader.getInstance().loadImage(resPaths.get(i), this);
                }
            }
        }
    }

    /**
     * Measures from the end of the previous onDraw; with startTime 1000 ms and the clock at 1250
     * ms, it returns 0.25. Returns 0 before the first draw and after resetState.
     */
    protected float getElapsedSeconds() {
        if (-1 == startTime) {
            return 0;
        } else {
            long currentTime = System.currentTimeMillis();
            return (currentTime - startTime) / 1000.0f;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        for (int i = 0; i < maxTextures; i++) {
            if (textureIds[i] != -1) {
                GLES20.glDeleteTextures(1, new int[]{textureIds[i]}, 0);
                textureIds[i] = -1;
            }
            softBitmaps.set(i, null);
        }

        if (resPaths != null) {
            for (String path : resPaths) {
                FilterResLoader.getInstance().removeListener(path, this);
            }
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);

        // The stamp is taken after drawing, so getElapsedSeconds during a draw reports the time
        // since the previous draw.
        startTime = System.currentTimeMillis();
    }

    @CallSuper
    @Override
    protected void applyUniforms(final int textureId) {
        super.applyUniforms(textureId);

        // load additional textures
        for (int i = 0; i < maxTextures; i++) {
            if (textureIds[i] != -1) {
                GLES20.glActiveTexture(TEXTURE_UNITS[i]);
                OpenGlUtils.bindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
                GLES20.glUniform1i(textureUniformLocations[i], i + baseUniformOffset);
            }
        }
    }

    @Override
    public void resetState() {
        super.resetState();

        startTime = -1;
    }

    /**
     * Must be called before init or loadResTextures to take effect.
     */
    public void enableBitmapLoading() {
        bitmapLoadEnabled = true;
    }

    /**
     * Appending only records the path; no texture exists until loadResTextures runs on the GL
     * thread.
     */
    public void addAssetRes(String resPath) {
        if (resPaths == null) {
            resPaths = new ArrayList<>();
        }
        resPaths.add("assets://" + resPath);
    }

    public void addFileRes(String resPath) {
        if (resPaths == null) {
            resPaths = new ArrayList<>();
        }
        resPaths.add("file://" + resPath);
    }

    @Override
    public void onImageLoaded(final String url, final Bitmap bitmap) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < resPaths.size(); i++) {
                    if (resPaths.get(i).equals(url)) {
                        softBitmaps.set(i, new SoftReference<Bitmap>(bitmap));

                        if (bitmap != null) {
                            GLES20.glDeleteTextures(1, new int[]{textureIds[i]}, 0);
                            textureIds[i] = OpenGlUtils.loadTexture(bitmap, -1, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Normalizes the detected point by the view size from detectFaces and flips y; in a 720x1280
     * view, (180, 320) becomes (0.25, 0.75).
     */
    protected void setPointUniform(int uniformLocation, int faceIndex, int pointIndex) {
        PointF[] points = detector.getPoints(faceIndex);
        GLES20.glUniform2fv(uniformLocation, 1, new float[]{
                points[pointIndex].x / viewWidth,
                1.0f - points[pointIndex].y / viewHeight
        }, 0);
    }


}
