/*
 * Identifies which share target a ShareApi implementation represents, as returned by getShareType.
 */
package com.lemon.share;

public enum ShareType {
    SHARE_TYPE_WECHAT,
    SHARE_TYPE_WECHATTIMELINE,
    SHARE_TYPE_TECENTQQ,
    SHARE_TYPE_QZONE,
    SHARE_TYPE_MICROBLOG,
    SHARE_TYPE_DEFAULT,

}
