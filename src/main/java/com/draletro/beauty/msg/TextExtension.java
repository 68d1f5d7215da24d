/*
 * Handles incoming text chat messages. handleMessage copies content and talker into the MsgInfo
 * and creates the talker's session if needed. It then either applies a recall, when the JSON has
 * an "oi" field, or refreshes the chat item and record and asks for a notification. onNotified
 * then flags the session, marks the message with status 6 and posts the text notification.
 */
package com.draletro.beauty.msg;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.UpdateMultiSessionEvent;
import com.lemon.faceu.common.notify.InnerNotifyHelper;
import com.lemon.faceu.common.storage2.MsgInfo;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.mainpage.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天:文本消息
 */
public class TextExtension implements MsgExtensionRegistry.MsgExtension {

    static final String TAG = "TextExtension";

    public TextExtension() {
    }

    @Override
    public boolean handleMessage(MsgInfo msgInfo, JSONObject msgJson, MsgExtensionRegistry.ExtensionResult result) {
        //文本消息
        try {
            msgInfo.setContent(msgJson.getString("c"));
            msgInfo.setTalkerId(msgJson.getString("s"));
        } catch (JSONException e) {
            Logger.e(TAG, "can't get valid info from msg, " + msgJson.toString());
            return false;
        }

        //对方会话
        if(!AppCore.getInstance().getLoginInfo().getSessionInfoStore()
                .hasSession(msgInfo.getTalkerId())) {
            // The session is created before the recall check, so a recall from a talker without a
            // session also creates one.
            int ret = AppCore.getInstance().getLoginInfo().getSessionInfoStore()
                    .createSession(msgInfo.getTalkerId(), 0, false);
            Logger.i(TAG, "create session ret: " + ret);
        }

        /*=========== 处理撤销消息 =============*/
        if (msgJson.has("oi")) {
            // The incoming server id goes into the max-id update before setMsgSrvId overwrites it
            // with the recalled id. For example, a message 900 recalling 850 advances the max to
            // 900 and then rewrites record 850.
            try {
                AppCore.getInstance().getLoginInfo()
                        .updateMaxMsgId(msgInfo.getMsgSrvId());

                // A missing or non-numeric "oi" skips the rewrite, but the method still returns
                // false below.
                long oldid = msgJson.getLong("oi");
                msgInfo.setMsgType(0);
                msgInfo.setTalkerId(msgJson.optString("s", ""));
                msgInfo.setIsSend(1);
                msgInfo.setStatus(6);
                msgInfo.setStatusTime(msgInfo.getCreateTime());
                msgInfo.setMsgSrvId(oldid);
                msgInfo.setKeepShow(0);
                // The stored record is rewritten with type 0, status 6 and keep-show 0, and the
                // create time becomes its status time.
                AppCore.getInstance().getLoginInfo().getMsgInfoStore()
                        .updateBySrvId(oldid, msgInfo);

                // One multi-session event carries the talker so the chat list refreshes.
                List<String> list = new ArrayList<String>();
                list.add(msgInfo.getTalkerId());
                UpdateMultiSessionEvent multi = new UpdateMultiSessionEvent();
                multi.sessionIds = list;
                EventBus.getInstance().post(multi);
            } catch (JSONException e) {
                Logger.e(TAG, "get old message id failed, " + e.getMessage());
            }

            // Recalls never set consumed or the notify action.
            return false;
        }

        //更新聊天记录
        AppCore.getInstance().getLoginInfo().getMsgInfoStore()
                .updateChatItem(msgInfo.getTalkerId());
        AppCore.getInstance().getLoginInfo().getMsgInfoStore()
                .updateChatRecord(msgInfo.getTalkerId());

        // Only ordinary text messages reach here, so only they return true with the notify action.
        result.consumed = true;
        result.action = MsgExtensionRegistry.ExtensionResult.actionNotify;
        return true;
    }

    /**
     * Sets the new-message flag and status 6, then notifies. Unlike screenshots, there is no
     * getToken() check.
     */
    @Override
    public void onNotified(String userNameSrv, long msgId, long msgLocalId) {
        AppCore.getInstance().getLoginInfo().getSessionInfoStore()
                .updateNewMsgFlag(userNameSrv, true);
        AppCore.getInstance().getLoginInfo().getMsgInfoStore()
                .updateStatus(msgLocalId, 6);

        InnerNotifyHelper.postNotify(userNameSrv, null,
                0, R.drawable.notify_icon_prompt_newtextmsg, MainActivity.class);
    }

}
