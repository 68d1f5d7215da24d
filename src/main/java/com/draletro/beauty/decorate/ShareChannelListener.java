/*
 * Callbacks for each stage and outcome of sharing, each tagged with the share type.
 */
package com.draletro.beauty.decorate;

import com.lemon.share.ShareType;

public interface ShareChannelListener {

    void onShareStart(ShareType type);

    void onEnterSharePage();

    void onShareSuccess(ShareType type);

    void onShareFail(ShareType type);

    void onShareCancel(ShareType type);

    void onShareNotInstalled(ShareType type);
}
