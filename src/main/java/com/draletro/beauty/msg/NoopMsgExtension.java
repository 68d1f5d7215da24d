/*
 * Ignores every message: handleMessage returns false without touching the result, and onNotified
 * does nothing.
 */
package com.draletro.beauty.msg;

import com.lemon.faceu.common.storage2.MsgInfo;

import org.json.JSONObject;

public class NoopMsgExtension implements MsgExtensionRegistry.MsgExtension {

    @Override
    public boolean handleMessage(MsgInfo msgInfo, JSONObject msgJson, MsgExtensionRegistry.ExtensionResult result) {
        return false;
    }

    @Override
    public void onNotified(String userNameSrv, long msgId, long msgLocalId) {
    }
}
