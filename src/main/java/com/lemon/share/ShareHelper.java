package com.lemon.share;

import android.app.Activity;
import android.content.Intent;

import com.draletro.beauty.share.ShareIntents;

/**
 * Shares through the system chooser: a picture file as an image stream, a web page as text.
 */
public class ShareHelper {

    public static void shareImage(Activity activity, String filePath) {
        start(activity, ShareIntents.createFileIntent(null, "image/*", null, filePath));
    }

    public static void shareImageWithThumb(Activity activity, String filePath) {
        shareImage(activity, filePath);
    }

    public static void shareWebPage(Activity activity, String url, String summary) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // With summary "Look" and url "u" the text is "Look u"; a null summary sends the url
        // alone.
        intent.putExtra(Intent.EXTRA_TEXT, summary == null ? url : summary + " " + url);
        start(activity, Intent.createChooser(intent, null));
    }

    static void start(Activity activity, Intent intent) {
        if (intent == null) {
            ShareDispatcher.getInstance().onError(ShareConstants.ERR_GENERIC, ShareConstants.MSG_SHARE_FAILED);
            return;
        }
        activity.startActivity(intent);
    }
}
