/*
 * Maps integer message types to MsgExtension handlers in one static SparseArray shared by all
 * callers. It also defines ExtensionResult, through which a handler reports whether it consumed a
 * message and what action to take.
 */
package com.draletro.beauty.msg;

import android.util.SparseArray;

import com.lemon.faceu.common.storage2.MsgInfo;

import org.json.JSONObject;

/**
 * 聊天扩展注册表
 */
public class MsgExtensionRegistry {

    static SparseArray<MsgExtension> extensions =
            new SparseArray<MsgExtension>();

    /**
     * A second register for the same type replaces the first handler.
     */
    public static void register(int type, MsgExtension extension) {
        if(extensions.get(type) != null) {
            extensions.remove(type);
        }
        extensions.put(type, extension);
    }

    /**
     * Returns null when no handler is registered for the type.
     */
    public static MsgExtension get(int type) {
        return extensions.get(type);
    }

    public static void unregister(int type) {
        extensions.remove(type);
    }

    public static class ExtensionResult {
        /**
         * The defaults are consumed with the notify action. Handlers overwrite both when they take
         * a message.
         */
        public boolean consumed = true;
        public int action = ExtensionResult.actionNotify;

        /*=========== 扩展印象结果 =============*/
        public static int actionDiscard = 0;
        public static int actionKeep = 1;
        public static int actionNotify = 2;
    }

    public interface MsgExtension {
        boolean handleMessage(MsgInfo msgInfo, JSONObject msgJson, ExtensionResult result);
        void onNotified(String userNameSrv, long msgId, long msgLocalId);
    }
}
