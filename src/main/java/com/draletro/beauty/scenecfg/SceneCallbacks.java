/*
 * Groups three listener interfaces as static nested types: toggle with progress, scene id, and
 * scene result with finish. The holder class itself has no state.
 */
package com.draletro.beauty.scenecfg;

public class SceneCallbacks {

    public interface ToggleListener
    {
        void onToggle(boolean isOn);
        void onProgress(long progress, long id);
    }

    public interface SceneIdListener
    {
        void onSceneId(long id);
    }

    public interface SceneStateListener
    {
        void onSceneResult(boolean isSuccess, int errorCode, int sceneId);
        void onSceneFinished();
    }
}
