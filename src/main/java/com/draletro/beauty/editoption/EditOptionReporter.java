/*
 * Groups edit-page option reporting: three private click event names, one each for the video,
 * picture and album pages, and a source type enum for picture, video or mixed album media.
 */
package com.draletro.beauty.editoption;

public class EditOptionReporter {
    private static final String clickVideoEditOption = "click_video_edit_page_option";
    private static final String clickPictureEditOption = "click_picture_edit_page_option";
    private static final String clickAlbumEditOption = "click_album_edit_page_option";

    public enum SourceType {
        PIC, VIDEO, ALBUM_PIC_AND_VIDEO
    }

    public static void reportEditOption(String option, SourceType sourceType) {
    }
}
