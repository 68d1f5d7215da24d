/*
 * Declares what a frame detector offers: string ids for detection features, callbacks for
 * processed frames and processed indexes, result listeners keyed by id, and calls to detect or
 * process a frame. It also covers reading face and hand counts, the frame size and points, setting
 * flags and mode, and the release and destroy calls. A FrameCallback receives FrameData and
 * supplies an anchor point.
 */
package com.lm.camerabase.detect;

import android.graphics.Point;
import android.graphics.PointF;

import com.lm.camerabase.common.CameraRotation;
import com.lm.camerabase.common.FrameSizes;
import com.lm.camerabase.frame.Frame;

public interface DetectorApi {
    /**
     * Each id shares its name with a feature switch in DetectFlags, for example HAND_PALM and
     * detectHandPalm.
     */
    String SEG_SAMPLE = "seg_sample";
    String FACE_ATTRIBUTE = "face_attribute";
    String SEG_BACKGROUND = "seg_background";
    String SEG_HAIR = "seg_hair";
    String CORNERS = "corners";
    String FACE_240_DETECT = "face_240_detect";
    String HAND_PALM = "hand_palm";
    String HAND_GOOD = "hand_good";
    String HAND_LOVE = "hand_love";
    String HAND_HOLDUP = "hand_holdup";
    String HAND_CONGRATULATE = "hand_congratulate";
    String HAND_FINGERHEART = "hand_fingerheart";

    String ABILITY_CATFACE = "ability_catface";
    String ABILITY_SKY = "ability_sky";
    String ABILITY_MUG = "ability_mug";
    String ABILITY_SLAM = "ability_slam";
    String ABILITY_HANDPOINT = "ability_handpoint";
    String ABILITY_SKELETON = "ability_skeleton";
    String FACE_IRIS_DETECT = "face_iris_detect";
    String ABILITY_GENDER = "ability_gender";

    void setFrameCallback(FrameCallback cb);
    void setIndexListener(IndexListener listener);
    /**
     * Listeners are kept per string id, so different features can report to different listeners.
     */
    void setResultListener(String id, ResultListener listener);
    boolean detect(Frame frame, CameraRotation rotation, int flags);
    boolean isReady();

    void setMode(int mode);

    void release();

    int process(FrameData frame, int deviceOri, int camFacing);

    int getFaceCount();

    int getHandCount();

    FrameSizes.Size getFrameSize();

    PointF[] getPoints(int index, int detectFlags);

    void setDetectFlags(DetectFlags flags);

    void setEnabled(boolean enabled);

    void onDestroy();

    public interface FrameCallback {
        Point getAnchor();
        void onFrameData(FrameData frameData);


        int getCallbackType();
    }

   public  interface IndexListener {
        void onIndex(int processedIndex);
    }

    /**
     * Fixes getCallbackType() to 2, so a subclass only has to provide getAnchor and onFrameData.
     */
    abstract class AbstractFrameCallback implements FrameCallback {
        @Override
        public int getCallbackType() {
            return 2;
        }

    }
    public interface ResultListener {
        public void onResult(boolean processed, Frame frame);
    }
}
