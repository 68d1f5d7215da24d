package com.lemon.faceu.openglfilter.gpuimage.gaussian;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.base.FaceDetectable;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.draw.OpenGlUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.detect.FaceInfo;
import com.lm.camerabase.detect.FrameData;

import java.nio.FloatBuffer;

/**
 * This filter blurs the image at half resolution in two separable passes, then mixes the blur back
 * in only on skin-coloured pixels. When no face is detected, it passes the frame through
 * unchanged.
 */
public class GaussianMixFilter extends GPUImageFilter implements FaceDetectable {
    private static final String TAG = "GaussianMixFilter";

    //模糊参数
    private float strength = 0.5f;

    public int mType;

    private GaussianHFilter horizontalFilter;
    private GaussianVFilter verticalFilter;

    private int blurTextureLocation, blurStrengthLocation;

    private int[] framebufferIds, textureIds;

    //默认普通模糊 磨皮路径
    private int mode = 0;
    private int unuseBeautifyLocation;

    public GaussianMixFilter(int id, int type) {
        // The default constructor leaves outputWidth and outputHeight to the superclass, and
        // onInit halves whatever they hold then.
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        horizontalFilter = new GaussianHFilter();
        verticalFilter = new GaussianVFilter();
        this.id = id;
        this.type = type;
    }

    //使用自定义shader
    public GaussianMixFilter(int id, int type, String vertexShader, String fragShader,
                                  String horizontalVertexShader, String horizontalFragShader,
                                  String verticalVertexShader, String verticalFragShader) {
        super(vertexShader, fragShader);
        horizontalFilter = new GaussianHFilter(horizontalVertexShader, horizontalFragShader);
        verticalFilter = new GaussianVFilter(verticalVertexShader, verticalFragShader);
        // These defaults size the blur framebuffers allocated in onInit if no output size has
        // arrived yet.
        frameWidth = 360;
        frameHeight = 640;
        this.id = id;
        this.type = type;
    }

    @Override
    public void bindLocations() {
        super.bindLocations();
        verticalFilter.init();
        horizontalFilter.init();

        blurTextureLocation = GLES20.glGetUniformLocation(program, "blurTexture");
        blurStrengthLocation = GLES20.glGetUniformLocation(program, "blurStrength");
        unuseBeautifyLocation = GLES20.glGetUniformLocation(program, "unuseBeautify");
        framebufferIds = new int[2];
        textureIds = new int[2];

        // Each framebuffer gets its own texture at half the output size. With the custom-shader
        // constructor's default 360x640 this is 180x320 until onOutputSizeChanged reallocates it.
        for (int i = 0; i < framebufferIds.length; i++){
            GLES20.glGenFramebuffers(1, framebufferIds, i);
            GLES20.glGenTextures(1, textureIds, i);
            OpenGlUtils.bindTextureToFrameBuffer(framebufferIds[i], textureIds[i], frameWidth / 2, frameHeight / 2);
        }
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);

        // The child filters render into the half-size textures, so they are given half the output
        // size to match.
        horizontalFilter.onOutputSizeChanged(width / 2, height / 2);
        verticalFilter.onOutputSizeChanged(width / 2, height / 2);

