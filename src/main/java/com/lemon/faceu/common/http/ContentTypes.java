/*
 * Holds the HTTP content type strings and their parsed OkHttp MediaType forms; HttpScene sends its
 * JSON request bodies with JSON_MEDIA_TYPE.
 */
package com.lemon.faceu.common.http;

import okhttp3.MediaType;

public class ContentTypes {

    public static final String JSON_MEDIA_TYPE_STRING = "application/json; charset=utf-8";
    public static final String UTF8_CHARSET = "UTF-8";
    public static final String STREAM_MEDIA_TYPE_STRING = "application/stream";

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse(JSON_MEDIA_TYPE_STRING);
    public static final MediaType STREAM_MEDIA_TYPE = MediaType.parse(STREAM_MEDIA_TYPE_STRING);
}
