/*
 * Gallery constants: selection and crop modes, clip types, intent keys for folder, entry page and
 * clip type, an error result, request codes for pick, preview and crop, and 16-bit masks with
 * flags at bits 16 and 17. The private files path is read once at class initialization, so the
 * context holder must already hold a context; reading only the literal constants does not trigger
 * that, since the compiler inlines them.
 */
package com.draletro.beauty.gallery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import com.draletro.beauty.gallery.cache.GalleryContextHolder;

/**
 * Gallery component constants
 */
public final class GalleryKeys {

  /**
   *  选择模式: 单选
   */
  public static final int MODE_SINGLE = 1;

  /**
   *  直接剪裁
   */
  public static final int MODE_CROP = 3;
  public static final int CLIP_TYPE_NONE = 0;
  public static final int CLIP_TYPE_SQUARE = 1;

  public static final String KEY_FOLDER_NAME = "folder_name";
  public static final String KEY_ENTER_PAGE = "enter_page";
  public static final String KEY_SETTING_ENTER_GALLERY_PAGE = "setting_enter_gallery_page";
  public static final String KEY_PHOTO_ALBUM_IMPORT_PAGE = "photo_album_import_enter_gallery_page";
  public static final String KEY_CLIP_TYPE  = "clipType";
  @Retention(RetentionPolicy.SOURCE)
  public @interface ClipTypeDef {}

  public static final int RESULT_ERROR = -2;

  public static final int FLAG_TWO = 2;
  // low 16 bit mask
  public static final int MASK_LOW16 = 0x0000FFFF;
  // Bit 16, value 1
  public static final int FLAG_BIT16 = 0x00010000;
  // Bit 17, value 2
  public static final int FLAG_BIT17 = 0x00020000;
  // High 16 bit mask
  public static final int MASK_HIGH16 = 0xFFFF0000;

  public static final int CODE_THREE = 3;
  public static final int REQUEST_PICK = 100;
  public static final int REQUEST_PREVIEW = 101;
  public static final int REQUEST_CROP = 102;

  /**
   * 内部私有存储路径根
   */
  public static final String FILES_DIR = GalleryContextHolder.getContext().getFilesDir().getAbsolutePath();

}
