/*
 * Applies delivery feedback that arrives for earlier chat messages. handleMessage reads the
 * talker, a feedback state, a time and an "l2" array of server message ids. For each id it routes
 * read and screenshot states to handleReadOrScreenshot and save states to handleSaveState. Those
 * methods look up the stored message, write status, screenshot or save-state changes through the
 * login's stores, and post session events on the event bus so the chat views refresh.
 * handleMessage returns false whatever it does and leaves result untouched.
 */
package com.draletro.beauty.msg;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.RefreshScoreEvent;
import com.lemon.faceu.common.event.UpdateMultiSessionEvent;
import com.lemon.faceu.common.event.UpdateSingleSessionCurmsgEvent;
import com.lemon.faceu.common.event.UpdateSingleSessionStatusEvent;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.notify.InnerNotifyHelper;
import com.lemon.faceu.common.storage2.ContactsInfo;
import com.lemon.faceu.common.storage2.MsgInfo;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.mainpage.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天:消息状态反馈
 */
public class ChatStatusExtension implements MsgExtensionRegistry.MsgExtension {

    static final String TAG = "ChatStatusExtension";

    public ChatStatusExtension() {
    }

    @Override
    public boolean handleMessage(MsgInfo msgInfo, JSONObject msgJson, MsgExtensionRegistry.ExtensionResult result) {
        int state, feedbackTime;
        JSONArray strChatIds;
        // If any of "s", "e", "d" or "l2" is missing, the whole message fails with false.
        try {
            msgInfo.setTalkerId(msgJson.getString("s"));
            state = msgJson.getInt("e");
            feedbackTime = msgJson.getInt("d");
            msgInfo.setCreateTime(feedbackTime);
            strChatIds = msgJson.getJSONArray("l2");
        } catch (JSONException e) {
            Logger.e(TAG, "parse msg failed, " + e.getMessage());
            return false;
        }

        Logger.i(TAG, "new msg, state:" +state+ " json:" + strChatIds.toString() + " msgid:"  + msgInfo.getMsgSrvId());

        // Feedback for a talker without a session is dropped before any id is processed.
        if(!AppCore.getInstance().getLoginInfo().getSessionInfoStore()
                .hasSession(msgInfo.getTalkerId())) {
            return false;
        }

        for(int i = 0; i < strChatIds.length(); ++i) {
            // Null or empty entries are skipped. A non-numeric entry parses to chat id 0 and is
            // still looked up.
            String strChatId = strChatIds.optString(i, null);
            if(StringUtils.isEmpty(strChatId)) {
                continue;
            }

            long chatId = StringUtils.parseLong(strChatId, 0);
            // States other than 2, 3, 4, 5, 104 and 105 are ignored for every id.
            if (state == 2 || state == 3) {
                this.handleReadOrScreenshot(msgInfo.getTalkerId(),
                        chatId, state, msgInfo.getCreateTime());
            } else if (state == 4 || state == 5 || state == 104 || state == 105){
                this.handleSaveState(msgInfo.getTalkerId(),
                        chatId, state, msgInfo.getCreateTime());
            }
        }

        return false;
    }

