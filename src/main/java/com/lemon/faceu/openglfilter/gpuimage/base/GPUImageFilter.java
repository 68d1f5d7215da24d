/*
 * Base OpenGL ES 2.0 filter that compiles a vertex/fragment shader pair, looks up its attribute
 * and uniform locations, and draws a textured four-vertex triangle strip into whatever framebuffer
 * is currently bound. The expected lifecycle is init() on a thread with a current GL context, then
 * onOutputSizeChanged to take a pooled framebuffer for the output size, then repeated onDraw
 * calls, and finally destroy(). Other threads hand work to the GL thread through runOnDraw; that
 * queue is drained inside every onDraw and once more in destroy. Subclasses change behaviour
 * through the empty hook methods and by overriding applyUniforms.
 */
package com.lemon.faceu.openglfilter.gpuimage.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.lemon.faceu.openglfilter.Resources2;
import com.lemon.faceu.openglfilter.common.FilterCore;
import com.lemon.faceu.openglfilter.fbopool.FboPool;
import com.lemon.faceu.openglfilter.fbopool.SharedFboPoolMgr;
import com.lemon.faceu.openglfilter.gpuimage.draw.OpenGlUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.detect.FaceInfo;
import com.lm.camerabase.detect.FrameData;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;

/**
 * base gpuimage filter
 */
public class GPUImageFilter {
    static final String TAG = "GPUImageFilter";

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;
    public static final int NO_VALUE = -1;
    /**
     * Static and mutable, so it is shared by every filter instance; setSourceType on any one
     * instance changes it for all of them.
     */
    public static String sourceType = "preview";
    public static final String SOURCE_CAPTURE = "capture";
    public static final String SOURCE_ALBUM = "album";
    public static final String SOURCE_PREVIEW = "preview";

    /**
     * Passes the vertex position through unchanged and forwards the xy of the texture coordinate;
     * the attribute names here are the ones bindLocations queries.
     */
    public static final String DEFAULT_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * Samples inputImageTexture at the interpolated coordinate, so a filter built with the
     * defaults copies its input unchanged.
     */
    public static final String DEFAULT_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";
    /**
     * Decoded during static initialization, so FilterCore must already hold a context when this
     * class is first loaded.
     */
    protected static final Bitmap PLACEHOLDER_BITMAP = BitmapFactory.decodeResource(FilterCore.getContext().getResources(),
            Resources2.Drawable2.filter_res_hold);
    protected String vertexShaderSource; // vertex shader
    protected String fragmentShaderSource; // fragment shader
    // Surface track data
    protected FrameData detector = new FrameData();
    /**
     * Holds a copy of the buffer passed to setPoints, not the buffer itself.
     */
    protected float[] pointsData;
    protected int pointsType = -1;
    protected double scale;
    protected int textureFormat = 1001;
    protected int orientation = -1;
    public int frameWidth;
    public int frameHeight;
    // program&attributes
    protected int program;
    protected int positionAttrib; // position&texture coords
    protected int texCoordAttrib;
    // uniform locations
    protected int inputTextureUniform; // primary texture uniform
    protected int phoneDirection = 1;
    protected float[] vertexMatrix;
    protected String filterTag = null;
    /**
     * These three are written directly by setParamA or, for all three, through a queued task in
     * setParams.
     */
    protected int paramA = 0;
    protected int paramB = 0;
    protected int paramC = 0;
    protected Pair<Integer, Integer> sizePair;
    /**
     * Taken from SharedFboPoolMgr in createFramebuffer and handed back there on resize and in
     * destroy.
     */
    protected FboPool framebuffer;
    protected boolean initialized;
    protected int viewWidth;
    protected int viewHeight;
    protected boolean drawBlocked = false;
    /**
     * Recorded in init so destroy can detect being called on a different GL context.
     */
    private long contextHandle;
    /**
     * These locations are -1 when the shader does not declare the uniform, and applyUniforms skips
     * them in that case.
     */
    private int isAndroidLocation;
    private int surfaceWidthLocation;
    private int surfaceHeightLocation;
    private int vSurfaceWidthLocation;
    private int vSurfaceHeightLocation;
    private int stageIndex = NO_VALUE;
    private boolean enabled = true;
    private int textureIndex = -1;
    /**
     * Two lists are swapped by runPendingTasks so queued tasks can run outside the lock.
     */
    private LinkedList<Runnable> runOnDrawTasks = new LinkedList<>();
    private LinkedList<Runnable> runOnDrawSwapTasks = new LinkedList<>();
    private final Object runOnDrawLock = new Object();

