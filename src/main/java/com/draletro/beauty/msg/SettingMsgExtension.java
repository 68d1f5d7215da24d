/*
 * Applies one setting from a message. The "s" key and the "v" value, converted to int, are written
 * through the friend store's updateSetting.
 */
package com.draletro.beauty.msg;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage2.MsgInfo;
import com.lemon.faceu.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMsgExtension implements MsgExtensionRegistry.MsgExtension {

    @Override
    public boolean handleMessage(MsgInfo msgInfo, JSONObject msgJson, MsgExtensionRegistry.ExtensionResult result) {
        // A missing key or value only prints the stack trace; the method returns false either way.
        try {
            String strKey = msgJson.getString("s");
            String strVal = msgJson.getString("v");
            int val = StringUtils.stringToInt(strVal);
            AppCore.getInstance().getLoginInfo().getFriendStore().updateSetting(strKey, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onNotified(String userNameSrv, long msgId, long msgLocalId) {
    }

}
