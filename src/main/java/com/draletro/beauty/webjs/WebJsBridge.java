/*
 * Keeps a rotating list of H5 entrance items for display, loaded from config JSON with an optional
 * survey item in slot 0. The constructor reads config, adds the survey when allowed, parses the
 * jump list and resets the cursor. Each list change is posted to the main looper, so changes apply
 * in posting order. currentIndex is the cursor that moveToNextEntry advances and the getCurrent
 * methods read, with empty defaults when it is out of range. pendingSurveyUrl marks which item is
 * the survey, so it can be dropped once a day has passed or the survey page was clicked.
 */
package com.draletro.beauty.webjs;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.webjs.event.H5EntranceDataOkEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebJsBridge {
    private static final String TAG = "H5EntranceController";

    public static final String KEY_REQ_TIME = "req_time";
    public static final String KEY_JUMP_LIST = "h5_jump_list_android";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_JUMP_URL = "jump_url";
    public static final String KEY_PROJECT = "project";
    public static final String KEY_WEIGHT = "weight";

    /**
     * Changed by runnables posted to the main looper; slot 0 holds the survey item while one is
     * present.
     */
    private List<H5EntranceItem> entries;
    private int currentIndex = 0;
    /**
     * Jump URL of the survey item, or "" when none is pending. It is set at once, while the
     * matching list change is still waiting in the queue.
     */
    private String pendingSurveyUrl = "";
    private Handler mainHandler;

    /**
     * 事件上报
     */

    public static final String EVENT_SHOW_OPTION = "show_h5_option";
    public static final String EVENT_CLICK_OPTION = "click_h5_option";

    //----------------------单例对象------------------------------------
    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance call, and class
         * initialization makes that creation happen once.
         */
        public static final WebJsBridge INSTANCE = new WebJsBridge();
    }

    public void resetIndex() {
        currentIndex = 0;
    }

    public static WebJsBridge getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The survey is added only within a day of the last request and when surveys are not disabled.
     * Posted tasks run in order: the survey takes slot 0 first, then setH5JumpList keeps slot 0 and
     * appends the stored entries.
     */
    private WebJsBridge() {
        mainHandler = new Handler(Looper.getMainLooper());
        // The default "[]" lets a missing config parse as an empty list.
        String dataJson = AppCore.getInstance().getConfigStoreImpl().getString("sys_h5_entrance_json_array_string", "[]");
        String url = AppCore.getInstance().getConfigStoreImpl().getString(
                "sys_h5_survey_url_string", "");
        String imageUrl = AppCore.getInstance().getConfigStoreImpl().getString(
                "sys_h5_survey_icon_string", "");
        this.entries = new ArrayList<>();

        boolean addSurvey = true;
        if (isOverOneDay()) {
            addSurvey = false;
        }
        if (AppCore.getInstance().isSurveyPageClicked()) {
            addSurvey = false;
        }
        if (addSurvey) {
            setSurveyEntry(imageUrl, url);
        }

        try {
            JSONArray jsonArray = new JSONArray(dataJson);
            this.setH5JumpList(jsonArray);
            // Reached only when the jump list JSON parses. Otherwise the survey change is still
            // posted, but no cursor reset or data-ready event follows.
            notifyEntryChanged(addSurvey, true);
        } catch (JSONException e) {
            Logger.d(TAG, "H5EntranceController: ", e);
        }
    }

    /**
     * Parsing runs on the calling thread. A missing key or bad element throws and stops the loop,
     * but items parsed before it are still posted.
     */
    public void setH5JumpList(final JSONArray jsonArray) {
        if (null == jsonArray) {
            return;
        }
        final List<H5EntranceItem> entryArrayList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (null != jsonObject) {
                    H5EntranceItem entry = new H5EntranceItem(
                            jsonObject.getString(KEY_IMAGE_URL),
                            jsonObject.getString(KEY_JUMP_URL),
                            jsonObject.getString(KEY_PROJECT),
                            jsonObject.getInt(KEY_WEIGHT));
                    entryArrayList.add(entry);
                }
            }
        } catch (JSONException e) {
            Logger.d(TAG, "resetData: ", e);
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Slot 0 is kept whatever it holds and the rest replaced, e.g. [S, A, B] with new
                // [C] becomes [S, C]. An empty list just receives the new items.
                if (entries.size() > 0) {
                    H5EntranceItem headItem = entries.get(0);
                    entries.clear();
                    entries.add(headItem);
                }
                entries.addAll(entryArrayList);
            }
        });
    }

    public void setSurveyEntry(final String imageUrl, final String url) {
        // Both strings must be non-empty; otherwise nothing is posted and pendingSurveyUrl keeps
        // its value.
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(url)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (entries.size() > 0) {
                    // In a non-empty list, the first item is overwritten by the survey rather than
                    // shifted along.
                    entries.set(0, new H5EntranceItem(
                            imageUrl, url, "wenjuandiaocha", 0));
                } else {
                    entries.add(new H5EntranceItem(
                            imageUrl, url, "wenjuandiaocha", 0));
                }
            }
        });
        pendingSurveyUrl = url;
    }

    public void notifyEntryChanged(boolean addSurvey, boolean shouldNotify) {
        // The cursor reset is posted after earlier list changes, so it runs after them. The
        // data-ready event goes to EventCenter right away.
        if (addSurvey || shouldNotify) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentIndex = 0;
                }
            });
            H5EntranceDataOkEvent dataOkEvent = new H5EntranceDataOkEvent();
            EventCenter.getInstance().post(dataOkEvent);
        }
    }

    /**
     * Trace with [S, A, B] while S is still allowed: index 0 goes to 1 and back to 0, so the
     * survey keeps showing. Once S is removed, [A, B] shows A at 0, the next call shows B, and the
     * one after that wraps to 0.
     */
    public void moveToNextEntry() {
        this.currentIndex += 1;
        if (entries.size() > 0 && pendingSurveyUrl.equals(entries.get(0).getJumpUrl())) {
            boolean shouldRemove = isOverOneDay();
            if (!shouldRemove) {
                shouldRemove = AppCore.getInstance().isSurveyPageClicked();
            }
            if (shouldRemove) {
                entries.remove(0);
                pendingSurveyUrl = "";
            }
            currentIndex -= 1;
        }
        if (this.currentIndex >= entries.size()) {
            this.currentIndex = 0;
        }
        // The show event is reported for the item the cursor now points to.
        reportEvent(EVENT_SHOW_OPTION);
    }

    public boolean hasEntries() {
        if (this.entries.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The range check makes each getCurrent method return "" or 0 for an empty list or an index
     * past the end.
     */
    public String getCurrentImageUrl() {
        if (this.entries.size() > this.currentIndex) {
            return entries.get(this.currentIndex).getImageUrl();
        } else {
            return "";
        }
    }

    public String getCurrentJumpUrl() {
        if (this.entries.size() > this.currentIndex) {
            return entries.get(this.currentIndex).getJumpUrl();
        } else {
            return "";
        }
    }

    public String getCurrentProject() {
        if (this.entries.size() > this.currentIndex) {
            return entries.get(this.currentIndex).getProject();
        } else {
            return "";
        }
    }

    public int getCurrentWeight() {
        if (this.entries.size() > this.currentIndex) {
            return entries.get(this.currentIndex).getWeight();
        } else {
            return 0;
        }
    }

    /**
     * The payload holds the current item's jump URL and project, read through the same
     * range-checked getters.
     */
    public void reportEvent(String eventId) {
        Logger.i(TAG, String.format("start reportEvent eventId:%s, project:%s", eventId, getCurrentProject()));
        Map<String, String> param = new HashMap<>(2);
        param.put("url", getCurrentJumpUrl());
        param.put("project", getCurrentProject());
        StatsReporter.getInstance().dispatchMap(eventId, param, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    public boolean isCurrentSurvey() {
        if (pendingSurveyUrl.equals(getCurrentJumpUrl())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One day is 24 * 60 * 60 * 1000 = 86,400,000 ms. Because the difference is absolute, a stored
     * time more than a day in the future also counts as over.
     */
    public boolean isOverOneDay() {
        long oneDayMilli= 24 * 60 * 60 * 1000L;
        long lastReqTime = AppCore.getInstance().getNewUserEnterTime();
        long current = System.currentTimeMillis();
        return (Math.abs(lastReqTime - current) > oneDayMilli);
    }
}
