/*
 * Event tagged with ID that carries a message info, member ids, a peer, a call state and a call
 * id; callId starts at -1, and callState starts at 0, which equals STATE_IDLE.
 */
package com.lemon.faceu.common.event;

import android.util.Log;

import java.util.ArrayList;

import com.lemon.faceu.common.storage2.MsgInfo;
import com.lemon.faceu.common.storage2.VoipPeer;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * 开始音视频通话
 */
public class VoipStartEvent extends EventData {

    public static final String ID = "VoipStartEvent";

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_CALLING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_ENDED = 3;

    public MsgInfo account;
    public ArrayList<String> memberIds;
    public VoipPeer peer;
    public int callState;
    public int callId = -1;

    public VoipStartEvent() {
        id = ID;
        // Logs the stack trace of the creating call at error level each time an instance is built,
        // which records where the event came from.
        Logger.e(ID, Log.getStackTraceString(new Throwable()));
    }
}
