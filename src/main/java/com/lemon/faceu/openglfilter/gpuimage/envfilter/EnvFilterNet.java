/*
 * Shader filter that loads a packaged effect, using a pass-through vertex and fragment shader
 * whenever either source is null or empty, and queues the given resource paths before enabling
 * bitmap loading. After onInitialized looks up the optional uniforms disableEffect, unuseBeautify
 * and strength, applyUniforms writes them on each draw, skipping any uniform the shader lacks.
 * detectFaces recomputes the unuseBeautify value from the face count and the camera mirror
 * setting. setStrength maps a 0–100 strength inversely onto the shader value, which also decides
 * isEnabled. disableEffect can only take the value 1 after setEnvType has been called.
 */
package com.lemon.faceu.openglfilter.gpuimage.envfilter;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.base.FaceDetectable;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilterE;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.detect.FaceInfo;
import com.lm.camerabase.detect.FrameData;

import java.util.ArrayList;

public class EnvFilterNet extends GPUImageFilterE implements FaceDetectable{

    static final String TAG = "EnvFilterNet";

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    /**
     * Set only through setEnvType; while false, isEffectActive is not evaluated and disableEffect
     * stays 0 for any valid texture.
     */
    public boolean envEnabled = false;
    /**
     * Chooses which detector condition isEffectActive checks; -1, or any value other than 0, 17 or
     * 5, makes it false.
     */
    public int envType = -1;

    private int disableEffectLocation = -1;
    private int unuseBeautifyLocation = -1;
    /**
     * Either 0 or 1, recomputed by each detectFaces call and sent to the shader in applyUniforms.
     */
    private int unuseBeautifyValue = 0;

    private int strengthLocation = -1;
    /**
     * Shader-side value in [0, 1], the inverse of the public 0–100 strength; it stays 0.0 until
     * setStrength runs.
     */
    private float strength = 0.0f;

    /**
     * An id of 0 or below makes getId return null.
     */
    private int filterId = 0;
    private int filterType = 0;

    /**
     * @param unzipPath   解压路径
     * @param resPaths    资源路径列表
     */
    public EnvFilterNet(int id, int type, String unzipPath, String vertex, String fragment, String[] resPaths) {
        // The default vertex shader passes position and texture coordinates straight through, and
        // the default fragment shader outputs inputImageTexture unchanged.
        super(unzipPath, StringUtils.isNullOrNil(vertex) ? (
                "" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}") : vertex,
                StringUtils.isNullOrNil(fragment) ? ("" +
                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}") : fragment);

        this.filterId = id;
        this.filterType = type;

        if (StringUtils.isNullOrNil(unzipPath)) {
            Logger.w(TAG, "unzip path is null or nil");
        }

        if (null != resPaths) {
            for (int i = 0; i < resPaths.length; i++) {
                String path = resPaths[i];
                addResourcePath(path);
            }
        }
        enableBitmapLoading();
    }

    /**
     * Creates the inherited list on first use; null entries from the constructor array are added
     * as they are.
     */
    void addResourcePath(String resPath) {
        if (null == resPaths) {
            resPaths = new ArrayList<>();
        }
        resPaths.add(resPath);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // glGetUniformLocation needs the linked program from super.onInitialized and returns -1
        // for names the shader does not declare, which applyUniforms uses to skip them.
        disableEffectLocation = GLES20.glGetUniformLocation(getProgram(), "disableEffect");
        unuseBeautifyLocation = GLES20.glGetUniformLocation(getProgram(), "unuseBeautify");

        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    protected void applyUniforms(int frontTextureId) {
        super.applyUniforms(frontTextureId);
        if (-1 != disableEffectLocation) {
            // Three-way value: 2 when no front texture is given (id -1), 1 when the environment
            // effect is enabled and its condition holds, otherwise 0.
            if (frontTextureId == -1) {
                setInteger(disableEffectLocation, 2);
            } else if (envEnabled && isEffectActive()) {
                setInteger(disableEffectLocation, 1);
            } else {
                setInteger(disableEffectLocation, 0);
            }
        }
        if (-1 != unuseBeautifyLocation) {
            setInteger(unuseBeautifyLocation, unuseBeautifyValue);
        }
        if (-1 != strengthLocation) {
            setFloat(strengthLocation, strength);
        }
    }

    @Override
    public FaceInfo[] detectFaces(FrameData frame, int frameWidth, int frameHeight) {
        // detector.faceCount is read after the superclass detection; zero faces with mirroring off
        // gives 1, any face or mirroring on gives 0.
        FaceInfo[] infos = super.detectFaces(frame, frameWidth, frameHeight);
        // 没有人脸且未开启镜像时，关闭美颜
        if (detector.faceCount <= 0 && !CameraSettings.getInstance().isMirror()) {
            unuseBeautifyValue = 1;
        } else {
            unuseBeautifyValue = 0;
        }

        return infos;
    }

    boolean isEffectActive() {
        // Example: with envType 17 the effect is active only while detector.hasFlag8() returns
        // true.
        return (envType == 0 && detector.hasFlag10()) ||
                (envType == 17 && detector.hasFlag8()) ||
                (envType == 5 && detector.isMotionDetected());
    }

    @Override
    public void setStrength(int strength) {
        // 强度越大，传入 shader 的值越小
        if (strength <= 0) {
            this.strength = 1.0f;
        } else if (strength >= 100) {
            this.strength = 0.0f;
        } else {
            // Example: strength 30 gives (100 - 30) / 100 = 0.7; inputs of 0 or below clamp to
            // 1.0, and 100 or above clamp to 0.0.
            this.strength = (100 - strength) / 100.0f;
        }
    }

    @Override
    public String getId() {
        return filterId > 0 ? String.valueOf(filterId) : null;
    }

    @Override
    public int getType() {
        return filterType;
    }

    @Override
    public boolean isEnabled() {
        // A strength of 0 or below maps to 1.0, so the filter reports disabled whatever the
        // superclass says.
        return strength < 1.0f && super.isEnabled();
    }

    public void setEnvType(int type) {
        // Nothing in this class sets envEnabled back to false.
        envEnabled = true;
        this.envType = type;
    }

}
