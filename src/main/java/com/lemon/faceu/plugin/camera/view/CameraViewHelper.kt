/*
 * Wraps a FuCameraHost's camera controller in static helpers so callers can read camera settings,
 * drive its lifecycle, focus, exposure, flash and zoom, and take captures without null checks.
 * Each helper walks host, fuCameraCore and cameraController with safe calls, so a missing link
 * turns setters into no-ops and getters into false, 0 or null. Captures build a CaptureAction
 * around a zero-permit Semaphore and a FrameListener. The listener fills or clears FrameCache
 * before releasing the semaphore, so a caller blocked on acquire resumes only after the cache has
 * been updated.
 */
package com.lemon.faceu.plugin.camera.view

import android.graphics.Point
import com.lemon.faceu.common.core.AppCore
import com.lemon.faceu.common.event.ReqResetCameraAllEvent
import com.lemon.faceu.plugin.camera.cache.FrameCache
import com.lemon.faceu.plugin.camera.hdcapture.CameraFeatures
import com.lemon.faceu.plugin.camera.resize.HdPicResizeProvider
import com.lemon.faceu.sdk.event.EventBus
import com.lemon.faceu.sdk.utils.Logger
import com.lm.fucamera.camera.CameraController
import com.lm.fucamera.camera.CameraSettings
import com.lm.fucamera.capture.CaptureAction
import com.lm.fucamera.camera2.CameraParameters
import com.lm.fucamera.display.FuCameraHost
import com.lm.fucamera.display.RenderListener
import com.lm.fucamera.display.FrameSupplier
import com.lm.fucamera.display.RenderView
import com.lm.fucamera.display.RenderFactory
import java.util.concurrent.Semaphore

