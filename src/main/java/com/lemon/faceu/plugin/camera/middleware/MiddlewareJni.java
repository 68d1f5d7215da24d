/*
 * Declares the native middleware calls. Loading this class loads the "middleware" library and then
 * runs init in full mode, so that setup happens before any other native call.
 */
package com.lemon.faceu.plugin.camera.middleware;

import java.util.ArrayList;
import java.util.HashMap;

public class MiddlewareJni {

    /**
     * Mode values passed to init, and engine kinds passed to createEngine. These fields are public
     * and non-final.
     */
    public static int INIT_MODE_BASE = 1;
    public static int INIT_MODE_FULL = 2;
    public static int ENGINE_TYPE_IMAGE = 10001;
    public static int ENGINE_TYPE_VIDEO = 10002;

    static {
        System.loadLibrary("middleware");
        init(INIT_MODE_FULL);
    }

    public static native void init(int initMode);

    /**
     * Wraps an existing pieffect engine handle. The returned handle is the middlewareHandle used
     * by every other call.
     */
    public static native long createEngine(long nativeEffectEngineHandle, int engineType);

    /**
     * effectType is in engine numbering; callers convert it with TypeMapping.toEngineType first.
     */
    public static native void applyEffect(long middlewareHandle, String path, String hairColorConfigPath, int effectType, int effectId, int version);

    public static native void unapplyEffect(long middlewareHandle, int effectType);

    /**
     * Returned types are in engine numbering. The controller checks the list for null before using
     * it.
     */
    public static native ArrayList<EffectStatus> getEffectStatus(long middlewareHandle);

    public static native void clearAllEffectNode(long middlewareHandle);

    //************** params ********************/
    public static native HashMap<String, String> getEffectParams(long middlewareHandle, String path);
}
