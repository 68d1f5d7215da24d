/*
 * Video-mode parameter record: a lazily created singleton that adds music, scale, duration, gif
 * emoji and original-sound fields to the shared params, while clearInstance discards it so the
 * next getInstance starts over.
 */
package com.draletro.beauty.params;

public class VideoParams extends BaseParams {
    public String bgm = "";
    public String videoScale = "";
    //视频总时长
    public long duration;
    public String gifEmoji = "";
    public boolean gifEnabled = false;
    public String originalSound = "";

    private VideoParams() {
    }

    private static VideoParams instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized VideoParams getInstance() {
        if (instance == null) {
            instance = new VideoParams();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

}