class CameraViewHelper {
    companion object {

        val TAG = "CameraViewHelper"

        /**
         * Every other helper reaches the controller through this, so a null host or core yields
         * null here.
         */
        fun getCamera(view: FuCameraHost?): CameraController? {
            return view?.fuCameraCore?.cameraController
        }

        /**
         * Null whenever the host, core or controller is null, and the boolean readers below then
         * fall back to false.
         */
        fun getCameraState(view: FuCameraHost?): CameraSettings? {
            return view?.fuCameraCore?.cameraController?.settings
        }

        fun isMirrored(view: FuCameraHost?): Boolean {
            return getCameraState(view)?.torchSupported ?: false
        }

        fun isFlashSupported(view: FuCameraHost?): Boolean {
            return getCameraState(view)?.zoomSupported ?: false
        }

        fun isAutoFocusSupported(view: FuCameraHost?): Boolean {
            return getCameraState(view)?.hasPictureSize ?: false
        }

        fun isFlashOn(view: FuCameraHost?): Boolean {
            return getCameraState(view)?.zslEnabled ?: false
        }

        /**
         * Returns 0 when no settings are available, which callers cannot tell apart from a real
         * orientation of 0.
         */
        fun getRotation(view: FuCameraHost?): Int {
            return getCameraState(view)?.orientation ?: 0
        }

        fun getPreviewSize(view: FuCameraHost?): Point? {
            return getCameraState(view)?.previewSize
        }

        fun getPictureSize(view: FuCameraHost?): Point? {
            return getCameraState(view)?.pictureSize
        }

        fun isCameraOpened(view: FuCameraHost?): Boolean {
            return getCamera(view)?.isOpened ?: false
        }

        fun postCameraEvent() {
            EventBus.getInstance().post(ReqResetCameraAllEvent())
        }

        // The gallery opens over the camera: the camera is released and reopens when the camera screen shows again.
        fun onGalleryEnter() {
            postCameraEvent()
        }

        fun setZoom(view: FuCameraHost?, zoomLevel: Float) {
            getCamera(view)?.setZoom(zoomLevel)
        }

        fun setCaptionAction(view: FuCameraHost?, captionAction: CaptureAction) {
            getCamera(view)?.requestCapture(captionAction)
        }

        fun setFocusArea(view: FuCameraHost?, centerPoint: Point, width: Int, height: Int) {
            getCamera(view)?.setFocusPoint(centerPoint, width, height)
        }

        fun setMeteringArea(view: FuCameraHost?, centerPoint: Point, width: Int, height: Int) {
            getCamera(view)?.setExposurePoint(centerPoint, width, height)
        }

        /**
         * Wraps x and y into the Point that setMeteringArea passes to setExposurePoint, with width
         * and height going through as given.
         */
        fun setMeteringAt(view: FuCameraHost?, x: Int, y: Int, width: Int, height: Int) {
            setMeteringArea(view, Point(x, y), width, height)
        }

        fun setTorch(view: FuCameraHost?, enabled: Boolean) {
            getCamera(view)?.setTorch(enabled)
        }

        fun setFlash(view: FuCameraHost?, on: Boolean) {
            getCamera(view)?.setFlash(on)
        }

        fun setWhiteBalance(view: FuCameraHost?, param: Boolean, whiteBalance: String) {
            getCamera(view)?.setStringParameter(param, whiteBalance)
        }

        /**
         * Returns false without touching the camera while the app is in the background, and also
         * when no controller is reachable; otherwise it returns what start() reports.
         */
        fun startCamera(view: FuCameraHost?): Boolean {
            if (!AppCore.getInstance().isForeground) {
                return false
            }
            var result = false
            val camera = getCamera(view)
            if (camera != null) {
                result = camera.start()
            }
            return result
        }

        fun stopCamera(view: FuCameraHost?) {
            getCamera(view)?.stop()
        }

        fun pauseCamera(view: FuCameraHost?) {
            getCamera(view)?.pause()
        }

        fun resumeCamera(view: FuCameraHost?) {
            getCamera(view)?.resume()
        }

        fun setPreviewEnabled(view: FuCameraHost?, enabled: Boolean) {
            getCamera(view)?.close(enabled)
        }

        fun startPreview(view: FuCameraHost?) {
            getCamera(view)?.startRendering()
        }

        fun stopPreview(view: FuCameraHost?) {
            getCamera(view)?.stopRendering()
        }

        fun setRenderCallback(view: FuCameraHost?, callback: RenderListener?) {
            view?.fuCameraCore?.setRenderCallback(callback)
        }

        fun applyParameters(view: FuCameraHost?, parameters: CameraParameters, callback: CameraController.OpenCallback) {
            getCamera(view)?.open(parameters, callback)
        }

        fun setMirror(view: FuCameraHost?, enabled: Boolean) {
            getCamera(view)?.setMirror(enabled)
        }

        // The returned semaphore is released once the capture has finished or failed.
        fun captureFrame(view: FuCameraHost?, angle: Boolean): Semaphore {
            // Zero permits make a caller's acquire block until one of the capture callbacks
            // releases.
            val sem = Semaphore(0)
            val callback = SemaphoreCaptureCallback(sem)
            // angle picks FLAG_FRAME over FLAG_NONE and is also handed to HdPicResizeProvider, so
            // one flag drives both the capture mode and the resize step.
            val captureAction = CaptureAction(if (angle) CaptureAction.FLAG_FRAME else CaptureAction.FLAG_NONE, HdPicResizeProvider(angle), callback)
            // If no controller is reachable the request is dropped and nothing releases the
            // semaphore, so an untimed acquire would not return.
            setCaptionAction(view, captureAction)
            return sem
        }

        /**
         * Follows the same flow as captureFrame, but the caller supplies the RenderFactory that
         * goes into the CaptureAction in place of an HdPicResizeProvider, and
         * SemaphoreCaptureCallbackAlt receives the result.
         */
        fun captureFrameWith(view: FuCameraHost?, angle: Boolean, unusedFlag: Boolean, processor: RenderFactory?): Semaphore {
            val sem = Semaphore(0)
            val callback = SemaphoreCaptureCallbackAlt(sem)
            val action = CaptureAction(if (angle) CaptureAction.FLAG_FRAME else CaptureAction.FLAG_NONE, processor, callback)
            setCaptionAction(view, action)
            return sem
        }

        fun runOnGlThread(view: FuCameraHost?, task: Runnable) {
            view?.runOnGLThread(task)
        }

        fun getParameter(view: FuCameraHost?, param: String): Any {
            return getCamera(view)?.getParameter(param) ?: ""
        }
    }

    /**
     * One instance serves one capture: it holds the semaphore created by captureFrame, and each
     * callback releases it once.
     */
    class SemaphoreCaptureCallback constructor(private val mSemaphore: Semaphore) : RenderView.FrameListener {

        override fun onFrame(bitmap: FrameSupplier) {
            Logger.i(TAG, "capture onCaptured ~~ " + mSemaphore)
            // The frame is stored and CameraFeatures is initialised with its size before the
            // release, so a thread woken by acquire can read both.
            FrameCache.getInstance().put(bitmap)
            CameraFeatures.init(bitmap.width, bitmap.height)
            mSemaphore.release()
        }

        override fun onReady() {
            Logger.i(TAG, "capture onCaptureFail ~~ " + mSemaphore)
            // Clearing before the release means the waiting caller finds no frame in the cache on
            // this path.
            FrameCache.getInstance().clear()
            mSemaphore.release()
        }
    }

    /**
     * Behaves like SemaphoreCaptureCallback and is the listener that captureFrameWith attaches.
     */
    class SemaphoreCaptureCallbackAlt constructor(private val mSemaphore: Semaphore) : RenderView.FrameListener {

        override fun onFrame(bitmap: FrameSupplier) {
            Logger.i(TAG, "capture onCaptured ~~ " + mSemaphore)
            FrameCache.getInstance().put(bitmap)
            CameraFeatures.init(bitmap.width, bitmap.height)
            mSemaphore.release()
        }

        override fun onReady() {
            Logger.i(TAG, "capture onCaptureFail ~~ " + mSemaphore)
            FrameCache.getInstance().clear()
            mSemaphore.release()
        }
    }
}
