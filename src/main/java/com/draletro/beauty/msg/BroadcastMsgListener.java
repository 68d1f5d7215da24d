/*
 * Turns broadcast events from the event bus into app-side refreshes. onEvent picks out events
 * whose id is "BroadCastMsgEvent" and hands their message string to handleBroadcast.
 * handleBroadcast parses the string as JSON, dispatches on the numeric "t" code to the effect, ad
 * or filter updater, and may then post an in-app notification. Each updater acts at once when
 * AppCore reports the app in the foreground, and otherwise only stores a flag in the login's
 * global store. isBroadcastType lets callers test a code against the set of broadcast codes.
 */
package com.draletro.beauty.msg;

import com.lemon.faceu.common.event.EffectUpdateEvent;
import com.lemon.faceu.common.event.FilterUpdateEvent;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.BroadCastMsgEvent;
import com.lemon.faceu.common.notify.InnerNotifyHelper;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.advertisement.SpreadProcessor;
import com.draletro.beauty.mainpage.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播消息
 */
public class BroadcastMsgListener extends EventListener {
    final static String TAG = "BroadCastMsgListener";

    /**
     * Returns false on both paths. Only events with the matching id are cast to BroadCastMsgEvent,
     * so other event types never reach the cast.
     */
    @Override
    public boolean onEvent(EventData event) {
        if ("BroadCastMsgEvent".equals(event.getId())) {
            BroadCastMsgEvent eventData = (BroadCastMsgEvent)event;
            handleBroadcast(eventData.message);
        } else {
            return false;
        }
        return false;
    }

    /**
     * Empty input and unparsable JSON are logged and dropped before any field is read.
     */
    void handleBroadcast(String data) {
        Logger.d(TAG, "deal BCMessage : " + data);
        if (StringUtils.isEmpty(data)) {
            Logger.e(TAG, "receive data, but data length is zero");
            return;
        }

        JSONObject info;
        try {
            info = new JSONObject(data);
        } catch (JSONException e) {
            Logger.e(TAG, "data can't convert to jsonobject, " + e.getMessage());
            return;
        }

        // Fields arrive as strings and are parsed with fallbacks: "a" falls back to 0, meaning no
        // notification, and "t" falls back to -1, which aborts below.
        int isNotify = StringUtils.parseInt(info.optString("a"),0);
        int type = StringUtils.parseInt(info.optString("t"), -1);
        int pageid = StringUtils.parseInt(info.optString("pageid"), 0);
        String message = info.optString("c");
        String deeplink = info.optString("deeplink");
        if (type == -1) {
            Logger.e(TAG, "type error");
            return;
        }
        // Only 10000, 10001 and 10002 trigger an update. 10004 is listed but does nothing, and any
        // other code still goes on to the notification step.
        switch (type) {
            case 10000:
                //特效更新
                updateEffect();
                break;
            case 10001://弹屏&弹框
                updateAd();
                break;
            case 10002:
                //滤镜更新
                updateFilter();
                break;
            case 10004:
                break;
        }

        // The notification does not depend on the switch. For example
        // {"t":"10002","a":"1","c":"hi"} first runs updateFilter and then posts "hi" with type
        // 10002 and the given deeplink.
        if ((isNotify == 1) && !StringUtils.isEmpty(message)) {
            InnerNotifyHelper.postNotifyWithLink(null, message, type, 0, MainActivity.class, deeplink);
        }
    }

    /**
     * When isForeground is true, the update event is posted at once and a flag is set. Otherwise only a
     * different usage-storage key is set to 1.
     */
    void updateEffect() {
        if (AppCore.getInstance().isForeground()) {
            EffectUpdateEvent update = new EffectUpdateEvent();
            EventBus.getInstance().post(update);
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(
                    20051, 1);
            Logger.i(TAG, "receive update effect in foreground");
        } else {
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(
                    20079, 1);
            Logger.i(TAG, "receive update effect in background");
        }
    }

    /**
     * Mirrors updateEffect, except that the foreground path stores 0 rather than 1 in its key.
     */
    void updateFilter() {
        if (AppCore.getInstance().isForeground()) {
            FilterUpdateEvent update = new FilterUpdateEvent();
            EventBus.getInstance().post(update);
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(
                    20053, 0);
            Logger.i(TAG, "receive update filter in foreground");
        } else {
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(
                    20084, 1);
            Logger.i(TAG, "receive update filter in background");
        }
    }

    /**
     * In the foreground the spread info is fetched immediately and no flag is stored; in the
     * background only the flag is set.
     */
    void updateAd() {
        if (AppCore.getInstance().isForeground()) {
            SpreadProcessor.getInstance().fetchSpreadInfo();
            Logger.i(TAG, "receive update ad in foreground");
        } else {
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(
                    20085, 1);
            Logger.i(TAG, "receive update ad in background");
        }
    }

    /**
     * Accepts five codes, including 20001, which has no case in handleBroadcast's switch.
     */
    public static boolean isBroadcastType(int type) {
        if (10000 == type
                || 10001 == type
                || 10002 == type
                || 10004 == type
                || 20001 == type) {
            return true;
        }
        return false;
    }
}
