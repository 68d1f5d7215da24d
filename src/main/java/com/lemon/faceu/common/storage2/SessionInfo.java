package com.lemon.faceu.common.storage2;

/**
 * One conversation of the user's session table, named by its talker id.
 */
public class SessionInfo {
    /**
     * Key of the session row; SessionInfoStorage finds sessions by it.
     */
    String talkerId;

    public String getTalkerId() {
        return talkerId;
    }
}
