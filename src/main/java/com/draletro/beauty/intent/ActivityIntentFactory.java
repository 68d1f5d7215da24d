/*
 * Wraps an Intent in a new IntentHandlerImpl on each call.
 */
package com.draletro.beauty.intent;

import android.content.Intent;

public class ActivityIntentFactory {

    public static IntentHandler create(Intent intent) {
        return new IntentHandlerImpl(intent);
    }
}
