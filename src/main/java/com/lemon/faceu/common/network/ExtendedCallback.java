/*
 * Extends NetworkCallback with two event-reporting hooks: one with an error code, one with module,
 * event and value.
 */
package com.lemon.faceu.common.network;

import java.util.Map;

/**
 * 扩展回调接口
 */
public interface ExtendedCallback extends NetworkCallback {
    void reportEvent(String eventID,int error_code,Map<String,String> extra_params);
    void reportEventDetailed(String module, String event, int value, Map<String, String> params);
}
