/*
 * Holds one share-panel entry: a drawable resource and a string resource for its icon and label,
 * plus the ShareApi target that is reported when the entry is tapped.
 */
package com.draletro.beauty.share;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.lemon.share.ShareApi;

public class ShareItem {

    @DrawableRes
    int iconRes;

    @StringRes
    int titleRes;

    ShareApi shareTarget;

    public ShareItem(int iconRes, int titleRes, ShareApi shareTarget) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.shareTarget = shareTarget;
    }

}
