/*
 * Overlays a watermark bitmap on each frame on the GPU. onOutputSizeChanged picks the watermark
 * source: a given bitmap, the bundled resource, none, or a file path. It scales the mark to the
 * output frame, rotates it for the orientation and uploads it as a texture. It also stores the
 * mark's normalized size and center in watermarkSize and watermarkCenter. On each draw,
 * applyUniforms passes that texture, size, center and the visible flag to the fragment shader,
 * using the uniform locations found in bindLocations. The shader blends the mark over the frame
 * only inside that rectangle. onDestroy frees the texture.
 */
package com.lemon.faceu.common.fufilter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.DisplayMetrics;

import com.lemon.faceu.common.bitmap.BitmapLoader;
import com.lemon.faceu.openglfilter.common.FilterCore;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.draw.OpenGlUtils;
import com.draletro.beauty.config.Resources2;

public class WaterMarkFilter extends GPUImageFilter {
    public static final String emptyMarker = "empty";
    public static final String defaultMarker = "default";

    /**
     * A fragment lies in the mark when it is within half of resize of target on both axes. The box
     * is then remapped to 0..1 with y inverted and sampled. Alpha is cut to 80%, and the sample is
     * passed as c1, so it lies on top of the frame. For example, an opaque pixel gets a = 0.8,
     * giving rgb = mark.rgb + frame.rgb * frame.a * 0.2.
     */
    public static final String watermarkFragmentShader = "" +
        "precision highp float;\n"+
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "\n" +
            "uniform vec2 resize;\n" +
            "uniform vec2 target;\n" +
            "uniform int needFlip;\n" +
            "uniform int showWaterMark;\n" +
            "\n" +
            "vec4 blendNormal(vec4 c1, vec4 c2) {\n" +
            "    vec4 outputColor;\n" +
            "    outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);\n" +
            "    outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);\n" +
            "    outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);\n" +
            "    outputColor.a = c1.a + c2.a * (1.0 - c1.a);\n" +
            "    return outputColor;\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "    if (showWaterMark > 0 && textureCoordinate.x <= (target.x + resize.x * 0.5) && textureCoordinate.x > (target.x - resize.x * 0.5) &&\n" +
            "        textureCoordinate.y <= (target.y + resize.y * 0.5) && textureCoordinate.y > (target.y - resize.y * 0.5)) {\n" +
            "        float x_coord = (textureCoordinate.x - target.x + resize.x * 0.5) / resize.x;\n" +
            "        float y_coord = 1.0 - (textureCoordinate.y - target.y + resize.y * 0.5) / resize.y;\n" +
            "        vec2 coordUse = vec2( x_coord, y_coord);\n" +
            "        vec4 pickSample = texture2D(inputImageTexture2, coordUse);\n" +
            "        pickSample.a = pickSample.a * 0.8;\n" +
            "        gl_FragColor = blendNormal(pickSample, gl_FragColor);\n" +
            "   }\n" +
            "}\n";
    /**
     * Only values 0 to 3 get a placement in the switch. Values 1 and 3 keep the bitmap's width
     * along x, and every other value swaps the axes.
     */
    private int orientation;
    /**
     * -1 means no texture has been uploaded yet; deleteTexture ignores it.
     */
    private int watermarkTexture = -1;
    private Bitmap watermarkBitmap;
    private String watermarkName;
    private int watermarkTextureLocation;
    private int resizeLocation;
    private int targetLocation;
    private int showWaterMarkLocation;
    /**
     * Both values are fractions of the frame in texture coordinates. They stay at a full-frame
     * size and the frame center until a marker bitmap is loaded.
     */
    private PointF watermarkSize = new PointF(1.0f, 1.0f);
    private PointF watermarkCenter = new PointF(0.5f, 0.5f);
    private boolean visible = true;

    /**
     * Measured in displayMetrics pixels. If position is set, displayMetrics must be non-null,
     * because onOutputSizeChanged divides by its width and height.
     */
    private Point position;
    private DisplayMetrics displayMetrics;
    private boolean alignRight;

    public WaterMarkFilter(Bitmap watermarkBitmap, int orientation) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                watermarkFragmentShader);
        // A bitmap given here takes priority over any name when the texture is built, and it is
        // never recycled by this class.
        this.watermarkBitmap = watermarkBitmap;
        this.orientation = orientation;
    }
    public WaterMarkFilter(String watermarkName, int orientation) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                watermarkFragmentShader);
        // The name may be defaultMarker for the bundled image, emptyMarker for no image, or
        // otherwise a file path.
        this.watermarkName = watermarkName;
        this.orientation = orientation;
    }

    /** 设置水印显示位置 */
    public void setDisplayLayout(Point position, DisplayMetrics displayMetrics) {
        this.position = position;
        this.displayMetrics = displayMetrics;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** 是否靠右对齐 */
    public void setAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

    @Override
    public void bindLocations() {
        super.bindLocations();
        watermarkTextureLocation = GLES20.glGetUniformLocation(program,"inputImageTexture2");
        resizeLocation = GLES20.glGetUniformLocation(program, "resize");
        targetLocation = GLES20.glGetUniformLocation(program, "target");
        showWaterMarkLocation = GLES20.glGetUniformLocation(program, "showWaterMark");

    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Non-positive sizes skip loading, which avoids a zero scale and divisions by the frame
        // size below.
        if(width<=0 || height<=0) return;
        //load watermark image as texture
        Bitmap markerBmp = null;
        if(watermarkBitmap != null) {
            markerBmp = watermarkBitmap;
        }else if(defaultMarker.equals(watermarkName)) {
            markerBmp = BitmapFactory.decodeResource(FilterCore.getContext().getResources(), Resources2.drawable.water_mark);
        }else if(emptyMarker.equals(watermarkName)) {
            // An empty marker falls through to the placeholder texture branch.
            markerBmp=null;
        }else {
            markerBmp = BitmapLoader.loadFromFile(watermarkName, null);
        }

        if(markerBmp!=null) {
            //根据rotate进行调整;
            float scale=(float)frameWidth/750;
            // The default scale treats the mark as sized for a 750-pixel-wide layout. For example,
            // on a 1500-wide frame the scale is 2, so a 100 px mark becomes 200 px. Offsets start
            // at 0 and are set either from position or from the margin.
            float displayLeft = 0;
            float displayBottom = 0;

            if (position != null) {
                // displayBottom is the fraction from the bottom up to the mark's lower edge, using
                // the unscaled bitmap height. For example, with heightPixels 2000, position.y 1800
                // and a 100 px bitmap: 1 - 1900/2000 = 0.05.
                scale = (float)frameWidth / displayMetrics.widthPixels;
                displayLeft = (float)position.x / displayMetrics.widthPixels;
                displayBottom = 1.0f - (float)(position.y + markerBmp.getHeight()) / displayMetrics.heightPixels;
            }

            int width_return = (int)(markerBmp.getWidth()*scale);
            // Keeps the bitmap's aspect ratio; integer arithmetic truncates the result.
            int height_return = width_return * markerBmp.getHeight()/markerBmp.getWidth();

            // The other orientations rotate the mark by 90 degrees, so its width spans the frame's
            // height. For example, a 200x100 result on a 1000x2000 frame at orientation 0 gives a
            // size of 100/1000 = 0.1 by 200/2000 = 0.1.
            if (1 == orientation || 3 == orientation) {
                watermarkSize.x = width_return * 1.0f/frameWidth;
                watermarkSize.y = height_return * 1.0f/frameHeight;
            } else {
                watermarkSize.x = height_return * 1.0f/frameWidth;
                watermarkSize.y = width_return * 1.0f/frameHeight;
            }

            if (position == null) {
                // 未指定位置时，边距为按输出宽度缩放后的 20
                float margin = 20.0f * scale;
                if (!alignRight) {
                    displayLeft = margin * 1.0f/frameWidth;
                    displayBottom = margin * 1.0f/frameHeight;
                } else {
                    // For right alignment the mark's far edges sit one margin in from the far
                    // sides. For example, margin 20 on a 750-wide frame with size.x 0.2 gives
                    // displayLeft = 1 - 0.027 - 0.2 ≈ 0.773.
                    displayLeft = 1 - margin * 1.0f/frameWidth - watermarkSize.x;
                    displayBottom = 1 - margin * 1.0f/frameHeight - watermarkSize.y;
                }
            }

            Matrix m = new Matrix();
            // Scales to the computed size before rotating, so the uploaded texture already has the
            // final pixel dimensions.
            m.setScale((float)width_return/(float)markerBmp.getWidth(), (float)height_return/(float)markerBmp.getHeight());
            // Converts the offsets into the shader's texture-space center for each rotation. Case
            // 1 uses them directly, case 0 inverts y, case 2 inverts x and case 3 inverts both.
            // Any other value leaves the previous center in place and the bitmap unrotated.
            switch (orientation) {
                case 0:
                    watermarkCenter.x = watermarkSize.x/2 + displayLeft;
                    watermarkCenter.y = 1 - watermarkSize.y/2 - displayBottom;
                    m.postRotate(-270.0f);
                    break;

                case 1:
                    watermarkCenter.x = watermarkSize.x/2 + displayLeft;
                    watermarkCenter.y = watermarkSize.y/2 + displayBottom;
                    m.postRotate(0.0f);
                    break;

                case 2:
                    watermarkCenter.x = 1 - watermarkSize.x/2 - displayLeft;
                    watermarkCenter.y = watermarkSize.y/2 + displayBottom;
                    m.postRotate(-90.0f);
                    break;
                case 3:
                    //旋转
                    watermarkCenter.x = 1 - watermarkSize.x/2 - displayLeft;
                    watermarkCenter.y = 1 - watermarkSize.y/2 - displayBottom;
                    m.postRotate(-180.0f);
                    break;
                default: break;
            }

            // Bitmap.createBitmap may return the source itself when the transform changes nothing.
            // The check below therefore recycles only a new copy, and a caller-supplied bitmap
            // stays usable for later size changes.
            Bitmap bmp = Bitmap.createBitmap(markerBmp, 0, 0, markerBmp.getWidth(), markerBmp.getHeight(), m, true);
            watermarkTexture = OpenGlUtils.loadTexture(bmp,watermarkTexture,false);
            if (bmp != markerBmp) bmp.recycle();

        } else {
            // With no marker, the watermark sampler is still bound to a valid texture.
            watermarkTexture = OpenGlUtils.loadTexture(GPUImageFilter.PLACEHOLDER_BITMAP, watermarkTexture, false);
        }
    }

    @Override
    protected void applyUniforms(int textureIndex){
        super.applyUniforms(textureIndex);
        bindTexture(watermarkTextureLocation,watermarkTexture);
        setPoint(resizeLocation, watermarkSize);
        setPoint(targetLocation, watermarkCenter);
        // 0 makes the shader skip the overlay test entirely, so the frame passes through
        // unchanged.
        setInteger(showWaterMarkLocation, visible ? 1 : 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteTexture(watermarkTexture);
        // The reset makes a second destroy a no-op, and a later load starts from -1 again.
        watermarkTexture = -1;
    }


    void deleteTexture(int texture){
        if(-1 == texture) return;
        GLES20.glDeleteTextures(1,new int[]{texture},0);
    }

    void bindTexture(int location, int texture) {
        // Uses texture unit 3 for the watermark and points the sampler uniform at the same unit,
        // which keeps it apart from the unit the base input uses.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(location, 3);
    }
}
