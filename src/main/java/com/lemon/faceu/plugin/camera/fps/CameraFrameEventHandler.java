/*
 * Receives camera event messages and routes each one by its what code to a small handler.
 * Depending on the code, the handler marks launch-timing spans, counts preview, detect and render
 * frames in the FrameReporter singleton, feeds frame-rate and face samples to FpsReporter, or
 * posts a notification on the EventBus. Payloads arrive in obj or arg1, and each handler casts
 * them to the type it expects. Static TimeMonitor fields for the first preview frame and the first
 * rendered frame are stamped only while they are still zero. Codes not in the switch have no
 * effect.
 */
package com.lemon.faceu.plugin.camera.fps;

import android.graphics.Point;
import android.os.SystemClock;

import com.lemon.faceu.common.event.NotifyMessageEvent;
import com.lemon.faceu.common.timing.LaunchTimeLog;
import com.lemon.faceu.common.timing.TimeMonitor;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.support.NullTracker;
import com.lm.camerabase.event.EventListener;
import com.lm.camerabase.event.EventMessage;

public class CameraFrameEventHandler implements EventListener {
    @Override
    public void onEvent(EventMessage msg) {
        // Codes 4 and 7 both start the camera_open_time span, and any code missing from the switch
        // falls through silently.
        switch (msg.what) {
            case 4:
                onCameraOpenStart();
                break;

            case 1:
                onCameraStart();
                break;

            case 7:
                onCameraOpenStart();
                break;
            case 5:
                logCameraOpenBegin();
                break;

            case 6:
                logCameraOpenEnd();
                break;

            case 8:
                logOnOpenedBegin();
                break;

            case 9:
                logOnOpenedEnd();
                break;

            case 10:
                // obj must be a Point or null; any other type makes this cast throw
                // ClassCastException.
                onPreviewSizeChanged((Point) msg.obj);
                break;

            case 11:
                logPreviewStartEnd();
                break;

            case 28:
                onCameraStop();
                break;

            case 13:
                markPreviewFrame();
                break;

            case 14:
                onFirstPreviewFrame();
                break;

            case 15:
                onMainActivityReady();
                break;

            case 17:
                // obj is cast to Boolean and then unboxed into the boolean parameter, so a null
                // obj throws NullPointerException.
                onDetectFrame((Boolean) msg.obj);
                break;

            case 22:
                postLoadedEvent();
                break;

            // arg1 carries the sample value for this code and the next two; obj is not read.
            case 23:
                reportPreviewFps(msg.arg1);
                break;

            case 24:
                reportDetectFps(msg.arg1);
                break;

            case 25:
                reportDrawFps(msg.arg1);
                break;

            case 26:
                markRenderFrame();
                break;

            case 27:
                onFirstRender(msg);
                break;

            case 29:
                reportFaceStats(msg.obj);
                break;
        }
    }

    private void onCameraStart() {
    }

    private void onCameraStop() {
    }

    private void onCameraOpenStart() {
        NullTracker.getInstance().onEventStart("camera_open_time");
    }

    private void onCameraOpened() {
    }

    private void logCameraOpenBegin() {
        LaunchTimeLog.logBegin("CameraV1 open");
    }

    private void logCameraOpenEnd() {
        LaunchTimeLog.logEnd("CameraV1 open");
        onCameraOpened();
    }

    private void logOnOpenedBegin() {
        LaunchTimeLog.logBegin("CameraV1 onOpened");
    }

    private void logOnOpenedEnd() {
        LaunchTimeLog.logEnd("CameraV1 onOpened");
    }

    private void onPreviewSizeChanged(Point previewSize) {
        // A null size skips only the size string; the handleStartPreview span still begins. A
        // Point of 1280 by 720 is sent as "1280x720".
        if (null != previewSize) {
            String sizeStr = previewSize.x + "x" + previewSize.y;
            FpsReporter.getInstance().setPreviewSize(sizeStr);
        }

        LaunchTimeLog.logBegin("handleStartPreview");
    }

    private void logPreviewStartEnd() {
        LaunchTimeLog.logEnd("handleStartPreview");
        TimeMonitor.startPreview = System.currentTimeMillis();
    }

    private void onFirstPreviewFrame() {
        // Zero means not yet stamped, so only the first preview frame closes the launch and
        // camera-open spans and logs the mark; later frames do nothing here.
        if (0 == TimeMonitor.firstCameraFrame) {
            TimeMonitor.firstCameraFrame = System.currentTimeMillis();
            NullTracker.getInstance().onEventEnd("mainActivity_launch_time");
            NullTracker.getInstance().onEventEnd("camera_open_time");
            LaunchTimeLog.logMark("onPreviewFrame");
        }
    }

    private void onMainActivityReady() {
        long when = SystemClock.uptimeMillis();
        NullTracker.getInstance().recordDuration(when);
    }

    private void onDetectFrame(boolean needReocrod) {
        // Counts a detect frame first, then passes the current uptime and the flag to NullTracker.
        FrameReporter.getInstance().onFrame(FrameStatistics.DETECT_TYPE);

        long when = SystemClock.uptimeMillis();
        NullTracker.getInstance().recordValue(when, needReocrod);
    }

    private void markPreviewFrame() {
        FrameReporter.getInstance().onFrame(FrameStatistics.TYPE_PREVIEW);
    }

    private void markRenderFrame() {
        FrameReporter.getInstance().onFrame(FrameStatistics.RENDER_TYPE);
    }

    private void reportPreviewFps(int fps) {
        FpsReporter.getInstance().recordSample("preview_fps", fps);
    }

    private void reportDetectFps(int fps) {
        FpsReporter.getInstance().recordSample("detect_fps", fps);
    }

    private void reportDrawFps(int fps) {
        FpsReporter.getInstance().recordSample("draw_fps", fps);
    }

    private void onFirstRender(EventMessage msg) {
        if (0 == TimeMonitor.firstDrawFrame) {
            // msg.when is on the uptime clock, so subtracting the message's age from the
            // wall-clock now turns it into wall-clock time. If the message was stamped 200 ms of
            // uptime ago, firstDrawFrame becomes currentTimeMillis minus 200.
            TimeMonitor.firstDrawFrame = System.currentTimeMillis()
                    - (SystemClock.uptimeMillis() - msg.when);
            TimeMonitor.logSummary();
        }

        // Runs on every render message of this code, not only on the first one.
        NullTracker.getInstance().flush();
    }

    private void postLoadedEvent() {
        EventBus.getInstance().post(new NotifyMessageEvent());
    }

    private void reportFaceStats(Object data) {
        // Expects an int array holding the face count, then the conversion duration, then the
        // recognition duration. The third element is read only when the count is positive, so two
        // elements are enough when there are no faces. Payloads that are not int arrays are
        // ignored.
        if (data instanceof int[]) {
            int[] intInfo = (int[]) data;
            FpsReporter.getInstance().recordSample("face_count", intInfo[0]);
            FpsReporter.getInstance().recordSample("yuv2rgba_duration", intInfo[1]);
            if (intInfo[0] > 0) {
                FpsReporter.getInstance().recordSample("recognize_duration", intInfo[2]);
            }
        }
    }
}
