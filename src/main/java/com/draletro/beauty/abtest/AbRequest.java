/*
 * Sends one A/B request through the app's HTTP scene manager, with a user_type parameter, and
 * passes a successful JSON response to the callback. A failure is only logged, and the callback is
 * not called, so callers get no signal.
 */
package com.draletro.beauty.abtest;

import android.support.annotation.NonNull;
import android.util.Log;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.http.HttpScene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class AbRequest {

    private static final String TAG = "AbLibRequest";

    public static final int USER_TYPE_GUEST = 0;

    public static final int USER_TYPE_MEMBER = 1;

    public static final String USER_TYPE_KEY = "user_type";

    private String url;

    public AbRequest(@NonNull String url) {
        this.url = url;
    }

    void requestAb(boolean isMember, final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        int userType = isMember ? USER_TYPE_MEMBER : USER_TYPE_GUEST;
        // Sent as the string "1" for a member and "0" for a guest.
        params.put(USER_TYPE_KEY, String.valueOf(userType));
        HttpScene httpScene = new HttpScene(url, params, null);
        AppCore.getInstance().getSceneManager().send(httpScene,
                new HttpScene.Callback() {
                    @Override
                    public void onSuccess(HttpScene scene, JSONObject resp) {
                        Log.d(TAG, " onSceneSuccess -- resp : " + resp);
                        // The whole response object is passed on; the manager's handler then reads
                        // its data field.
                        callback.onResponse(resp);
                    }

                    @Override
                    public void onFailure(HttpScene scene, JSONObject resp) {
                        Log.e(TAG, " AblibRequest -- onSceneFailed! resp : " + resp);
                    }
                });
    }

    /**
     * Implemented by the manager's response handler, which receives the whole response body.
     */
    interface ResponseCallback {
        void onResponse(JSONObject obj);
    }


}
