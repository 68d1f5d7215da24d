/*
 * Sends the host activity back to its caller with a group id from the page. loadParams parses a
 * JSON string and keeps the groupId only if it reads as an integer. execute reports the result to
 * the callback, then finishes the activity with that id in a RESULT_OK intent.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;
import android.content.Intent;

import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONObject;

/**
 * 客户端跳转到分组
 */
public class DeepLinkTask extends WebJsTask {
    private static final String TAG = "DeepLinkTask";
    private DeepLinkParams params;

    public DeepLinkTask(Activity activity, Callback callback) {
        super(activity, callback);
    }

    public void execute() {
        // Missing or unparsable params, or a closing activity, only report failure.
        if (null == params || null == activity || activity.isFinishing()) {
            if (null != callback) {
                callback.onTaskDone(false, this);
            }
        } else {
            // success.
            if (null != callback) {
                // The callback hears of success before the activity is finished.
                callback.onTaskDone(true, this);
            }
            Intent intent = new Intent();
            // Cannot throw here, because loadParams kept the id only after the same parse
            // succeeded.
            intent.putExtra("groupId", Integer.parseInt(params.groupId));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void loadParams(String params) {
        // Cleared first so a failed parse leaves no earlier params behind.
        this.params = null;
        try {
            JSONObject obj = new JSONObject(params);
            // load group id.
            DeepLinkParams deepLinkParams = new DeepLinkParams();
            deepLinkParams.groupId = obj.getString("groupId");
            // The parsed value is discarded; the call only makes an id such as "abc" throw and
            // skip the assignment below.
            Integer.parseInt(deepLinkParams.groupId);
            this.params = deepLinkParams;
        } catch (Exception e) {
            Logger.e(TAG, "parse DeepLinkParams exception", e);
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isSameTask(WebJsTask another) {
        if (!(another instanceof DeepLinkTask)) {
            return false;
        }
        return false;
    }

    @Override
    public int getType() {
        return WebJsTask.TYPE_DEFAULT;
    }

    static class DeepLinkParams {
        String groupId;
    }
}