    public GPUImageFilter() {
        this(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    /**
     * A null or empty source falls back to the default, so passing null as the fragment shader
     * yields a pass-through copy filter.
     */
    public GPUImageFilter(String vertexShader, String fragmentShader) {
        vertexShaderSource = TextUtils.isEmpty(vertexShader) ? DEFAULT_VERTEX_SHADER : vertexShader;
        fragmentShaderSource = TextUtils.isEmpty(fragmentShader) ? DEFAULT_FRAGMENT_SHADER : fragmentShader;
    }

    public void setPhoneDirection(int phoneDirection) {
        this.phoneDirection = phoneDirection;
    }

    public void setTextureFormat(int textureFormat) {
        this.textureFormat = textureFormat;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * The order matters: the program must exist before bindLocations queries it, and onInitialized
     * runs last so overrides see valid locations. Must be called with the GL context current.
     */
    public final void init() {
        contextHandle = OpenGlUtils.getContextHandle();
        initProgram();
        bindLocations();
        initialized = true;
        onInitialized();
    }

    public void initProgram() {
        this.program = buildProgram();
    }

    protected int buildProgram() {
        return OpenGlUtils.loadProgram(vertexShaderSource, fragmentShaderSource);
    }

    /**
     * Unlike buildProgram this does not compile anything; it only reads locations from the program
     * already built, and also sets initialized.
     */
    public void bindLocations() {
        positionAttrib = GLES20.glGetAttribLocation(program, "position");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        isAndroidLocation = GLES20.glGetUniformLocation(program, "isAndroid");
        surfaceWidthLocation = GLES20.glGetUniformLocation(program, "surfaceWidth");
        surfaceHeightLocation = GLES20.glGetUniformLocation(program, "surfaceHeight");
        vSurfaceWidthLocation = GLES20.glGetUniformLocation(program, "vsurfaceWidth");
        vSurfaceHeightLocation = GLES20.glGetUniformLocation(program, "vsurfaceHeight");
        initialized = true;
    }

    public void resetState() {
    }

    public void onInitialized() {
    }

    public String getFilterTag() {
        return filterTag;
    }

    public int getStageIndex() {
        return stageIndex;
    }

    public void setStageIndex(int stageIndex) {
        this.stageIndex = stageIndex;
    }

    /**
     * 设置Surface跟踪信息
     *
     * @param aDetector 输入信息
     */
    public FaceInfo[] detectFaces(FrameData aDetector, int viewWidth, int viewHeight) {
        detector.set(aDetector.faceCount, aDetector.faces, aDetector.flags, aDetector.handCount, aDetector.detectFlags, aDetector.regions);
        detector.frameWidth = aDetector.frameWidth;
        detector.frameHeight = aDetector.frameHeight;
        detector.timestamp = aDetector.timestamp;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        return aDetector.faces;
    }

    /**
     * 设置点信息
     *
     * @param pointsData 点数据
     */
    public void setPoints(int type, FloatBuffer pointsData) {
        this.pointsType = type;
        this.pointsData = new float[pointsData.capacity()];
        pointsData.position(0);
        pointsData.get(this.pointsData);
    }

    public void blockDraw() {
        this.drawBlocked = true;
    }

    public void unblockDraw() {
        this.drawBlocked = false;
    }

    public void releaseNoGLESRes() {
    }

    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * Queued tasks are drained before the program is deleted, so none of them run later against a
     * deleted program. onDestroy runs after the base GL objects are released. A context mismatch
     * is only logged; deletion has already been issued on the current context.
     */
    public final void destroy() {
        releaseResources();
        runPendingTasks();
        initialized = false;
        if (program > 0) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
        if (framebuffer != null) {
            SharedFboPoolMgr.getInstance().recycle(framebuffer);
            framebuffer = null;
        }
        onDestroy();
        if (OpenGlUtils.getContextHandle() != contextHandle) {
            Logger.e(TAG, "destroy filter on diff context " + this);
        }
    }

    public void releaseResources() {
    }

    public void onDestroy() {
    }

    /**
     * Same effect as updateFrameSize: records the size and replaces the pooled framebuffer.
     */
    public void onOutputSizeChanged(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
        createFramebuffer(width, height);
    }

    /**
     * Returns the previous framebuffer to the shared pool before taking one of the new size, so
     * repeated resizes hold one pooled buffer at a time.
     */
    protected void createFramebuffer(int width, int height) {
        SharedFboPoolMgr.getInstance().recycle(framebuffer);
        this.framebuffer = SharedFboPoolMgr.getInstance().obtain(width, height);
    }

    public void updateFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
        createFramebuffer(width, height);
    }

    public boolean shouldDraw() {
        return true;
    }

    /**
     * Pending tasks run after glUseProgram, so a task that sets uniforms targets this program. If
     * the filter is not initialized, the method returns right after draining tasks and draws
     * nothing. A textureId of -1 skips binding texture unit 0.
     */
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        onPrepareDraw();
        GLES20.glUseProgram(program);
        runPendingTasks();
        if (!initialized) {
            return;
        }
        // glVertexAttribPointer reads from the buffer's current position, so it is rewound first;
        // each vertex takes two floats.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            OpenGlUtils.bindTexture(getTextureTarget(), textureId);
            GLES20.glUniform1i(inputTextureUniform, 0);
        }
        applyUniforms(textureId);
        // Four vertices as a strip, so each buffer needs at least eight floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        onAfterDraw(textureId);
        OpenGlUtils.bindTexture(getTextureTarget(), 0);
    }

