/*
 * Holds intent extra key strings for taking a photo, output paths, location, compression and the
 * user's selection time, plus integer selection modes for single, multiple and direct crop.
 */
package com.draletro.beauty.gallery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GalleryConstants {

    public interface ExtraKeys {
        String KEY_IS_TAKE_PHOTO = "is_take_photo";

        String KEY_OUTPUT_PATH_LIST = "output_path_list";

        String KEY_LAT_LONG = "lat_long";

        /**
         * 是否进行图片压缩,true 压缩
         */
        String KEY_COMPRESS_IMG = "compress_img";

        String KEY_SELECT_IMAGE_USER_TIME = "select_image_user_time";
    }

    /** 选择模式: 单选 */
    public static final int MODE_SINGLE = 1;

    /** 选择模式: 多选 */
    public static final int MODE_MULTIPLE = 2;

    /** 直接剪裁 */
    public static final int MODE_CROP = 3;

    /**
     * Source retention means the annotation is dropped at compile time and leaves nothing in
     * compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeType {
    }
}
