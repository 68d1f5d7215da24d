/*
 * Holds the share settings of one filter effect. The constructor copies the effect's name, id and
 * tag type, then parses its tag-extra JSON into a popup flag, QR image, icon, title, subtitle and
 * two nested objects, lv1 and lv2. Getters read text, button text, link and image from those
 * nested objects on each call, and the channel checks compare lv1's channels number. The dismissed
 * flag, set from outside, changes what isShareTypeTwo and hasJumpFlag report. Static helpers test
 * whether an effect's tag type is shareable and reset it to type 1 once used.
 */
package com.draletro.beauty.effect2;

import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONObject;

/**
 * 功能介绍：特效分享信息
 */
public class EffectShareInfo {

    private static final String TAG = "EffectsShareInfo";

    /**
     * Both nested objects are null when the tag-extra JSON has no object under that key or fails
     * to parse, so every lv getter checks for null before reading.
     */
    private JSONObject lv1Json;                                      //分享链路lv1
    private JSONObject lv2Json;                                      //分享链路lv2
    private boolean popupFlag = false;                               //是否弹窗，true为弹窗

    private String effectName = "";                                  //特效名称
    private String shareTarget = "";                                 //分享目标

    private String effectId = "";                                    //特效Id
    private String title = "";                                       //分享标题
    private String subtitle = "";                                    //分享副标题
    private String shareIcon = "";                                   //分享图标url
    /**
     * Unlike the string fields, which start empty, this stays null if the constructor fails before
     * reading it.
     */
    private String qrImage;
    /**
     * Once true, isShareTypeTwo reports false and hasJumpFlag reports true unless the type is 4.
     */
    private boolean dismissed = false;

    /**
     * Copied from effect.tagType during construction, so a later markUsed on the same effect does
     * not change it here. It stays 0 if the JSON fails to parse, because it is assigned after the
     * parse.
     */
    private int shareType;
    private static final String LV1_KEY = "lv1";
    private static final String LV2_KEY = "lv2";
    private static final String TEXT_KEY = "text";
    private static final String CHANNELS_KEY = "channels";
    private static final String IMAGE_KEY = "image";
    private static final String LINK_KEY = "link";
    private static final String TAG_TYPE_KEY = "tag_type";
    private static final String POPUP_FLAG_KEY = "popup_flag";
    private static final String QR_IMAGE_KEY = "qr_image";
    private static final String BUTTON_TEXT_KEY = "button_text";
    private static final String SHARE_TITLE_KEY = "share_title";
    private static final String SHARE_SUBTITLE_KEY = "share_subtitle";
    private static final String SHARE_ICON_KEY = "share_icon";

    private static final int SHARE_TYPE_1 = 1;
    private static final int SHARE_TYPE_2 = 2;
    private static final int SHARE_TYPE_3 = 3;
    private static final int SHARE_TYPE_4 = 4;
    private static final int SHARE_TYPE_5 = 5;

    private static final int CHANNEL_NONE = 0;
    private static final int CHANNEL_ONE = 1;
    private static final int CHANNEL_TWO = 2;
    private static final int CHANNEL_THREE = 3;
    private static final int CHANNEL_FOUR = 4;
    private static final int CHANNEL_FIVE = 5;

    /**
     * A null effect or an invalid tag-extra string is caught and only logged. Fields assigned
     * before the failure keep their values and the rest keep their defaults.
     */
    public EffectShareInfo(FilterEffect effect) {
        try{
            effectName = effect.getName();
            // Concatenation turns the id into its string form whatever its numeric type.
            effectId = effect.getEffectId() + "";

            // For invalid JSON this throws, so name and id are already set but shareType stays 0
            // and every JSON-derived field keeps its default.
            JSONObject jsonObject = new JSONObject(effect.getTagExtra());
            shareType = effect.tagType;
            // The opt lookups never throw. A missing popup_flag reads as false, missing strings
            // read as empty, and a missing or non-object lv1 or lv2 reads as null.
            popupFlag = jsonObject.optBoolean(POPUP_FLAG_KEY);
            qrImage = jsonObject.optString(QR_IMAGE_KEY);
            shareIcon = jsonObject.optString(SHARE_ICON_KEY);
            title = jsonObject.optString(SHARE_TITLE_KEY);
            subtitle = jsonObject.optString(SHARE_SUBTITLE_KEY);

            lv1Json = jsonObject.optJSONObject(LV1_KEY);
            lv2Json = jsonObject.optJSONObject(LV2_KEY);

        }catch (Exception e) {
            Logger.e(TAG, "EffectsShareInfo()", e);
        }
    }

    public String getLv1Text() {
        if (lv1Json != null) {
            return unescapeNewlines(lv1Json.optString(TEXT_KEY));
        }
        // Null means only that lv1 is absent. An lv1 without a text key gives an empty string
        // instead.
        return null;
    }

