/*
 * A vertical, edge-preserving blur pass. The vertex shader places nine sample points on a vertical
 * line through each texel, at -4 to +4 steps of verticalOffset. The fragment shader weights each
 * sample by a fixed symmetric kernel, and lowers that weight as the sample's color moves away from
 * the centre sample. On the Java side, bindLocations looks up the two uniforms,
 * onOutputSizeChanged derives the step from the output height, and applyUniforms pushes both
 * values before each draw. onDraw always draws with this filter's own quad instead of the buffer
 * it is given.
 */
package com.lemon.faceu.openglfilter.gpuimage.gaussian;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilterE;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GaussianVFilter extends GPUImageFilterE
{
    /**
     * For i from 0 to 8, factor is i - 4, so gaussianCoordinates[4] is the unshifted coordinate.
     * The others lie 1 to 4 steps above and below it, moving only along y.
     */
    public final static String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "\n"
            + "const int GAUSSIAN_NUM = 9;\n"
            + "\n"
            + "uniform float verticalOffset;\n"
            + "\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 gaussianCoordinates[GAUSSIAN_NUM];\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "     gl_Position = position;\n"
            + "     textureCoordinate = inputTextureCoordinate.xy;\n"
            + "\n"
            + "     int factor = 0;\n"
            + "     vec2 gaussianStep;\n"
            + "     vec2 horizontalStepOffset = vec2(0.0, verticalOffset);\n"
            + "     for (int i = 0; i < GAUSSIAN_NUM; i++)\n"
            + "     {\n"
            + "         factor = (i - ((GAUSSIAN_NUM - 1) / 2));\n"
            + "         gaussianStep = float(factor) * horizontalStepOffset;\n"
            + "         gaussianCoordinates[i] = inputTextureCoordinate.xy + gaussianStep;\n"
            + "     }\n"
            + "}";

    /**
     * The kernel weights 0.05, 0.09, 0.12, 0.15, 0.18, 0.15, 0.12, 0.09, 0.05 sum to 1.0. Each
     * neighbour's weight is scaled by 1 - min(distance * normalizedFactor, 1). With the factor
     * 2.746 used below, an RGBA distance of about 0.364 or more gives zero weight. The output
     * keeps the centre color when sumWeight < 0.4 and uses the full weighted mean at 0.5 or above.
     * In between it blends linearly: sumWeight 0.45 mixes half and half.
     */
    public final static String FRAGMENT_SHADER = ""
            + "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
            + "precision highp float;\n"
            + "#else\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "\n"
            + "const lowp int GAUSSIAN_NUM = 9;\n"
            + "\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 gaussianCoordinates[GAUSSIAN_NUM];\n"
            + "\n"
            + "uniform mediump float normalizedFactor;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "     lowp vec4  midColor;\n"
            + "     lowp float sumWeight;\n"
            + "     lowp vec4  sumColor;\n"
            + "     lowp vec4  sampleColor;\n"
            + "     lowp float weigthFactor;\n"
            + "     lowp float weight;\n"
            + "\n"
            + "     midColor = texture2D(inputImageTexture, gaussianCoordinates[4]);\n"
            + "     sumWeight = 0.18;\n"
            + "     sumColor = midColor * 0.18;\n"
            + "\n"
            + "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[0]);\n"
            + "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n"
            + "     weight = 0.05 * (1.0 - weigthFactor);\n"
            + "     sumWeight += weight;\n"
            + "     sumColor += sampleColor * weight;\n"
            + "\n"
            + "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[1]);\n"
            + "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n"
            + "     weight = 0.09 * (1.0 - weigthFactor);\n"
            + "     sumWeight += weight;\n"
            + "     sumColor += sampleColor * weight;\n"
            + "\n"
            + "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[2]);\n"
            + "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n"
            + "     weight = 0.12 * (1.0 - weigthFactor);\n"
            + "     sumWeight += weight;\n"
            + "     sumColor += sampleColor * weight;\n"
            + "\n"
            + "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[3]);\n"
            + "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n"
            + "     weight = 0.15 * (1.0 - weigthFactor);\n"
            + "     sumWeight += weight;\n"
            + "     sumColor += sampleColor * weight;\n"
            + "\n"
            + "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[5]);\n"
            + "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n"
            + "     weight = 0.15 * (1.0 - weigthFactor);\n"
            + "     sumWeight += weight;\n"
            + "     sumColor += sampleColor * weight;\n"
            + "\n"
            + "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[6]);\n"
            + "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n"
            + "     weight = 0.12 * (1.0 - weigthFactor);\n"
            + "     sumWeight += weight;\n"
            + "     sumColor += sampleColor * weight;\n"
            + "\n"
            + "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[7]);\n"
            + "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n"
            + "     weight = 0.09 * (1.0 - weigthFactor);\n"
            + "     sumWeight += weight;\n"
            + "     sumColor += sampleColor * weight;\n"
            + "\n"
            + "     sampleColor = texture2D(inputImageTexture, gaussianCoordinates[8]);\n"
            + "     weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n"
            + "     weight = 0.05 * (1.0 - weigthFactor);\n"
            + "     sumWeight += weight;\n"
            + "     sumColor += sampleColor * weight;\n"
            + "\n"
            + "     if (sumWeight < 0.4)\n"
            + "     {\n"
            + "         gl_FragColor = midColor;\n"
            + "     }\n"
            + "     else if (sumWeight < 0.5)\n"
            + "     {\n"
            + "         gl_FragColor = mix(midColor, sumColor / sumWeight, (sumWeight - 0.4) / 0.1);\n"
            + "     }\n"
            + "     else\n"
            + "     {\n"
            + "         gl_FragColor = sumColor / sumWeight;\n"
            + "     }\n"
            + "}";

    /**
     * The four vertices span x and y from -1 to 0 in clip space, the lower-left quarter of the
     * viewport. onDraw uses them in place of the caller's vertices.
     */
    public static final float CUBE[] = {
            -1.0f, -1.0f,
            0.0f, -1.0f,
            -1.0f, 0.0f,
            0.0f, 0.0f,
    };

    /**
     * These stay -1 until bindLocations runs, and also stay -1 if the linked program has no active
     * uniform of that name. applyUniforms then skips the upload.
     */
    private int verticalOffsetLocation = -1;
    private int normalizedFactorLocation = -1;

    /**
     * This default equals 2.7 / 640, the value onOutputSizeChanged would compute for a height of
     * 640.
     */
    private float verticalOffset = 0.00421875f;
    /**
     * The step in pixels between adjacent samples, so the outermost samples sit 4 × 2.7 = 10.8
     * pixels from the centre.
     */
    private float offsetScale = 2.7f;

    private final FloatBuffer cubeBuffer;

    public GaussianVFilter(String vertexShader, String fragmentShader)
    {
        super(vertexShader, fragmentShader);

        // Four bytes per float in a direct buffer with native byte order, so GL can read the
        // vertex data without conversion. position(0) rewinds the buffer after the put so reading
        // starts at the first vertex.
        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(CUBE).position(0);
    }

    public GaussianVFilter()
    {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void bindLocations()
    {
        // Requires the superclass's program to be linked already, since uniform locations come
        // from the linked program.
        verticalOffsetLocation = GLES20.glGetUniformLocation(program, "verticalOffset");
        normalizedFactorLocation = GLES20.glGetUniformLocation(program, "normalizedFactor");
        super.bindLocations();
    }

    @Override
    public void onOutputSizeChanged(int width, int height)
    {
        super.onOutputSizeChanged(width, height);
        // Converts the pixel step into texture-coordinate units. For a height of 1280 this gives
        // 2.7 / 1280 = 0.002109375.
        verticalOffset = offsetScale * 1.0f / height;
    }

    @Override
    protected void applyUniforms(int index)
    {
        super.applyUniforms(index);
        if (verticalOffsetLocation != -1) {
            setFloat(verticalOffsetLocation, verticalOffset);
        }
        if (normalizedFactorLocation != -1) {
            // A fixed value; only verticalOffset tracks the output size.
            setFloat(normalizedFactorLocation, 2.746f);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer)
    {
        // The cubeBuffer parameter is ignored in favour of the field, so every draw covers the
        // same fixed quad.
        super.onDraw(textureId, this.cubeBuffer, textureBuffer);
    }
}