    /**
     * Looks up the message by talker and server id; unknown ids are ignored.
     */
    void handleReadOrScreenshot(String talkerId, long chatId, int state, long feedbackTime) {
        MsgInfo info = AppCore.getInstance().getLoginInfo().getMsgInfoStore()
                .getMsgBySvrId(talkerId, chatId);
        if(info == null) {
            return;
        }

        if (state == 2) {
            // The status is set on the fetched info first and then copied. So the update object
            // carries status 8 and the feedback time, and it is written to the stored message's
            // local id.
            MsgInfo msgInfo = new MsgInfo();
            info.setStatus(8);
            msgInfo.setStatusTime(feedbackTime);
            msgInfo.setStatus(info.getStatus());
            boolean updateRst = AppCore.getInstance().getLoginInfo().getMsgInfoStore().updateByLocalId(
                    info.getMsgLocalId(), msgInfo);

            Logger.logFormat(TAG, "doChatMsgFeedback, readstart, state:2, talkerid:%s, chatid:%d, fbTime:%d", talkerId, chatId, feedbackTime);

            // Everything below needs the store to report a successful update. The score bump also
            // needs a type 1 message, a talker other than "10000@user" and the own uid, and the
            // own contact in the friend store. postTalkerRead runs whenever the update succeeded.
            if (updateRst) {
                //对方已读
                if(info.getMsgType() == 1
                        && !talkerId.equals("10000@user")
                        && !talkerId.equals(AppCore.getInstance().getLoginInfo().getUid())) {
                    //对方会话
                    ContactsInfo ownContact = AppCore.getInstance().getLoginInfo().getFriendStore()
                            .getContactByUid(AppCore.getInstance().getLoginInfo().getUid());
                    if(ownContact != null) {
                        int sendScore = ownContact.getSendScore();
                        // Negative scores are clamped before the increment: -3 becomes 0 and then
                        // 1, while 5 becomes 6.
                        sendScore = sendScore < 0 ? 0 : sendScore;
                        sendScore = sendScore + 1;

                        // Only uid and send score are set on the upsert object.
                        ContactsInfo scoreUpdate = new ContactsInfo();
                        scoreUpdate.setUid(AppCore.getInstance().getLoginInfo().getUid());
                        scoreUpdate.setSendScore(sendScore);
                        AppCore.getInstance().getLoginInfo().getFriendStore().upsertContact(scoreUpdate);
                        postUnreadChanged();
                    }
                }
                postTalkerRead(talkerId);
            }
        } else if (state == 3) {
            // Screenshot feedback marks the message, then stamps the session's screenshot time and
            // new-message flag, and refreshes the chat list. It notifies unless the talker equals
            // getToken().
            MsgInfo msgInfo = new MsgInfo();
            // Unlike state 2, the update object also carries the local id, and it sets the
            // screenshot mark instead of a status.
            msgInfo.setMsgLocalId(info.getMsgLocalId());
            msgInfo.setScreenShot(1);
            msgInfo.setStatusTime(feedbackTime);
            AppCore.getInstance().getLoginInfo().getMsgInfoStore().updateByLocalId(
                    info.getMsgLocalId(), msgInfo);

            AppCore.getInstance().getLoginInfo().getSessionInfoStore()
                    .updateScreenshotTime(talkerId, feedbackTime);
            AppCore.getInstance().getLoginInfo().getSessionInfoStore()
                    .updateNewMsgFlag(talkerId, true);

            List<String> list = new ArrayList<>();
            list.add(talkerId);
            postChatListChanged(list);

            Logger.logFormat(TAG, "doChatMsgFeedback, screenshot, state:3, talkerId:%s, fbtime:%d, nowlocaltime:%d", talkerId, feedbackTime, MiscUtil.getCurrentTimeSeconds());

            if (talkerId.equals(AppCore.getInstance().getToken())) {
                return;
            }
            // Screenshot feedback uses notification type 30, while ChatScreenshotExtension uses
            // 500.
            InnerNotifyHelper.postNotify(talkerId, null, 30, R.drawable.notify_icon_prompt_chatscreenshot, MainActivity.class);
        }
    }

