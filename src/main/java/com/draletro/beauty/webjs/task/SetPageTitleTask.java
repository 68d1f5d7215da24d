/*
 * Sets a TextView's text to the pageTitle read from the page's JSON, and when a callbackId was
 * supplied, reports "success" or "fail" back through callback.dispatch under the name
 * "setPageTitle". loadParams must run before execute, since execute only reads pageTitle. The
 * result is "fail" when the view is null or the title is empty.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置网页标题的任务
 */

public class SetPageTitleTask extends WebJsTask {
    private static final String TAG = "SetPageTitleTask";

    private final TextView titleView;
    private final String callbackId;
    /**
     * Stays null if the JSON does not parse; a missing key gives "" from optString, and both count
     * as empty in execute.
     */
    private String pageTitle;

    public SetPageTitleTask(final Activity activity, final Callback callback, TextView tvPageTitle, String callbackId) {
        super(activity, callback);
        this.titleView = tvPageTitle;
        this.callbackId = callbackId;
    }

    @Override
    public void execute() {
        boolean success = false;

        if (null != titleView && !TextUtils.isEmpty(pageTitle)) {
            titleView.setText(pageTitle);
            success = true;
        }

        // Without a callbackId nothing is sent back, whatever the outcome.
        if (!StringUtils.isEmpty(callbackId)) {
            // 声明回调json数据
            JSONObject callbackResult = new JSONObject();
            // 判断设置结果
            if (success) {
                // 成功
                try {
                    callbackResult.put("message", "success");
                } catch (JSONException e) {
                    Logger.error(TAG, e.getMessage());
                }
            } else {
                // 失败
                try {
                    callbackResult.put("message", "fail");
                } catch (JSONException e) {
                    Logger.error(TAG, e.getMessage());
                }
            }

            // 回调
            callback.dispatch("setPageTitle", callbackResult, callbackId);
        }

    }

    @Override
    public void cancel() {
    }

    @Override
    public void loadParams(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            pageTitle = jsonObject.optString("pageTitle");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSameTask(WebJsTask other) {
        // Any task of type 7 counts as the same task, whatever its title.
        return other.getType() == 7;
    }

    @Override
    public int getType() {
        return 7;
    }
}
