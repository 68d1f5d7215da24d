/*
 * Report settings for picture shares: a fixed way key and a fixed share-status event name.
 */
package com.draletro.beauty.decorate;

public class PictureShareConfig extends ShareReporter {

    private static final String PICTURE_KEY = "picture";
    private static final String PICTURES_SHARE_STATUS_KEY = "pictures_share_status";

    @Override
    protected String getWay() {
        return PICTURE_KEY;
    }

    @Override
    protected String getStatusEventName() {
        return PICTURES_SHARE_STATUS_KEY;
    }
}
