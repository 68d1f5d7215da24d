/*
 * A GLTextureView that installs a TextureRenderCore as its renderer and forwards the FuCameraHost
 * calls for face detection, frame rendering, picture ratio and teardown to it. Every constructor
 * runs init, which registers the view as its own surface texture listener, makes it non-opaque and
 * installs the core, publishing tracker events before and after. On surface creation the GL
 * context is set up and handed to the core before the core's surface callbacks run, and a render
 * is requested after creation, size changes and a new frame renderer.
 */
package com.lm.fucamera.display;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;

import com.lm.camerabase.b.GLTextureView;
import com.lm.camerabase.event.EventMessage;
import com.lm.camerabase.event.EventTracker;
import com.lm.camerabase.utils.CameraLog;
import com.lm.fucamera.render.FrameRender;

public class FuCameraTextureView extends GLTextureView implements FuCameraHost {

    private TextureRenderCore mFuImage;

    public FuCameraTextureView(Context context) {
        super(context);
        init();
    }

    public FuCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FuCameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void init() {
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(0));
        setSurfaceTextureListener(this);
        setOpaque(false);

        mFuImage = new TextureRenderCore(getContext());
        mFuImage.setTextureView(this);
        setRender(mFuImage);
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(1));
    }

    @Override
    public void handleCreateMsg(GLTextureView glTextureView,Message msg){
        SurfaceInfo info = (SurfaceInfo) msg.obj;
        glTextureView.initGL(info.surfaceTexture);
        glTextureView.clear();
        if (mFuImage != null) {
            mFuImage.setGlContext(mGL, mEglConfig);
        }
        glTextureView.getRender().onSurfaceCreated();
        glTextureView.getRender().onSurfaceChanged(info.size.width, info.size.height);
        requestRender();
    }

    @Override
    public void handleChangeMsg(GLTextureView glTextureView,Message msg){
        super.handleChangeMsg(glTextureView,msg);
        requestRender();
    }


    @Override
    public SurfaceRenderCore getFuCameraCore() {
        return mFuImage;
    }

    @Override
    public void setFaceDetectListener(CameraPipeline.FaceDetectListener faceDetectListender) {
        mFuImage.setFaceDetectListener(faceDetectListender);
    }

    @Override
    public void setFrameRender(FrameRender frameRender) {
        mFuImage.setFrameRender(frameRender);
        requestRender();
    }

    @Override
    public void onPause() {
        CameraLog.info("GLTextureView", "pause gpuimage view and destroy filters");
    }

    @Override
    public void onResume() {
    }

    @Override
    public float getPictureRatio() {
        return mFuImage.getPictureRatio();
    }

    @Override
    public void destroyAll() {
        if(mFuImage != null) {
            mFuImage.destroy();
        }
    }
}
