/*
 * Maps a media type to a new query source (2 video, 3 file, 1 or anything else system), the same
 * mapping that MediaQueryService uses for non-combined queries.
 */
package com.draletro.beauty.gallery.cache;

public class QueryFactory {
    public static GalleryDataSource createQuery(int type) {
        BaseMediaQuery queryInstance;

        switch (type) {
            case 2:
                queryInstance = new VideoMediaQuery();
                break;
            case 1:
                queryInstance = new SystemMediaQuery();
                break;
            case 3:
                queryInstance = new FileMediaQuery();
                break;
            default:
                queryInstance = new SystemMediaQuery();
                break;
        }

        return queryInstance;
    }
}