    /**
     * Applies save-state transitions. States 4 and 104 move 0 to 2 and 1 to 3; states 5 and 105
     * move 3 to 1 and 2 to 0. So a state followed by its reverse returns to the start, for example
     * 1 becomes 3 and then 1 again. States 4 and 5 find the message by server id, and 104 and 105
     * find it through getMsgByAnotherSrvId.
     */
    void handleSaveState(String talkerId, long chatId, int state, long feedbackTime) {
        if (state == 4) {
            MsgInfo info = AppCore.getInstance().getLoginInfo().getMsgInfoStore()
                    .getMsgBySvrId(talkerId, chatId);
            if(info == null) {
                return;
            }

            if (info.getSaveState() == 0) {
                info.setSaveState(2);
            } else if (info.getSaveState() == 1) {
                info.setSaveState(3);
            } else {
                // An unexpected current value is only logged; the write below still runs with the
                // value unchanged.
                Logger.e(TAG, "invalide state = 4, now savestate:%d", info.getSaveState());
            }

            AppCore.getInstance().getLoginInfo().getMsgInfoStore().updateSaveState(info.getMsgLocalId(), info.getSaveState());
        } else if (state == 5) {
            MsgInfo info = AppCore.getInstance().getLoginInfo().getMsgInfoStore()
                    .getMsgBySvrId(talkerId, chatId);
            if(info == null) {
                return;
            }

            if (info.getSaveState() == 3) {
                info.setSaveState(1);
            } else if (info.getSaveState() == 2) {
                info.setSaveState(0);
            } else {
                Logger.e(TAG, "invalide state = 5, now savestate:%d", info.getSaveState());
            }

            AppCore.getInstance().getLoginInfo().getMsgInfoStore().updateSaveState(info.getMsgLocalId(), info.getSaveState());
        } else if (state == 104) {
            // Same transition as state 4, but the message is matched with getMsgByAnotherSrvId.
            MsgInfo info = AppCore.getInstance().getLoginInfo().getMsgInfoStore()
                    .getMsgByAnotherSrvId(talkerId, chatId);
            if(info == null) {
                return;
            }

            if (info.getSaveState() == 0) {
                info.setSaveState(2);
            } else if (info.getSaveState() == 1) {
                info.setSaveState(3);
            } else {
                Logger.e(TAG, "invalide state = 104, now savestate:%d", info.getSaveState());
            }

            AppCore.getInstance().getLoginInfo().getMsgInfoStore().updateSaveState(info.getMsgLocalId(), info.getSaveState());
        } else if (state == 105) {
            // Same transition as state 5, using the other server id lookup.
            MsgInfo info = AppCore.getInstance().getLoginInfo().getMsgInfoStore()
                    .getMsgByAnotherSrvId(talkerId, chatId);
            if(info == null) {
                return;
            }

            if (info.getSaveState() == 3) {
                info.setSaveState(1);
            } else if (info.getSaveState() == 2) {
                info.setSaveState(0);
            } else {
                Logger.e(TAG, "invalide state = 105, now savestate:%d", info.getSaveState());
            }

            AppCore.getInstance().getLoginInfo().getMsgInfoStore().updateSaveState(info.getMsgLocalId(), info.getSaveState());
        }
    }

    /**
     * Posts RefreshScoreEvent after the own send score changes.
     */
    void postUnreadChanged() {
        RefreshScoreEvent event = new RefreshScoreEvent();
        EventBus.getInstance().post(event);
    }

    /**
     * Posts a status update for one session id after read feedback.
     */
    void postTalkerRead(String talker) {
        UpdateSingleSessionStatusEvent single = new UpdateSingleSessionStatusEvent();
        single.sessionId = talker;
        EventBus.getInstance().post(single);
    }

    /**
     * Posts a current-message update for one session id.
     */
    void postTalkerChanged(String talker) {
        UpdateSingleSessionCurmsgEvent single = new UpdateSingleSessionCurmsgEvent();
        single.sessionId = talker;
        EventBus.getInstance().post(single);
    }

    /**
     * Posts one multi-session update carrying the given talker list.
     */
    void postChatListChanged(List<String> talkerList) {
        UpdateMultiSessionEvent multi = new UpdateMultiSessionEvent();
        multi.sessionIds = talkerList;
        EventBus.getInstance().post(multi);
    }

    /**
     * Empty: this extension never sets the notify action, and screenshot feedback posts its own
     * notification.
     */
    @Override
    public void onNotified(String userNameSrv, long msgId, long msgLocalId) {
    }

}