    public String getLv2Text() {
        if (lv2Json != null) {
            return unescapeNewlines(lv2Json.optString(TEXT_KEY));
        }
        return null;
    }

    public String getLv1ButtonText() {
        if (lv1Json != null) {
            return lv1Json.optString(BUTTON_TEXT_KEY);
        }
        return null;
    }

    public String getLv2ButtonText() {
        if (lv2Json != null) {
            return lv2Json.optString(BUTTON_TEXT_KEY);
        }
        return null;
    }

    public String getQrImage() {
        return qrImage;
    }

    /**
     * A null effect, type 1 (set by markUsed) or any value outside 2 to 5 is not shareable.
     */
    public static boolean isShareableType(FilterEffect effect) {
        if (effect == null) {
            return false;
        }
        int shareType = effect.tagType;
        if (shareType == SHARE_TYPE_2 || shareType == SHARE_TYPE_3 || shareType == SHARE_TYPE_4 || shareType == SHARE_TYPE_5) {
            return true;
        }
        return false;
    }

    public boolean isChannelNone() {
        if (lv1Json != null) {
            // Defaulting to CHANNEL_NONE makes an lv1 without a channels key count as none, the
            // same as a missing lv1. The other channel checks return false in both cases.
            return lv1Json.optInt(CHANNELS_KEY, CHANNEL_NONE) == CHANNEL_NONE;
        }
        return true;
    }

    public boolean isChannelOne() {
        if (lv1Json != null) {
            return lv1Json.optInt(CHANNELS_KEY, CHANNEL_NONE) == CHANNEL_ONE;
        }
        return false;
    }

    public boolean isChannelTwo() {
        if (lv1Json != null) {
            return lv1Json.optInt(CHANNELS_KEY, CHANNEL_NONE) == CHANNEL_TWO;
        }
        return false;
    }

    public boolean isChannelThree() {
        if (lv1Json != null) {
            return lv1Json.optInt(CHANNELS_KEY, CHANNEL_NONE) == CHANNEL_THREE;
        }
        return false;
    }

    public boolean isChannelFive() {
        if (lv1Json != null) {
            return lv1Json.optInt(CHANNELS_KEY, CHANNEL_NONE) == CHANNEL_FIVE;
        }
        return false;
    }

    public boolean isChannelFour(){
        if(lv1Json!=null) {
            return lv1Json.optInt(CHANNELS_KEY, CHANNEL_NONE) == CHANNEL_FOUR;
        }
        return false;
    }
    public boolean isPopupFlag() {
        return popupFlag;
    }

    public String getLv1Link() {
        if (lv1Json != null) {
            return lv1Json.optString(LINK_KEY);
        }
        return null;
    }

    public String getLv2Link() {
        if (lv2Json != null) {
            return lv2Json.optString(LINK_KEY);
        }
        return null;
    }

    public String getLv2Image() {
        if (lv2Json != null) {
            return lv2Json.optString(IMAGE_KEY);
        }
        return null;
    }

    public String getLv1Image() {
        if (lv1Json != null) {
            return lv1Json.optString(IMAGE_KEY);
        }
        return null;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public boolean isShareTypeTwo() {
        if (dismissed) {
            return false;
        }
        // With shareType 2 this is true only until setDismissed(true) is called.
        return (shareType == SHARE_TYPE_2);
    }

    public boolean hasJumpFlag() {
        // 已关闭且不是type4时直接返回true
        if (dismissed && !isShareTypeFour()) {
            return true;
        }
        // Example: type 2 and dismissed gives true here. Type 4 and dismissed falls through, and 4
        // is not 3, so it gives false. Type 3 gives true whether dismissed or not.
        return (shareType == SHARE_TYPE_3);
    }

    public boolean isShareTypeFive() {
        return (shareType == SHARE_TYPE_5);
    }

    public boolean isShareTypeFour() {
        return (shareType == SHARE_TYPE_4);
    }

    public static void markUsed(FilterEffect effect) {
        if (effect != null) {
            // Type 1 fails isShareableType, so the effect is no longer offered for sharing.
            // Instances built earlier keep their copied shareType.
            effect.setTagType(SHARE_TYPE_1);
        }
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public String getEffectName() {
        return effectName;
    }

    public String getShareTarget() {
        return shareTarget;
    }

    public String getEffectId() {
        return effectId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setShareTarget(String shareTarget) {
        // Until this is called, getShareTarget returns an empty string.
        this.shareTarget = shareTarget;
    }

    /**
     * Each backslash followed by the letter n becomes a real line break, so text stored as A,
     * backslash, n, B shows A and B on separate lines. Null passes through unchanged.
     */
    public String unescapeNewlines(String text){
        if(text==null){
            return text;
        }
        return text.replace("\\n","\n");
    }
}