    public int getDrawMode() {
        return GLES20.GL_TRIANGLE_STRIP;
    }

    public void onPrepareDraw() {
    }

    /** Called once before a frame's filters draw, to apply changes queued since the last one. */
    public void prepareFrame() {
    }

    public void onFrameStart() {
    }

    public void onFrameDraw() {
    }

    public void onFrameEnd() {
    }

    /**
     * Each optional uniform is set only when the shader declares it; the vsurface pair gets the
     * same size as floats, so a 720x1280 frame gives surfaceWidth 720 and vsurfaceWidth 720.0.
     */
    protected void applyUniforms(final int textureId) {
        if (-1 != isAndroidLocation) {
            setInteger(isAndroidLocation, 1);
        }
        if (-1 != surfaceWidthLocation) {
            setInteger(surfaceWidthLocation, frameWidth);
        }
        if (-1 != surfaceHeightLocation) {
            setInteger(surfaceHeightLocation, frameHeight);
        }
        if (-1 != vSurfaceWidthLocation) {
            setFloat(vSurfaceWidthLocation, frameWidth);
        }
        if (-1 != vSurfaceHeightLocation) {
            setFloat(vSurfaceHeightLocation, frameHeight);
        }
    }

    protected void onAfterDraw(int textureId) {
    }

