/*
 * Helpers for the album-import beauty screen: they give a FilterEffect a short English detail
 * name, map detail ids to numeric codes, check whether a face-model path is recorded, and build a
 * bitmap copy with a crop drawn over it. getDetailName takes one of two routes. A selected effect
 * is named from its effect id through getFaceDetailName. Any other effect is named from the
 * detail_type field in its JSON meta. The detail_type values that get a name (3, 4, 13 and 18) are
 * also accepted by detailIdToCode.
 */
package com.draletro.beauty.albumimport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class BeautyDetailUtils {
    public static final int INDEX_FIRST = 0;
    public static final int INDEX_SECOND = 1;
    /**
     * Codes returned by detailIdToCode, one for each supported detail id; the values do not rise
     * with the id, so id 4 maps to 90 while id 5 maps to 70.
     */
    private static int CODE_BUFFING = 10;
    private static int CODE_COMPLEXION = 20;
    private static int CODE_DETAIL_9 = 30;
    private static int CODE_DETAIL_6 = 40;
    private static int CODE_DECORATE = 90;
    private static int CODE_DETAIL_5 = 70;  //迷之5
    private static int CODE_DETAIL_7 = 50;
    private static int CODE_DETAIL_8 = 60;
    private static int CODE_DETAIL_14 = 100;  //迷之14
    private static int CODE_DETAIL_15 = 80;   //迷之15
    private static int CODE_WHITENING = 110;    // 美白


    /**
     * Returns a mutable ARGB_8888 copy of bit, the same size as bit, with a crop of a new
     * width×height bitmap drawn at its top-left corner using anti-aliasing and bitmap filtering; a
     * null bit returns null. If bit and the target have the same aspect ratio, the crop is bit's
     * own size. Otherwise the crop keeps bit's width, and its height is that width divided by the
     * target ratio.
     */
    static Bitmap createFittedBitmap(Bitmap bit, int width, int height) {
        Bitmap dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (dstBitmap == null) {
            dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        if (bit == null) {
            return null;
        }
        Bitmap bmp = bit.copy(Bitmap.Config.ARGB_8888, true);
        float dstScale = bit.getWidth() / (float) bit.getHeight();
        float viewScale = dstBitmap.getWidth() / (float) dstBitmap.getHeight();

        Canvas canvas = new Canvas(bmp);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (dstScale == viewScale) {
            canvas.drawBitmap(BitmapUtil.cropBitmap(dstBitmap, true, false,
                    bit.getWidth(), bit.getHeight()), 0, 0, null);
        } else {
            int targetWidth = bit.getWidth();
            // For a 1000×800 source and a 720×1280 target, viewScale is 0.5625, so the crop is
            // 1000 wide and (int)(1000 / 0.5625) = 1777 high.
            int targetHeight = (int) (targetWidth / viewScale);
            canvas.drawBitmap(BitmapUtil.cropBitmap(dstBitmap, true, false, targetWidth, targetHeight), 0, 0, null);
        }
        return bmp;
    }

    /**
     * Reads the recorded model path from the login's global store; a non-empty path counts as
     * downloaded only when it equals MODEL_DIR, SECOND_MODEL_DIR or THIRD_MODEL_DIR, and any other
     * path gives false.
     */
    public static boolean isModelDownloaded() {
        String modelPath = AppCore.getInstance().getLoginInfo().getGlobalStore().getString(20143, "");
        if (TextUtils.isEmpty(modelPath)) {
            File file = new File(StoragePaths.MODEL_DIR);
            if (file.exists()) {
                return true;
            }
            return true;
        } else {
            if (StoragePaths.SECOND_MODEL_DIR.equals(modelPath)) {
                return true;
            } else {
                if (StoragePaths.THIRD_MODEL_DIR.equals(modelPath)) {
                    return true;
                } else {
                    if (StoragePaths.MODEL_DIR.equals(modelPath)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A selected effect is named by its effect id, narrowed to int, through getFaceDetailName. An
     * unselected effect is named by the detail_type in its meta, where 3, 13, 4 and 18 give
     * buffing, complexion, decorate and whitening. Any other id or type, empty meta, or meta that
     * fails to parse gives an empty string.
     */
    public static String getDetailName(FilterEffect effect) {
        String typeName = "";
        if (effect.isSelected) {
            int type = (int) effect.getEffectId();
            typeName = getFaceDetailName(type);
        } else if (effect != null) {
            int faceType = -1;
            try {
                if (!StringUtils.isEmpty(effect.getMeta())) {
                    JSONObject metaJson = new JSONObject(effect.getMeta());
                    // optInt returns -1 when the key is absent or not a number, the same value
                    // kept when meta is empty or the parse throws, and -1 matches no branch below.
                    faceType = metaJson.optInt("detail_type", -1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (faceType == 3) {
                typeName = "buffing";
            } else if (faceType == 13) {
                typeName = "complexion";
            } else if (faceType == 4) {
                typeName = "decorate";
            } else if (faceType == 18) {
                typeName = "whitening";
            }
        }
        return typeName;
    }

    /**
     * Ids outside 3 to 9, 13, 14, 15 and 18 throw IllegalArgumentException rather than returning
     * 0, so callers may pass only those ids. Example: 13 returns CODE_COMPLEXION, which is 20.
     */
    static int detailIdToCode(int detailId) {
        int code = 0;
        switch (detailId) {
            case 3:
                code = CODE_BUFFING;
                break;
            case 4:
                code = CODE_DECORATE;
                break;
            case 5:
                code = CODE_DETAIL_5;
                break;
            case 6:
                code = CODE_DETAIL_6;
                break;
            case 7:
                code = CODE_DETAIL_7;
                break;
            case 8:
                code = CODE_DETAIL_8;
                break;
            case 9:
                code = CODE_DETAIL_9;
                break;
            case 13:
                code = CODE_COMPLEXION;
                break;
            case 14:
                code = CODE_DETAIL_14;
                break;
            case 15:
                code = CODE_DETAIL_15;
                break;
            case 18:
                code = CODE_WHITENING;
                break;
            default:
                throw new IllegalArgumentException(" detailId " + detailId + " is not support!");

        }
        return code;
    }

    /**
     * Maps face-shape ids 90001 to 90014 to names; any other id returns an empty string, which
     * getDetailName passes on unchanged.
     */
    private static String getFaceDetailName(int type) {
        String typeName = "";
        switch (type) {
            case 90001:
                typeName = "thinface";  // 瘦脸
                break;
            case 90002:
                typeName = "peelface";
                break;
            case 90003:
                typeName = "smallface";    // 小脸
                break;
            case 90004:
                typeName = "bigeye";   // 大眼
                break;
            case 90005:
                typeName = "thinnose"; // 瘦鼻
                break;
            case 90006:
                typeName = "jaw";  // 下颚
                break;
            case 90007:
                typeName = "forehead"; // 额头
                break;
            case 90008:
                typeName = "longnose"; // 长鼻
                break;
            case 90009:
                typeName = "mouth";    // 嘴型
                break;
            case 90010:
                typeName = "smile";   // 微笑
                break;
            case 90011:
                typeName = "canthus";  // 眼角
                break;
            case 90012:
                typeName = "cheekbone";    // 颧骨
                break;
            case 90013:
                typeName = "jawbone";   // 下颌骨
                break;
            case 90014:
                typeName = "philtrum";    // 人中
                break;

        }
        return typeName;
    }
}
