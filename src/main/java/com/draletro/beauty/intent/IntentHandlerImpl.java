package com.draletro.beauty.intent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.draletro.beauty.router.RouteRequest;
import com.draletro.beauty.router.Router;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The route key is the "key_route_child" extra that the router puts on the intents it starts, or
 * else the child of the deep link that the loading page passes as "uri_cmd_full".
 */
class IntentHandlerImpl implements IntentHandler {
    /**
     * May be null. Like an intent without extras, it makes dispatch return without calling route.
     */
    private final Intent intent;

    IntentHandlerImpl(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void dispatch(Function2<String, Bundle, Unit> route) {
        // A null intent and an intent with no extras end the same way: route is never called.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        // When both are present, the extra set by the router wins over the deep link.
        String key = extras.getString("key_route_child");
        if (key == null) {
            Uri uri = extras.getParcelable("uri_cmd_full");
            // A missing uri and a null request both leave key null, so nothing is routed.
            RouteRequest request = uri == null ? null : Router.Companion.getRouter().createRequest(uri);
            key = request == null ? null : request.getChild();
        }
        if (key != null) {
            // route gets the whole extras bundle, including the "key_route_child" and
            // "uri_cmd_full" entries.
            route.invoke(key, extras);
        }
    }
}
