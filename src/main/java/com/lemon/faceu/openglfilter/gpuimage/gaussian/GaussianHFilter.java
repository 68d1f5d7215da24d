/*
 * Runs the horizontal pass of an edge-preserving blur on the GPU. The vertex shader spreads nine
 * sample coordinates along x, and the fragment shader averages them with fixed kernel weights,
 * cutting each neighbour's weight as its colour moves away from the centre pixel. On the Java
 * side, bindLocations looks up the two uniforms, onOutputSizeChanged turns the blur size into a
 * texture-space step, and applyUniforms uploads both values on each draw. bindLocations must run
 * after the program is linked and before drawing, or the locations stay -1 and neither uniform is
 * set.
 */
package com.lemon.faceu.openglfilter.gpuimage.gaussian;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilterE;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GaussianHFilter extends GPUImageFilterE {


    /**
     * factor runs from -4 to 4 as i goes from 0 to 8, so index 4 is the centre texel and, with the
     * default offset of 0.0075, index 0 sits at x - 0.03.
     */
    public static final String GAUSSIAN_H_VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "\n" +
            "const int GAUSSIAN_NUM = 9;\n" +
            "uniform float horizontalOffset;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 gaussianCoordinates[GAUSSIAN_NUM];\n" +
            "\n" +
            "void main()\n" +
            " {\n" +
            "     gl_Position = position;\n" +
            "     textureCoordinate = inputTextureCoordinate.xy;\n" +
            "\n" +
            "     int factor = 0;\n" +
            "     vec2 gaussianStep;\n" +
            "     vec2 horizontalStepOffset = vec2(horizontalOffset, 0.0);\n" +
            "     for (int i = 0; i < GAUSSIAN_NUM; i ++)\n" +
            "     {\n" +
            "         factor = (i - ((GAUSSIAN_NUM - 1) / 2));\n" +
            "         gaussianStep = float(factor) * horizontalStepOffset;\n" +
            "         gaussianCoordinates[i] = inputTextureCoordinate.xy + gaussianStep;\n" +
            "     }\n" +
            "}";

    /**
     * The base weights (0.18 at the centre, then 0.15, 0.12, 0.09 and 0.05 on each side) add up to
     * 1.0. Each neighbour weight is scaled by 1 - min(distance * normalizedFactor, 1), so
     * sumWeight ends between 0.18 and 1.0. Below 0.4 the pixel is kept as is, which preserves
     * strong edges. From 0.4 to 0.5 the result blends linearly toward the blur, so sumWeight 0.45
     * gives a half mix. At 0.5 or above the result is the normalised average.
     */
    public static final String GAUSSIAN_H_FRAGMENT_SHADER = "" +
            "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            "precision highp float;\n" +
            "#else\n" +
            "precision mediump float;\n" +
            "#endif\n\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "const lowp int GAUSSIAN_NUM = 9;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 gaussianCoordinates[GAUSSIAN_NUM];\n" +
            "\n" +
            "uniform mediump float normalizedFactor;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "     lowp vec4  midColor;\n" +
            "     lowp float sumWeight;\n" +
            "     lowp vec4  sumColor;\n" +
            "     lowp vec4  sampleColor;\n" +
            "     lowp float weigthFactor;\n" +
            "     lowp float weight;\n" +
            "\n" +
            "     midColor = texture2D(inputImageTexture, gaussianCoordinates[4]);\n" +
            "     sumWeight = 0.18;\n" +
            "     sumColor = midColor * 0.18;\n" +
            "\n" +
            "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[0]);\n" +
            "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
            "     weight = 0.05 * (1.0 - weigthFactor);\n" +
            "     sumWeight += weight;\n" +
            "     sumColor += sampleColor * weight;\n" +
            "\n" +
            "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[1]);\n" +
            "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
            "     weight = 0.09 * (1.0 - weigthFactor);\n" +
            "     sumWeight += weight;\n" +
            "     sumColor += sampleColor * weight;\n" +
            "\n" +
            "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[2]);\n" +
            "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
            "     weight = 0.12 * (1.0 - weigthFactor);\n" +
            "     sumWeight += weight;\n" +
            "     sumColor += sampleColor * weight;\n" +
            "\n" +
            "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[3]);\n" +
            "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
            "     weight = 0.15 * (1.0 - weigthFactor);\n" +
            "     sumWeight += weight;\n" +
            "     sumColor += sampleColor * weight;\n" +
            "\n" +
            "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[5]);\n" +
            "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
            "     weight = 0.15 * (1.0 - weigthFactor);\n" +
            "     sumWeight += weight;\n" +
            "     sumColor += sampleColor * weight;\n" +
            "\n" +
            "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[6]);\n" +
            "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
            "     weight = 0.12 * (1.0 - weigthFactor);\n" +
            "     sumWeight += weight;\n" +
            "     sumColor += sampleColor * weight;\n" +
            "\n" +
            "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[7]);\n" +
            "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
            "     weight = 0.09 * (1.0 - weigthFactor);\n" +
            "     sumWeight += weight;\n" +
            "     sumColor += sampleColor * weight;\n" +
            "\n" +
            "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[8]);\n" +
            "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
            "     weight = 0.05 * (1.0 - weigthFactor);\n" +
            "     sumWeight += weight;\n" +
            "     sumColor += sampleColor * weight;\n" +
            "\n" +
            "     if (sumWeight < 0.4)\n" +
            "     {\n" +
            "         gl_FragColor = midColor;\n" +
            "     }\n" +
            "     else if (sumWeight < 0.5)\n" +
            "     {\n" +
            "         gl_FragColor = mix(midColor, sumColor / sumWeight, (sumWeight - 0.4) / 0.1);\n" +
            "     }\n" +
            "     else\n" +
            "     {\n" +
            "         gl_FragColor = sumColor / sumWeight;\n" +
            "     }\n" +
            " }";

    /**
     * Four 2D positions spanning x and y in [-1, 0]. The vertex shader copies position straight
     * into gl_Position, so geometry drawn from this array covers only the lower-left quarter of
     * clip space.
     */
    public static final float CUBE[] = {
            -1.0f, -1.0f,
            0.0f, -1.0f,
            -1.0f, 0.0f,
            0.0f,  0.0f,
    };


    /**
     * -1 marks a location that has not been looked up or was not found; applyUniforms skips the
     * upload while it holds -1.
     */
    private int normalizedFactorLocation = -1;
    private int horizontalOffsetLocation = -1;
    /**
     * Texture-space spacing between neighbouring samples; it keeps this default until
     * onOutputSizeChanged recomputes it.
     */
    private float horizontalTexelOffset = 0.0075f;
    /**
     * Sample spacing measured in output pixels, before division by the width.
     */
    private float blurSize = 2.7f;

    private final FloatBuffer cubeBuffer;

    public GaussianHFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // The buffer needs 4 bytes per float (8 floats, 32 bytes) in native byte order so GL can
        // read the direct buffer. Position is reset to 0 after put so reading starts at the first
        // vertex.
        cubeBuffer =
                ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        ((Buffer) cubeBuffer.put(CUBE)).position(0);
    }

    public GaussianHFilter() {
        this(GAUSSIAN_H_VERTEX_SHADER, GAUSSIAN_H_FRAGMENT_SHADER);
    }

    @Override
    public void bindLocations() {
        // Both lookups need the linked program and return -1 for a uniform the shader does not
        // use.
        horizontalOffsetLocation = GLES20.glGetUniformLocation(program, "horizontalOffset");
        normalizedFactorLocation = GLES20.glGetUniformLocation(program, "normalizedFactor");
        super.bindLocations();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Converts pixels to texture coordinates: width 720 gives 2.7 / 720 = 0.00375, so the
        // outermost samples are 10.8 pixels from the centre. A width of 0 gives an infinite float
        // offset.
        horizontalTexelOffset = 1.0f * blurSize / width;
    }

    @Override
    protected void applyUniforms(int textureId) {
        super.applyUniforms(textureId);
        if (horizontalOffsetLocation != -1) {
            setFloat(horizontalOffsetLocation, horizontalTexelOffset);
        }
        if (normalizedFactorLocation != -1) {
            // The factor is fixed: a neighbour whose RGBA distance from the centre is about 0.364
            // (1 / 2.746) or more gets zero weight.
            setFloat(normalizedFactorLocation, 2.746f);
        }
    }

    // Draws with this filter's own vertex buffer instead of the one passed in.
    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // The caller's vertexBuffer is ignored, while its textureBuffer still passes through, so
        // positions come from CUBE and texture coordinates from the caller.
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
