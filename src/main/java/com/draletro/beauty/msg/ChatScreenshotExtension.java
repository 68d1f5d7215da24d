/*
 * Handles chat screenshot messages in two phases through the MsgExtension interface. handleMessage
 * fills the MsgInfo from the JSON, refreshes the talker's chat item, then marks the result
 * consumed with the notify action. onNotified later records the screenshot on the session and
 * message and posts the notification.
 */
package com.draletro.beauty.msg;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.notify.InnerNotifyHelper;
import com.lemon.faceu.common.storage2.MsgInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.mainpage.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天:截屏
 */
public class ChatScreenshotExtension implements MsgExtensionRegistry.MsgExtension {

    static final String TAG = "ChatScreenshotExtension";

    public ChatScreenshotExtension() {
    }

    @Override
    public boolean handleMessage(MsgInfo msgInfo, JSONObject msgJson, MsgExtensionRegistry.ExtensionResult result) {
        // A missing "s" or "d" key returns false before result is changed. Fields already set on
        // msgInfo stay set.
        try {
            msgInfo.setTalkerId(msgJson.getString("s"));
            msgInfo.setCreateTime(msgJson.getInt("d"));
            msgInfo.setMsgType(500);
            msgInfo.setScreenShot(1);
            msgInfo.setIsSend(1);
        } catch (JSONException e) {
            Logger.e(TAG, "parse msg failed, " + e.getMessage());
            return false;
        }

        //更新聊天条目
        AppCore.getInstance().getLoginInfo().getMsgInfoStore()
                .updateChatItem(msgInfo.getTalkerId());

        // Only a successful parse reaches this point, so consumed and notify are set together with
        // a true return.
        result.consumed = true;
        result.action = MsgExtensionRegistry.ExtensionResult.actionNotify;
        return true;
    }

    /**
     * The session screenshot flag and message status 6 are written before the notify check. When
     * the talker equals getToken(), they are still written but no notification is posted.
     */
    @Override
    public void onNotified(String userNameSrv, long msgId, long msgLocalId) {
        AppCore.getInstance().getLoginInfo().getSessionInfoStore().updateScreenshotFlag(userNameSrv, true);
        AppCore.getInstance().getLoginInfo().getMsgInfoStore().updateStatus(msgLocalId, 6);

        if (userNameSrv.equals(AppCore.getInstance().getToken())) {
            return;
        }
        // Notification type 500 matches the message type set in handleMessage.
        InnerNotifyHelper.postNotify(userNameSrv, null, 500, R.drawable.notify_icon_prompt_chatscreenshot, MainActivity.class);
    }

}