        // This can be called before onInit, when the arrays are still null. In that case only the
        // child filters are resized, and onInit later allocates at the current size.
        if(framebufferIds != null && textureIds != null){
            for (int i = 0; i < framebufferIds.length; i++){
                OpenGlUtils.bindTextureToFrameBuffer(framebufferIds[i], textureIds[i], width / 2, height / 2);
                Logger.debug(TAG, "new textureId: %d, fbId: %d", textureIds[i], framebufferIds[i]);
            }
        }
    }

    @Override
    protected void applyUniforms(int textureId) {
        super.applyUniforms(textureId);

        // textureIds[1] holds the vertical pass result. It goes on texture unit 3 so it does not
        // collide with inputImageTexture on the unit the base class uses.
        if (blurTextureLocation != -1 && textureIds[1] != -1){
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            OpenGlUtils.bindTexture(getTextureTarget(), textureIds[1]);
            setInteger(blurTextureLocation, 3);
        }
        if (blurStrengthLocation != -1) {
            // Mode 1 sends strength 0 and sets unuseBeautify, so the shader returns the original
            // pixel. Because the blur passes are skipped in this mode, blurTexture keeps the last
            // blurred frame, and the shader never reads it.
            if (mode == 1){
                setFloat(blurStrengthLocation, 0.0f);
            } else {
                setFloat(blurStrengthLocation, strength);
            }
        }
        if(unuseBeautifyLocation != -1){
            // The GLSL bool uniform takes an int, so mode 1 reads as true and mode 0 as false.
            setInteger(unuseBeautifyLocation, mode);
        }
    }

    @Override
    public void onDestroy() {
        // The child filters are destroyed first, then the base program, then the shared textures
        // and framebuffers.
        horizontalFilter.destroy();
        verticalFilter.destroy();
        super.onDestroy();
        // framebufferIds and textureIds are created together in onInit, so checking textureIds
        // covers both. Setting them to null makes a second destroy skip the GL delete calls.
        if (textureIds != null){
            for (int i = 0; i < framebufferIds.length; i++){
                Logger.debug(TAG, "delete textureId: %d, fbId: %d", textureIds[i], framebufferIds[i]);
            }
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            textureIds = null;
            GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
            framebufferIds = null;
        }
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        // Blur runs only in mode 0. The horizontal pass writes into framebufferIds[0], and the
        // vertical pass reads textureIds[0] and writes into framebufferIds[1]. Both passes are
        // half size, so a 720x1280 output is blurred at 360x640.
        if (mode == 0){
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
            horizontalFilter.onDraw(textureId, cubeBuffer, textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[1]);
            verticalFilter.onDraw(textureIds[0], cubeBuffer, textureBuffer);
        }

        // The blur passes leave framebufferIds[1] bound, so the output framebuffer must be bound
        // again before the final mix pass. Otherwise the result would overwrite the blur texture
        // it samples.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getLastAcquired().first);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public FaceInfo[] detectFaces(FrameData frameData, int rotation, int frameWidth) {
        // The mode is decided once per detection result and is used by the next onDraw. No face
        // switches to passthrough, unless beautify is forced on in CameraSettings.
        FaceInfo[] result = super.detectFaces(frameData, rotation, frameWidth);
        // no face and beautify not forced: skip the blur passes
        if (detector.faceCount <= 0 &&
                !CameraSettings.getInstance().isBeautifyAlwaysOn()){
            mode = 1;
        } else {
            mode = 0;
        }
        return result;
    }

    @Override
    public boolean isEnabled() {
        // At strength 0 the whole filter reports itself disabled, so none of the three passes
        // runs.
        return strength > 0.0f && super.isEnabled();
    }

    /**
     * This takes the 0.0..1.0 value directly. In the shader, 0.999 or above uses the full skin mix
     * with no blend back toward the original.
     */
    public void setBlurStrength(float strength){
        this.strength = strength;
    }

    @Override
    public void setStrength(int newStrength) {
        // This maps a 0..100 value to 0.0..1.0, for example 50 becomes 0.5. Values outside that
        // range are not clamped here.
        this.strength = newStrength / 100.0f;
    }

    private int id, type;

    /**
     * The numeric id passed to the constructor is returned as a string.
     */
    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * The final pass must render into outputFrameBuffer, which onDraw binds explicitly.
     */
    protected boolean needsFramebuffer() {
        return true;
    }

    public static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}\n";

    public static final String FRAGMENT_SHADER =
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D blurTexture;\n" +
            "uniform lowp float blurStrength;\n" +
            "uniform bool unuseBeautify;\n" +
            "\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "highp float opacityFactor = 0.6;\n" +
            "lowp float factor1 = 2.782;\n" +
            "lowp float factor2 = 1.131;\n" +
            "lowp float factor3 = 1.158;\n" +
            "lowp float factor4 = 2.901;\n" +
            "lowp float factor5 = 0.979;\n" +
            "lowp float factor6 = 0.639;\n" +
            "lowp float factor7 = 0.963;\n" +
            "\n" +
            "lowp vec3 rgb2hsv(lowp vec3 rgb)\n" +
            "{\n" +
            "     lowp vec4 a = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
            "     highp vec4 b = mix(vec4(rgb.bg, a.wz), vec4(rgb.gb, a.xy), step(rgb.b, rgb.g));\n" +
            "     highp vec4 c = mix(vec4(b.xyw, rgb.r), vec4(rgb.r, b.yzx), step(b.x, rgb.r));\n" +
            "     highp float d = c.x - min(c.w, c.y);\n" +
            "     highp float e = 1.0e-10;\n" +
            "     lowp vec3 hsv = vec3(abs(c.z + (c.w - c.y) / (6.0 * d + e)), d / (c.x + e), c.x);\n" +
            "     return hsv;\n" +
            "}\n" +
            "\n" +
            "lowp vec3 ContrastSaturationBrightness(lowp vec3 color, lowp float brt, lowp float sat, lowp float con)\n" +
            "{\n" +
            "    const lowp float AvgLumR = 0.5;\n" +
            "    const lowp float AvgLumG = 0.5;\n" +
            "    const lowp float AvgLumB = 0.5;\n" +
            "\n" +
            "    const lowp vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +
            "    lowp vec3 AvgLumin = vec3(AvgLumR, AvgLumG, AvgLumB);\n" +
            "    lowp vec3 brtColor = color * brt;\n" +
            "    lowp vec3 intensity = vec3(dot(brtColor, LumCoeff));\n" +
            "    lowp vec3 satColor = mix(intensity, brtColor, sat);\n" +
            "    lowp vec3 conColor = mix(AvgLumin, satColor, con);\n" +
            "\n" +
            "    return conColor;\n" +
            "}\n" +
            "\n" +
            " void main() {\n" +
            "     lowp vec4 originColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     if (unuseBeautify) {\n" +
            "         gl_FragColor = originColor;\n" +
            "         return;\n" +
            "     }\n" +
            "     lowp vec3 hsv = rgb2hsv(originColor.rgb);\n" +
            "\n" +
            "     lowp float opacity = 1.0;\n" +
            "     if ((0.18 <= hsv.x && hsv.x <= 0.89) || hsv.z <= 0.2)\n" +
            "     {\n" +
            "         opacity = 0.0;\n" +
            "     }\n" +
            "\n" +
            "     if (0.16 < hsv.x && hsv.x < 0.18)\n" +
            "     {\n" +
            "         opacity = min(opacity, (0.18 - hsv.x) / 0.02);\n" +
            "     }\n" +
            "\n" +
            "     if (0.89 < hsv.x && hsv.x < 0.91)\n" +
            "     {\n" +
            "         opacity = min(opacity, 1.0 - (0.91 - hsv.x) / 0.02);\n" +
            "     }\n" +
            "\n" +
            "     if (0.2 < hsv.z && hsv.x < 0.3)\n" +
            "     {\n" +
            "         opacity = min(opacity, 1.0 - (0.3 - hsv.z) / 0.1);\n" +
            "     }\n" +
            "\n" +
            "     if (opacity == 0.0)\n" +
            "     {\n" +
            "         gl_FragColor = originColor;\n" +
            "         return;\n" +
            "     }\n" +
            "\n" +
            "     lowp vec4 blurColor = texture2D(blurTexture, textureCoordinate);\n" +
            "\n" +
            "     opacity = opacityFactor * opacity;\n" +
            "\n" +
            "     lowp float mixBFactor = distance(vec3(0.0, 0.0, 0.0), max(blurColor.rgb - originColor.rgb, 0.0)) * factor1;\n" +
            "     lowp vec3 bColor = ContrastSaturationBrightness(originColor.rgb, factor2, 1.0, factor3);\n" +
            "     lowp vec3 mixBColor = mix(originColor.rgb, bColor.rgb, mixBFactor);\n" +
            "\n" +
            "     lowp float mixDFactor = distance(vec3(0.0, 0.0, 0.0), max(originColor.rgb - blurColor.rgb, 0.0)) * factor4;\n" +
            "     lowp vec3 darkColor = ContrastSaturationBrightness(originColor.rgb, factor5, 1.0, factor6);\n" +
            "     lowp vec3 mixBDColor = mix(mixBColor.rgb, darkColor.rgb, mixDFactor);\n" +
            "\n" +
            "     lowp vec3 mixBlurColor;\n" +
            "\n" +
            "     if (factor7 < 0.999)\n" +
            "     {\n" +
            "         lowp vec3 mixOBDColor = mix(originColor.rgb, mixBDColor.rgb, factor7);\n" +
            "         mixBlurColor = mix(mixOBDColor.rgb, blurColor.rgb, opacity);\n" +
            "     }\n" +
            "     else\n" +
            "     {\n" +
            "         mixBlurColor = mix(mixBDColor.rgb, blurColor.rgb, opacity);\n" +
            "     }\n" +
            "\n" +
            "     if (blurStrength < 0.999)\n" +
            "     {\n" +
            "         gl_FragColor = vec4(mix(originColor.rgb, mixBlurColor.rgb, blurStrength), 1.0);\n" +
            "     }\n" +
            "     else\n" +
            "     {\n" +
            "         gl_FragColor = vec4(mixBlurColor.rgb, 1.0);\n" +
            "     }\n" +
            "}";
}