    /**
     * Swaps lists under the lock and clears the incoming one, then runs the taken tasks in FIFO
     * order outside the lock, so other threads calling runOnDraw are not blocked. Tasks queued
     * while these run go to the other list and wait for the next call.
     */
    public void runPendingTasks() {
        LinkedList<Runnable> tmp;
        synchronized (runOnDrawLock) {
            tmp = runOnDrawTasks;
            runOnDrawTasks = runOnDrawSwapTasks;
            runOnDrawSwapTasks = tmp;
            runOnDrawTasks.clear();
        }
        while (!tmp.isEmpty()) {
            tmp.removeFirst().run();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getProgram() {
        return program;
    }

    public void setProgram(int a_Program) {
        this.program = a_Program;
    }

    protected void setInteger(final int location, final int intValue) {
        GLES20.glUniform1i(location, intValue);
    }

    protected void setFloat(final int location, final float floatValue) {
        GLES20.glUniform1f(location, floatValue);
    }

    /**
     * The element count is the array length, one float per element.
     */
    protected void setFloatArray(final int location, final float[] arrayValue) {
        final FloatBuffer buffer = FloatBuffer.wrap(arrayValue);
        GLES20.glUniform1fv(location, arrayValue.length, buffer);
    }

    /**
     * The count comes from capacity, not from remaining.
     */
    protected void setFloatBuffer(int location, FloatBuffer buf) {
        GLES20.glUniform1fv(location, buf.capacity(), buf);
    }

    protected void setIntArray(final int location, final int[] arrayValue) {
        final IntBuffer buffer = IntBuffer.wrap(arrayValue);
        GLES20.glUniform1iv(location, arrayValue.length, buffer);
    }

    protected void setIntBuffer(final int location, final IntBuffer buf) {
        GLES20.glUniform1iv(location, buf.capacity(), buf);
    }

    protected void setVec2(final int location, final float[] floatArray) {
        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(floatArray));
    }

    protected void setVec2Array(final int location, final float[] arrayValue) {
        // The element count is length / 2, so six floats upload three vec2 values and an odd
        // trailing float is dropped.
        GLES20.glUniform2fv(location, arrayValue.length / 2, FloatBuffer.wrap(arrayValue));
    }

    protected void setVec2Buffer(int location, final FloatBuffer buf) {
        GLES20.glUniform2fv(location, buf.capacity() / 2, buf);
    }

    protected void setPoint(final int location, PointF point) {
        float[] vec2 = new float[2];
        vec2[0] = point.x;
        vec2[1] = point.y;
        GLES20.glUniform2fv(location, 1, vec2, 0);
    }

    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Euclidean distance, with the differences taken in float before squaring.
     */
    protected double distance(float x1, float y1, float x2, float y2) {
        float x = (x1 - x2);
        float y = (y1 - y2);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * May be called from any thread; the task runs on the next runPendingTasks, which happens in
     * onDraw or destroy.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDrawLock) {
            runOnDrawTasks.addLast(runnable);
        }
    }

    public void setVertexMatrix(float[] vertexMatrix) {
        this.vertexMatrix = vertexMatrix;
    }

    protected boolean isOesTexture() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Maps a view pixel to normalized device coordinates with y flipped, using the view size set
     * in detectFaces. In a 720x1280 view, (360, 320) gives x = 360*2/720-1 = 0 and y =
     * (1-320/1280)*2-1 = 0.5.
     */
    protected PointF toGlCoordinate(float x, float y) {
        PointF adjustedPoint = new PointF();
        adjustedPoint.x = x * 2 / viewWidth - 1;
        adjustedPoint.y = (1 - y / viewHeight) * 2 - 1;
        return adjustedPoint;
    }

    public void setParamA(int paramA) {
        this.paramA = paramA;
    }

    /**
     * Returns a fresh array; since setParams is queued, a call made just after it may still see
     * the old values until the next draw.
     */
    public int[] getParams() {
        return new int[]{paramA, paramB, paramC};
    }

    public void setParams(final int paramA, final int paramB, final int paramC) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageFilter.this.paramA = paramA;
                GPUImageFilter.this.paramB = paramB;
                GPUImageFilter.this.paramC = paramC;
            }
        });
    }

    /**
     * Posts the toast to the main looper, so it can be called from the GL thread.
     */
    protected void showBitmapReuseWarning() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FilterCore.getContext(), "无法重用Bitmap，应该是图片尺寸发生了变化，请检查图片尺寸！", Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void setTextureIndex(int textureIndex) {
        this.textureIndex = textureIndex;
    }

    public String getTypeName() {
        return "";
    }

    public int getTextureIndex() {
        return this.textureIndex;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    /**
     * Writes the static field, affecting every filter instance.
     */
    public void setSourceType(String sourceType) {
        GPUImageFilter.sourceType = sourceType;
    }
}
