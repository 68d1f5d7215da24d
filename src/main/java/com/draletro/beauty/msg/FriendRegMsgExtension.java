/*
 * Stores a friend-registration record parsed from a message and raises two flags in the global
 * store. The message itself is always marked for discard and is never kept or notified.
 */
package com.draletro.beauty.msg;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage2.FriendRegisterInfo;
import com.lemon.faceu.common.storage2.MsgInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRegMsgExtension implements MsgExtensionRegistry.MsgExtension {

    static final String TAG = "FriendRegMsgExtension";

    public FriendRegMsgExtension() {
    }

    @Override
    public boolean handleMessage(MsgInfo msgInfo, JSONObject msgJson, MsgExtensionRegistry.ExtensionResult result) {
        // Discard and not-consumed are set before parsing, so a parse failure also leaves the
        // result as discard.
        result.consumed = false;
        result.action = MsgExtensionRegistry.ExtensionResult.actionDiscard;

        FriendRegisterInfo info = new FriendRegisterInfo();

        try {
            // "d" is read as a string and parsed to a long, falling back to 0. The other four keys
            // must be present, or the record is dropped.
            String strTime = msgJson.getString("d");
            info.setRegisterTime(StringUtils.parseLong(strTime, 0));
            info.setUid(msgJson.getString("s"));
            info.setPhone(msgJson.getString("p"));
            info.setNickname(msgJson.getString("n"));
            info.setFaceUrl(msgJson.getString("f"));
        } catch (JSONException e) {
            Logger.e(TAG, "parse friend register msg failed, " + e.getMessage());
            return false;
        }

        //好友加入
        AppCore.getInstance().getLoginInfo().getGlobalStore().
                setInt(20017, 1);
        AppCore.getInstance().getLoginInfo().getGlobalStore().
                setInt(20018, 1);
        // The flags are flushed before the record is added to the friend register storage.
        AppCore.getInstance().getLoginInfo().getGlobalStore().flush();

        AppCore.getInstance().getLoginInfo().getFriendRegisterStorage()
                .addFriendRegister(info);
        // Returns false even after a successful store.
        return false;
    }

    @Override
    public void onNotified(String userNameSrv, long msgId, long msgLocalId) {
    }

}
