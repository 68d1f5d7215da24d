package com.draletro.beauty.intent;

import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Reads the route that an intent carries and hands it on.
 */
public interface IntentHandler {
    /**
     * Calls route with the route key and the intent's extras; does nothing when the intent
     * carries no route.
     */
    void dispatch(Function2<String, Bundle, Unit> route);
}
