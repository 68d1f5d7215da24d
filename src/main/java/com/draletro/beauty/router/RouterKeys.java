/*
 * Shared string constants for routing: a log tag, route host names, keys for the host and
 * child-path values, and grouped effect and camera keys.
 */
package com.draletro.beauty.router;

public class RouterKeys {

    public static final String TAG = "URouter";

    /**
     * These repeat RouteTable's private host strings; if one side changes alone, resolveActivity
     * falls back to the main activity.
     */
    public static  final String MAIN_ROUTE = "main";
    public static  final String WEB_ROUTE = "web";

    //与host一致
    public static final String KEY_ROUTE_HOST = "key_route_host";

    //跳转二级目录
    public static final String KEY_ROUTE_CHILD = "key_route_child";


    public interface EffectKeys {
        String LOOKS = "looks";
        String LOOKS_ID = "looks_id";
        String FILTER = "filter";
        String POSE = "pose";
        String POSE_ID = "pose_id";
    }

    public interface CameraKeys {
        String CAMERA = "camera";
        String MODE = "mode";
        String NORMAL = "normal";
        String VIDEO = "video";
    }
}
