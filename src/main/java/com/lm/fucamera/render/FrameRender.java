/*
 * Declares what a frame renderer offers: set up GL state with init, take the output size and
 * per-frame data, draw a texture into a framebuffer from caller-supplied vertex and
 * texture-coordinate buffers, and free its GL program with destroy. The two string constants are
 * mode names for setMode.
 */
package com.lm.fucamera.render;

import com.lm.camerabase.detect.FrameData;

import java.nio.FloatBuffer;

public interface FrameRender {

    String CAPTURE_MODE = "CAPTURE"; // 拍照模式
    String NORMAL_MODE = "NORMAL";


    void init();

    boolean isInitialized();

    void onOutputSizeChanged(int outputWidth , int outputHeight);

    void updateFrame(FrameData frameData, int inputWidth, int inputHeight);

    /**
     *
     * @param frameBufferId 上层输出要绘制到的fbo
     * @param textureIn 需要绘制的纹理
     * @param vertexBuffer 顶点
     * @param textureBuffer 顶点的纹理坐标
     */
    void draw(int frameBufferId, int textureIn,
              FloatBuffer vertexBuffer, FloatBuffer textureBuffer);

    void destroy();

    void resume();

    void pause();

    void setPhoneDirection(int direction);

    void setMode(String renderMode);

    void releaseNoGLESRes();

}
