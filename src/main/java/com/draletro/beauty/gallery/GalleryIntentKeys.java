/*
 * Intent extra keys and integer codes for a media query: media type (image, video or both), source
 * (any, album or own camera), selection limits, crop mode and folder, item position and parcel,
 * album name, and the paths or data to send on.
 */
package com.draletro.beauty.gallery;

public interface GalleryIntentKeys {

  /*
   查询的媒体类型
   */
  int MEDIA_TYPE_IMAGE = 1;
  int MEDIA_TYPE_VIDEO = 2;
  int MEDIA_TYPE_ALL = 3;

  /*
  查询的来源，相册或者自己的相机
  */
  int SOURCE_ALL = 0;
  int SOURCE_ALBUM = 1;
  int SOURCE_CAMERA = 2;

  /**
   * A selection cap of one hundred thousand, written with an underscore digit separator.
   */
  int LARGE_SELECT_LIMIT = 100_000;

  String KEY_QUERY_SOURCE_TYPE = "query_source_type";

  String KEY_QUERY_MEDIA_TYPE = "query_media_type";

  String KEY_QUERY_BIZ_TYPE = "query_biz_type";

  String KEY_MAX_SELECT_COUNT = "max_select_count";

  String KEY_CROP_SAVE_FOLDER = "crop_save_folder";

  String KEY_MEDIA_ITEM_POSITION = "media_item_position";

  String KEY_MEDIA_ITEM_PARCEL = "media_item_parcel";

  String KEY_MEDIA_ALBUM_NAME = "media_album_name";

  String KEY_CROP_MODE = "crop_mode";

  String KEY_GET_PATH_MODE = "get_path_mode";

  String KEY_SEND_TO_SNS_DECORATE = "send_to_sns_decorate";

  String KEY_SEND_BIN_STRING = "send_bin_string";

  String KEY_SEND_RAW_IMAGE = "send_raw_image";

  String KEY_CROP_IMAGE_PATH = "crop_image_path";

  String KEY_FILE_PATH = "file_path";

}
