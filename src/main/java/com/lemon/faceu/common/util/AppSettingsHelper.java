package com.lemon.faceu.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings (to grant a permission).
 */
public final class AppSettingsHelper {
    private AppSettingsHelper() {
    }

    public static void openAppSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        // The package URI names this app, so the system opens its details page; a null activity
        // was already ignored above.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
