/*
 * Holds one effect entry in two forms: as server JSON, through the fastjson annotations on the
 * public fields, and as a database row, through loadFromCursor and toContentValues. Each setter
 * ORs a per-column bit into bitMask, so toContentValues() writes only the columns marked since the
 * mask was last cleared or replaced. loadFromCursor, copyFrom and the copy constructor assign
 * fields directly and leave the mask untouched. Nothing here clears the mask on its own, so an
 * object reused across writes needs resetBitMask or setBitMask between them. detailType is parsed
 * lazily from the meta JSON and is neither masked nor persisted.
 */
package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The JSON keys in the annotations differ from the column names in places: "url" is stored under
 * zip_url, "publish_time" under online_time, "icon_selected" under click_icon and "auto_download"
 * under auto_down. Assigning these public fields directly, as the copy operations do, skips the
 * mask, so such a value reaches toContentValues() only after a setter marks its column.
 */
public class FilterEffect {
    @JSONField(name = "id")
    public Long effectId;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "version")
    public int version;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "publish_time")
    public Long onlineTime;
    @JSONField(name = "url")
    public String zipUrl;
    @JSONField(name = "icon")
    public String icon;
    @JSONField(name = "icon_selected")
    public String clickIcon;
    @JSONField(name = "share_text")
    public String shareText;
    @JSONField(name = "md5")
    public String md5;
    @JSONField(name = "auto_download")
    public boolean autoDownload;
    @JSONField(name = "display_name")
    public String displayName;
    @JSONField(name = "meta")
    public String meta;
    @JSONField(name = "node_type")
    public int nodeType;
    @JSONField(name = "tag_type")
    public int tagType;
    @JSONField(name = "tag_extra")
    public String tagExtra;
    @JSONField(name = "tag_link")
    public String tagLink;
    /**
     * Starts as null rather than as an empty list, so readers see null until parsing,
     * loadFromCursor or setRecommendIds supplies a list.
     */
    @JSONField(name = "recommend_ids")
    public List<Long> recommendIds = null;


    /**
     * The dirty-column set for toContentValues(). Each setter ORs in its MASK_ bit, and only
     * resetBitMask and setBitMask remove bits. It starts at zero, so a new object has no columns
     * to write.
     */
    private long bitMask = 0;
    /**
     * Each of these names is read by loadFromCursor and written by toContentValues when its MASK_
     * bit is set.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ZIP_URL = "zip_url";
    public static final String COLUMN_DOWNLOADED = "downloaded";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_CLICK_ICON = "click_icon";
    public static final String COLUMN_ONLINE_TIME = "online_time";
    public static final String COLUMN_USE_TIME = "use_time";
    public static final String COLUMN_AUTO_DOWN = "auto_down";
    public static final String COLUMN_SHARE_TEXT = "share_text";
    public static final String COLUMN_USE_STATUS = "use_status";
    public static final String COLUMN_UNZIP_URL = "unzip_url";
    public static final String COLUMN_META = "meta";
    public static final String COLUMN_MD5 = "md5";
    public static final String COLUMN_GROUP_LIST = "group_list";
    public static final String COLUMN_DOWNLOAD_TIME = "download_time";
    public static final String COLUMN_TAG_TYPE = "tag_type";
    public static final String COLUMN_TAG_LINK = "tag_link";
    public static final String COLUMN_TAG_EXTRA = "tag_extra";
    public static final String COLUMN_IS_NEW = "is_new";
    public static final String COLUMN_EFFECT_TYPE = "effect_type";
    public static final String COLUMN_CYCLIC_COUNT = "cyclic_count";
    public static final String COLUMN_AUTO_UPDATE = "auto_update";
    public static final String COLUMN_UPDATE_FAIL_TIME = "update_fail_time";
    public static final String COLUMN_UPDATE_VERSION = "update_version";
    public static final String COLUMN_VOLUME_CONTROL = "volume_control";
    public static final String COLUMN_PANEL_TIPS = "panel_tips";
    public static final String COLUMN_NODE_TYPE = "node_type";
    public static final String COLUMN_RECOMMEND_IDS = "recommend_ids";
    public static final String COLUMN_IS_MIX = "is_mix";
    public static final String COLUMN_IS_TOUCHABLE = "is_touchable";
    public static final String COLUMN_IS_FILTERABLE = "is_filterable";
    public static final String COLUMN_IS_VOICE_CHANGE = "is_voice_change";

    /**
     * Column names for three int flags that carry no JSONField annotation.
     */
    public static final String COLUMN_FIELD_IS_USER_FRONT_CAMERA = "field_is_user_front_camera";
    public static final String COLUMN_FIELD_FACE_MODE_ICON = "field_face_mode_icon";
    public static final String COLUMN_FIELD_IS_GAME = "field_is_game";


    /**
     * Numeric codes that no code in this class compares against; only the values themselves are
     * fixed here.
     */
    public static final int DOWNLOAD_STATUS_0 = 0;
    public static final int DOWNLOAD_STATUS_1 = 1;
    public static final int DOWNLOAD_STATUS_2 = 2;
    public static final int DOWNLOAD_STATUS_3 = 3;
    public static final int DOWNLOAD_STATUS_4 = 4;
    public static final int DOWNLOAD_STATUS_5 = 5;

    public static final int USE_STATUS_1 = 1;

    public static final int NEW_STATUS_1 = 1;

    public static final int NEW_STATUS_2 = 2;
    public static final int NEW_STATUS_3 = 3;

    public static final int TOUCHABLE_0 = 0;
    public static final int TOUCHABLE_1 = 1;
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_14 = 14;
    public static final int TYPE_15 = 15;
    public static final int TYPE_18 = 18;
    public static final int CODE_2 = 2;


    /**
     * Bit positions 0 through 38 are each used exactly once. Declaration order does not follow bit
     * order (IS_FILTERABLE is bit 35 but is declared before bits 33 and 34), so a new column needs
     * a bit above 38 to avoid overlapping an existing one.
     */
    public static final int MASK_ID = 1;
    public static final int MASK_TYPE = 1 << 1;
    public static final int MASK_VERSION = 1 << 2;
    public static final int MASK_ZIP_URL = 1 << 3;
    public static final int MASK_DOWNLOADED = 1 << 4;
    public static final int MASK_DISPLAY_NAME = 1 << 5;
    public static final int MASK_USE_STATUS = 1 << 6;
    public static final int MASK_ICON = 1 << 7;
    public static final int MASK_CLICK_ICON = 1 << 8;
    public static final int MASK_ONLINE_TIME = 1 << 9;
    public static final int MASK_AUTO_DOWN = 1 << 10;
    public static final int MASK_SHARE_TEXT = 1 << 11;
    public static final int MASK_META = 1 << 12;
    public static final int MASK_MD5 = 1 << 13;
    public static final int MASK_NAME = 1 << 14;
    public static final int MASK_UNZIP_URL = 1 << 15;
    public static final int MASK_IS_NEW = 1 << 16;
    public static final int MASK_USE_TIME = 1 << 17;
    public static final int MASK_GROUP_LIST = 1 << 18;
    public static final int MASK_CYCLIC_COUNT = 1 << 19;
    public static final int MASK_EFFECT_TYPE = 1 << 20;
    public static final int MASK_DOWNLOAD_TIME = 1 << 21;
    public static final int MASK_TAG_TYPE = 1 << 22;
    public static final int MASK_TAG_EXTRA = 1 << 23;
    public static final int MASK_TAG_LINK = 1 << 24;
    public static final int MASK_AUTO_UPDATE = 1 << 25;
    public static final int MASK_UPDATE_FAIL_TIME = 1 << 26;
    public static final int MASK_UPDATE_VERSION = 1 << 27;
    public static final int MASK_VOLUME_CONTROL = 1 << 28;
    public static final int MASK_PANEL_TIPS = 1 << 29;
    public static final int MASK_NODE_TYPE = 1 << 30;
    /**
     * From bit 31 upward the masks must be long values built with a 1L shift. An int 1 << 31 is
     * negative, and 1 << 32 wraps back to 1, which would collide with MASK_ID.
     */
    public static final long MASK_RECOMMEND_IDS = 1L << 31;
    public static final long MASK_IS_MIX = 1L << 32;
    public static final long MASK_IS_FILTERABLE = 1L << 35;
    public static final long MASK_IS_TOUCHABLE = 1L << 33;
    public static final long MASK_IS_VOICE_CHANGE = 1L << 34;

    public static final long MASK_IS_USER_FRONT_CAMERA = 1L << 38;
    public static final long MASK_FACE_MODE_ICON = 1L << 36;
    public static final long MASK_IS_GAME = 1L << 37;

    public static final long MASK_ALL = 0xf_ffff_ffffL;
    public static final long MASK_INVALID = -413L;
    /**
     * The value resetBitMask writes, after which toContentValues() has nothing to put.
     */
    public static final long MASK_NONE = 0x00L;



    /**
     * Starts as an empty list. loadFromCursor replaces it with whatever fastjson parses from
     * group_list, and the copy operations share the source's list instance rather than copying it.
     */
    private List<Long> groupList = new ArrayList<>();
    private int downloadStatus = 0;
    private int useStatus;
    private int isNew;
    private String unzipUrl;
    private long useTime;
    private int effectType;
    private long downloadTime;
    private int cyclicCount;
    private int updateFailTime;
    private int isAutoUpdate;
    private long updateVersion;
    private int volumeControl;
    private int isMix;
    /**
     * Defaults to -1 rather than 0. loadFromCursor overwrites it only when the is_filterable
     * column is not NULL, so a NULL column leaves the value the object already held, which is -1
     * on a fresh object.
     */
    private int isFilterable = -1;
    private String panelTips;
    private int isTouchable;
    private int isVoiceChange;
    private int userFrontFacingCamera;
    private int faceModeIcon;
    private int isGame;

    /**
     * Has no mask bit and no column, and the copy constructor and copyFrom do not carry it over,
     * so it exists only on this instance.
     */
    public boolean isSelected = false;

    /**
     * Leaves every field at its declared default and bitMask at zero.
     */
    public FilterEffect() {
    }

    /**
     * Copies every stored field and detailType from effectInfo, mostly through its getters. The
     * new object's bitMask stays zero, so its toContentValues() writes nothing until a setter
     * runs. groupList and recommendIds end up as the same list instances as the source's, so a
     * change to either list's contents is seen by both objects.
     */
    public FilterEffect(FilterEffect effectInfo) {
        effectId = effectInfo.getEffectId();
        groupList = effectInfo.getGroupList();
        name = effectInfo.getName();
        version = effectInfo.getVersion();
        downloadStatus = effectInfo.getDownloadStatus();
        unzipUrl = effectInfo.getUnzipUrl();
        zipUrl = effectInfo.getZipUrl();
        icon = effectInfo.getIcon();
        useTime = effectInfo.getUseTime();
        clickIcon = effectInfo.getClickIcon();
        autoDownload = effectInfo.isAutoDownload();
        shareText = effectInfo.getShareText();
        onlineTime = effectInfo.getOnlineTime();
        meta = effectInfo.getMeta();
        displayName = effectInfo.getDisplayName();
        type = effectInfo.getType();
        md5 = effectInfo.getMd5();
        isNew = effectInfo.isNew();
        useStatus = effectInfo.getUseStatus();
        effectType = effectInfo.getEffectType();
        downloadTime = effectInfo.getDownloadTime();
        tagType = effectInfo.tagType;
        tagExtra = effectInfo.tagExtra;
        tagLink = effectInfo.tagLink;
        cyclicCount = effectInfo.getCyclicCount();
        updateFailTime = effectInfo.getUpdateFailTime();
        isAutoUpdate = effectInfo.isAutoUpdate();
        updateVersion = effectInfo.getUpdateVersion();
        volumeControl = effectInfo.getVolumeControl();
        isMix = effectInfo.getIsMix();
        panelTips = effectInfo.getPanelTips();
        nodeType = effectInfo.getNodeType();
        recommendIds = effectInfo.getRecommendIds();
        isTouchable = effectInfo.isTouchable();
        isFilterable = effectInfo.isFilterable();
        isVoiceChange = effectInfo.isVoiceChange();
        userFrontFacingCamera = effectInfo.isUserFrontFacingCamera();
        faceModeIcon = effectInfo.getFaceModeIcon();
        isGame = effectInfo.isGame();
        // Copied as the raw field. If the source's lazy parse has not run yet, -1 is passed on and
        // the copy parses meta itself on its first getDetailType call.
        detailType = effectInfo.detailType;
    }

    /**
     * Makes the same assignments as the copy constructor, but into an existing object. The current
     * bitMask is kept, so bits set earlier by setters still select their columns even though those
     * values were just overwritten. isSelected keeps its own value.
     */
    public void copyFrom(FilterEffect effectInfo) {
        effectId = effectInfo.getEffectId();
        groupList = effectInfo.getGroupList();
        name = effectInfo.getName();
        version = effectInfo.getVersion();
        downloadStatus = effectInfo.getDownloadStatus();
        unzipUrl = effectInfo.getUnzipUrl();
        zipUrl = effectInfo.getZipUrl();
        icon = effectInfo.getIcon();
        useTime = effectInfo.getUseTime();
        clickIcon = effectInfo.getClickIcon();
        autoDownload = effectInfo.isAutoDownload();
        shareText = effectInfo.getShareText();
        onlineTime = effectInfo.getOnlineTime();
        meta = effectInfo.getMeta();
        displayName = effectInfo.getDisplayName();
        type = effectInfo.getType();
        md5 = effectInfo.getMd5();
        isNew = effectInfo.isNew();
        useStatus = effectInfo.getUseStatus();
        effectType = effectInfo.getEffectType();
        downloadTime = effectInfo.getDownloadTime();
        tagType = effectInfo.getTagType();
        tagExtra = effectInfo.getTagExtra();
        tagLink = effectInfo.getTagLink();
        cyclicCount = effectInfo.getCyclicCount();
        updateFailTime = effectInfo.getUpdateFailTime();
        isAutoUpdate = effectInfo.isAutoUpdate();
        updateVersion = effectInfo.getUpdateVersion();
        volumeControl = effectInfo.getVolumeControl();
        isMix = effectInfo.getIsMix();
        panelTips = effectInfo.getPanelTips();
        nodeType = effectInfo.getNodeType();
        recommendIds = effectInfo.getRecommendIds();
        isTouchable = effectInfo.isTouchable();
        isFilterable = effectInfo.isFilterable();
        isVoiceChange = effectInfo.isVoiceChange();
        userFrontFacingCamera = effectInfo.isUserFrontFacingCamera();
        faceModeIcon = effectInfo.getFaceModeIcon();
        isGame = effectInfo.isGame();
        detailType = effectInfo.detailType;
    }

    /**
     * Fills the stored fields from the row the cursor is currently positioned on. The assignments
     * bypass the setters, so bitMask is unchanged, and a freshly loaded object writes nothing
     * through toContentValues() until a setter runs. Any exception from a lookup or a JSON parse
     * stops the load partway, with the earlier fields already overwritten, and is rethrown as
     * ConvertException carrying only the cause's message.
     */
    public void loadFromCursor(Cursor cursor) throws ConvertException {
        try {
            // Columns are found by name on every read, so the query's column order does not
            // matter. A name missing from the result gives index -1 from getColumnIndex.
            effectId = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
            version = cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION));
            name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            downloadStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOADED));
            clickIcon = cursor.getString(cursor.getColumnIndex(COLUMN_CLICK_ICON));
            icon = cursor.getString(cursor.getColumnIndex(COLUMN_ICON));
            // effectId and onlineTime are boxed Long fields filled from primitive reads, so after
            // a completed load neither is null.
            onlineTime = cursor.getLong(cursor.getColumnIndex(COLUMN_ONLINE_TIME));
            zipUrl = cursor.getString(cursor.getColumnIndex(COLUMN_ZIP_URL));
            // Only a stored 1 gives true; 0, 2 or any other value gives false. toContentValues
            // writes this column back as a Boolean rather than an int.
            autoDownload = cursor.getInt(cursor.getColumnIndex(COLUMN_AUTO_DOWN)) == 1;
            type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
            meta = cursor.getString(cursor.getColumnIndex(COLUMN_META));
            displayName = cursor.getString(cursor.getColumnIndex(COLUMN_DISPLAY_NAME));
            shareText = cursor.getString(cursor.getColumnIndex(COLUMN_SHARE_TEXT));
            useStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_USE_STATUS));
            unzipUrl = cursor.getString(cursor.getColumnIndex(COLUMN_UNZIP_URL));
            useTime = cursor.getLong(cursor.getColumnIndex(COLUMN_USE_TIME));
            isNew = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_NEW));
            md5 = cursor.getString(cursor.getColumnIndex(COLUMN_MD5));
            // Expects the JSON array text that toContentValues writes with JSON.toJSONString. Text
            // that fastjson cannot parse as an array of Long throws, and the catch below turns
            // that into ConvertException.
            groupList = JSON.parseArray(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_LIST)), Long.class);
            downloadTime = cursor.getLong(cursor.getColumnIndex(COLUMN_DOWNLOAD_TIME));
            effectType = cursor.getInt(cursor.getColumnIndex(COLUMN_EFFECT_TYPE));
            tagType = cursor.getInt(cursor.getColumnIndex(COLUMN_TAG_TYPE));
            tagExtra = cursor.getString(cursor.getColumnIndex(COLUMN_TAG_EXTRA));
            tagLink = cursor.getString(cursor.getColumnIndex(COLUMN_TAG_LINK));
            cyclicCount = cursor.getInt(cursor.getColumnIndex(COLUMN_CYCLIC_COUNT));
            isAutoUpdate = cursor.getInt(cursor.getColumnIndex(COLUMN_AUTO_UPDATE));
            updateFailTime = cursor.getInt(cursor.getColumnIndex(COLUMN_UPDATE_FAIL_TIME));
            updateVersion = cursor.getInt(cursor.getColumnIndex(COLUMN_UPDATE_VERSION));
            volumeControl = cursor.getInt(cursor.getColumnIndex(COLUMN_VOLUME_CONTROL));
            isMix = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_MIX));
            isTouchable = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_TOUCHABLE));
            // The NULL check comes first so that a missing value keeps isFilterable at its prior
            // value instead of whatever getInt returns for NULL.
            if (!cursor.isNull(cursor.getColumnIndex(COLUMN_IS_FILTERABLE))) {
                isFilterable = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FILTERABLE));
            }
            isVoiceChange = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_VOICE_CHANGE));
            panelTips = cursor.getString(cursor.getColumnIndex(COLUMN_PANEL_TIPS));
            nodeType = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_TYPE));

            // These three flags are read from their field_-prefixed columns.
            userFrontFacingCamera = cursor.getInt(cursor.getColumnIndex(COLUMN_FIELD_IS_USER_FRONT_CAMERA));
            faceModeIcon = cursor.getInt(cursor.getColumnIndex(COLUMN_FIELD_FACE_MODE_ICON));
            isGame = cursor.getInt(cursor.getColumnIndex(COLUMN_FIELD_IS_GAME));

            // Parsed last, from the same JSON array format that toContentValues writes for
            // recommend_ids.
            recommendIds = JSON.parseArray(cursor.getString(cursor.getColumnIndex(COLUMN_RECOMMEND_IDS)), Long.class);
        } catch (Exception e) {
            throw new ConvertException("CursorConvertException on EffectInfo, " + e.getMessage());
        }
    }

    /**
     * Writes only the columns marked since the last resetBitMask or setBitMask. Example: on a new
     * object, setName followed by setVersion leaves bitMask = (1 << 14) | (1 << 2) = 16388, so the
     * result holds only name and version.
     */
    public ContentValues toContentValues() {
        return toContentValues(bitMask);
    }

    // Only the columns whose bits are set in the mask are written.
    public ContentValues toContentValues(long mask) {
        ContentValues contentValues = new ContentValues();
        // Each test has the form 0 < (mask & bit). This works because no mask uses bit 63, so
        // every nonzero AND result is positive. Any bit of the argument with no MASK_ constant is
        // ignored.
        if (0 < (mask & MASK_ID)) {
            contentValues.put(COLUMN_ID, getEffectId());
        }
        if (0 < (mask & MASK_VERSION)) {
            contentValues.put(COLUMN_VERSION, getVersion());
        }
        if (0 < (mask & MASK_ZIP_URL)) {
            contentValues.put(COLUMN_ZIP_URL, getZipUrl());
        }
        if (0 < (mask & MASK_DOWNLOADED)) {
            contentValues.put(COLUMN_DOWNLOADED, getDownloadStatus());
        }
        if (0 < (mask & MASK_USE_STATUS)) {
            contentValues.put(COLUMN_USE_STATUS, getUseStatus());
        }
        if (0 < (mask & MASK_TYPE)) {
            contentValues.put(COLUMN_TYPE, getType());
        }
        if (0 < (mask & MASK_AUTO_DOWN)) {
            // Stored as a Boolean, unlike the int flags. loadFromCursor reads it back as an int
            // and treats only 1 as true.
            contentValues.put(COLUMN_AUTO_DOWN, isAutoDownload());
        }
        if (0 < (mask & MASK_ICON)) {
            contentValues.put(COLUMN_ICON, getIcon());
        }
        if (0 < (mask & MASK_CLICK_ICON)) {
            contentValues.put(COLUMN_CLICK_ICON, getClickIcon());
        }
        if (0 < (mask & MASK_DISPLAY_NAME)) {
            contentValues.put(COLUMN_DISPLAY_NAME, getDisplayName());
        }
        if (0 < (mask & MASK_MD5)) {
            contentValues.put(COLUMN_MD5, getMd5());
        }
        if (0 < (mask & MASK_META)) {
            contentValues.put(COLUMN_META, getMeta());
        }
        if (0 < (mask & MASK_ONLINE_TIME)) {
            contentValues.put(COLUMN_ONLINE_TIME, getOnlineTime());
        }
        if (0 < (mask & MASK_SHARE_TEXT)) {
            contentValues.put(COLUMN_SHARE_TEXT, getShareText());
        }
        if (0 < (mask & MASK_NAME)) {
            contentValues.put(COLUMN_NAME, getName());
        }
        if (0 < (mask & MASK_UNZIP_URL)) {
            contentValues.put(COLUMN_UNZIP_URL, getUnzipUrl());
        }
        if (0 < (mask & MASK_DOWNLOAD_TIME)) {
            contentValues.put(COLUMN_DOWNLOAD_TIME, getDownloadTime());
        }
        if (0 < (mask & MASK_EFFECT_TYPE)) {
            contentValues.put(COLUMN_EFFECT_TYPE, getEffectType());
        }
        if (0 < (mask & MASK_USE_TIME)) {
            contentValues.put(COLUMN_USE_TIME, getUseTime());
        }
        if (0 < (mask & MASK_TAG_TYPE)) {
            contentValues.put(COLUMN_TAG_TYPE, getTagType());
        }
        if (0 < (mask & MASK_TAG_EXTRA)) {
            contentValues.put(COLUMN_TAG_EXTRA, getTagExtra());
        }
        if (0 < (mask & MASK_IS_NEW)) {
            contentValues.put(COLUMN_IS_NEW, isNew());
        }
        if (0 < (mask & MASK_GROUP_LIST)) {
            // The list is stored as JSON array text, for example [3,7] for ids 3 and 7, and
            // loadFromCursor parses it back with JSON.parseArray.
            contentValues.put(COLUMN_GROUP_LIST, JSON.toJSONString(getGroupList()));
        }
        if (0 < (mask & MASK_TAG_LINK)) {
            contentValues.put(COLUMN_TAG_LINK, getTagLink());
        }
        if (0 < (mask & MASK_CYCLIC_COUNT)) {
            contentValues.put(COLUMN_CYCLIC_COUNT, getCyclicCount());
        }
        if (0 < (mask & MASK_UPDATE_FAIL_TIME)) {
            contentValues.put(COLUMN_UPDATE_FAIL_TIME, getUpdateFailTime());
        }
        if (0 < (mask & MASK_AUTO_UPDATE)) {
            contentValues.put(COLUMN_AUTO_UPDATE, isAutoUpdate());
        }

        if (0 < (mask & MASK_UPDATE_VERSION)) {
            contentValues.put(COLUMN_UPDATE_VERSION, getUpdateVersion());
        }

        if (0 < (mask & MASK_VOLUME_CONTROL)) {
            contentValues.put(COLUMN_VOLUME_CONTROL, getVolumeControl());
        }

        if (0 < (mask & MASK_IS_MIX)) {
            contentValues.put(COLUMN_IS_MIX, getIsMix());
        }
        if (0 < (mask & MASK_IS_FILTERABLE)) {
            // Writes the current value even when it is still the -1 default, so marking this
            // column on an object that was never given a value stores -1.
            contentValues.put(COLUMN_IS_FILTERABLE, isFilterable());
        }
        if (0 < (mask & MASK_IS_TOUCHABLE)) {
            contentValues.put(COLUMN_IS_TOUCHABLE, isTouchable());
        }
        if (0 < (mask & MASK_IS_VOICE_CHANGE)) {
            contentValues.put(COLUMN_IS_VOICE_CHANGE, isVoiceChange());
        }
        if (0 < (mask & MASK_IS_USER_FRONT_CAMERA)) {
            contentValues.put(COLUMN_FIELD_IS_USER_FRONT_CAMERA, isUserFrontFacingCamera());
        }
        if (0 < (mask & MASK_FACE_MODE_ICON)) {
            contentValues.put(COLUMN_FIELD_FACE_MODE_ICON, getFaceModeIcon());
        }
        if (0 < (mask & MASK_IS_GAME)) {
            contentValues.put(COLUMN_FIELD_IS_GAME, isGame());
        }

        if (0 < (mask & MASK_PANEL_TIPS)) {
            contentValues.put(COLUMN_PANEL_TIPS, getPanelTips());
        }
        if (0 < (mask & MASK_NODE_TYPE)) {
            contentValues.put(COLUMN_NODE_TYPE, getNodeType());
        }
        if (0 < (mask & MASK_RECOMMEND_IDS)) {
            // Serialised as JSON array text, like group_list, and parsed back the same way in
            // loadFromCursor.
            contentValues.put(COLUMN_RECOMMEND_IDS, JSON.toJSONString(getRecommendIds()));
        }
        // The mask is read but not cleared, so calling toContentValues() twice in a row yields the
        // same set of columns.
        return contentValues;
    }

    public long getEffectId() {
        return effectId;
    }

    /**
     * Like every setter below, this records the column in bitMask before storing the value, so the
     * next toContentValues() includes the column even if the value did not change.
     */
    public void setEffectId(Long effectId) {
        this.bitMask |= MASK_ID;
        this.effectId = effectId;
    }

    /**
     * Returns the live list, not a copy. Adding to it changes this object without setting
     * MASK_GROUP_LIST, so the change is written only after setGroupList marks the column.
     */
    public List<Long> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<Long> groupList) {
        this.bitMask |= MASK_GROUP_LIST;
        this.groupList = groupList;
    }

    public String getName() {
        return name;
    }

    /**
     * Starts at -1, which getDetailType treats as not yet resolved. There is no column or mask bit
     * for it, so it is never persisted and comes only from meta, setDetailType or a copy
     * operation.
     */
    private int detailType = -1;

    /**
     * Does not touch bitMask, since detailType has no column. Passing -1 makes the next
     * getDetailType call parse meta again.
     */
    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    // Lazily read "detail_type" from the meta JSON; -1 means not yet resolved.
    public int getDetailType() {
        // Parses only while the value is still -1 and meta is non-empty, so later calls return the
        // cached result. optInt gives 0 when the key is absent, so a meta such as {"a":1} sets
        // detailType to 0 and it is not parsed again. A stored "detail_type" of -1 is re-parsed on
        // every call.
        if (detailType == -1 && !StringUtils.isEmpty(getMeta())) {
            try {
                JSONObject jsonObject = new JSONObject(getMeta());
                detailType = jsonObject.optInt("detail_type");
            } catch (Exception e) {
                // A meta string that is not a JSON object leaves detailType at -1, so both the
                // parse and this stack trace repeat on every call.
                e.printStackTrace();
            }
        }
        return detailType;
    }

    public void setName(String name) {
        this.bitMask |= MASK_NAME;
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.bitMask |= MASK_VERSION;
        this.version = version;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.bitMask |= MASK_ZIP_URL;
        this.zipUrl = zipUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.bitMask |= MASK_ICON;
        this.icon = icon;
    }

    public String getClickIcon() {
        return clickIcon;
    }

    public void setClickIcon(String clickIcon) {
        this.bitMask |= MASK_CLICK_ICON;
        this.clickIcon = clickIcon;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.bitMask |= MASK_AUTO_DOWN;
        this.autoDownload = autoDownload;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.bitMask |= MASK_SHARE_TEXT;
        this.shareText = shareText;
    }

    public Long getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(Long onlineTime) {
        this.bitMask |= MASK_ONLINE_TIME;
        this.onlineTime = onlineTime;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.bitMask |= MASK_META;
        this.meta = meta;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.bitMask |= MASK_DISPLAY_NAME;
        this.displayName = displayName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.bitMask |= MASK_TYPE;
        this.type = type;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.bitMask |= MASK_MD5;
        this.md5 = md5;
    }

    public String getTagExtra() {
        return tagExtra;
    }

    public void setTagExtra(String tagExtra) {
        this.bitMask |= MASK_TAG_EXTRA;
        this.tagExtra = tagExtra;
    }

    public String getTagLink() {
        return tagLink;
    }

    public void setTagLink(String tagLink) {
        this.bitMask |= MASK_TAG_LINK;
        this.tagLink = tagLink;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.bitMask |= MASK_TAG_TYPE;
        this.tagType = tagType;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.bitMask |= MASK_DOWNLOADED;
        this.downloadStatus = downloadStatus;
    }

    public int getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(int useStatus) {
        this.bitMask |= MASK_USE_STATUS;
        this.useStatus = useStatus;
    }

    public String getUnzipUrl() {
        return unzipUrl;
    }

    public void setUnzipUrl(String unzipUrl) {
        this.bitMask |= MASK_UNZIP_URL;
        this.unzipUrl = unzipUrl;
    }

    /**
     * Returns the stored int flag itself, not a boolean. The same holds for isAutoUpdate,
     * isTouchable, isFilterable, isVoiceChange, isUserFrontFacingCamera and isGame.
     */
    public int isNew() {
        return isNew;
    }

    public void setNew(int isNew) {
        this.bitMask |= MASK_IS_NEW;
        this.isNew = isNew;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.bitMask |= MASK_USE_TIME;
        this.useTime = useTime;
    }

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.bitMask |= MASK_EFFECT_TYPE;
        this.effectType = effectType;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.bitMask |= MASK_DOWNLOAD_TIME;
        this.downloadTime = downloadTime;
    }

    /**
     * A value saved from here can later be passed to toContentValues(long) or restored with
     * setBitMask.
     */
    public long getBitMask() {
        return bitMask;
    }

    /**
     * Replaces the whole mask rather than OR-ing into it, so bits set by earlier setters are
     * dropped unless the new value includes them.
     */
    public void setBitMask(long bitMask) {
        this.bitMask = bitMask;
    }

    public int getCyclicCount() {
        return cyclicCount;
    }

    public void setCyclicCount(int cyclicCount) {
        this.bitMask |= MASK_CYCLIC_COUNT;
        this.cyclicCount = cyclicCount;
    }

    public int getUpdateFailTime() {
        return updateFailTime;
    }

    public void setUpdateFailTime(int updateFailTime) {
        this.bitMask |= MASK_UPDATE_FAIL_TIME;
        this.updateFailTime = updateFailTime;
    }

    public int isAutoUpdate() {
        return isAutoUpdate;
    }

    public void setAutoUpdate(int autoUpdate) {
        this.bitMask |= MASK_AUTO_UPDATE;
        isAutoUpdate = autoUpdate;
    }

    public long getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(long updateVersion) {
        this.bitMask |= MASK_UPDATE_VERSION;
        this.updateVersion = updateVersion;

    }

    public int getVolumeControl() {
        return volumeControl;
    }

    public void setVolumeControl(int volumeControl) {
        this.bitMask |= MASK_VOLUME_CONTROL;
        this.volumeControl = volumeControl;
    }

    public int getIsMix() {
        return isMix;
    }

    public int isTouchable() {
        return isTouchable;
    }

    /**
     * Can return -1, the default that stays in place when no value has been loaded or set.
     */
    public int isFilterable() {
        return isFilterable;
    }

    public void setMix(int mix) {
        this.bitMask |= MASK_IS_MIX;
        isMix = mix;
    }

    public void setTouchable(int touchable) {
        this.bitMask |= MASK_IS_TOUCHABLE;
        isTouchable = touchable;
    }

    /**
     * Marks is_filterable for writing for any value, -1 included.
     */
    public void setFilterable(int filterable) {
        this.bitMask |= MASK_IS_FILTERABLE;
        isFilterable = filterable;
    }

    public String getPanelTips() {
        return panelTips;
    }

    public void setPanelTips(String panelTips) {
        this.bitMask |= MASK_PANEL_TIPS;
        this.panelTips = panelTips;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.bitMask |= MASK_NODE_TYPE;
        this.nodeType = nodeType;
    }

    public List<Long> getRecommendIds() {
        return recommendIds;
    }

    /**
     * Stores the caller's list instance itself. Later changes to that list are seen here but do
     * not set the mask again.
     */
    public void setRecommendIds(List<Long> recommendIds) {
        this.bitMask |= MASK_RECOMMEND_IDS;
        this.recommendIds = recommendIds;
    }

    public int isVoiceChange() {
        return isVoiceChange;
    }

    public void setVoiceChange(int voiceChange) {
        this.bitMask |= MASK_IS_VOICE_CHANGE;
        isVoiceChange = voiceChange;
    }

    public int isUserFrontFacingCamera() {
        return userFrontFacingCamera;
    }

    public void setUserFrontFacingCamera(int userFrontFacingCamera) {
        this.bitMask |= MASK_IS_USER_FRONT_CAMERA;
        this.userFrontFacingCamera = userFrontFacingCamera;
    }

    public int getFaceModeIcon() {
        return faceModeIcon;
    }

    public void setFaceModeIcon(int faceModeIcon) {
        this.bitMask |= MASK_FACE_MODE_ICON;
        this.faceModeIcon = faceModeIcon;
    }

    public int isGame() {
        return isGame;
    }

    public void setIsGame(int isGame) {
        this.bitMask |= MASK_IS_GAME;
        this.isGame = isGame;
    }

    /**
     * Clears every bit, so toContentValues() returns an empty ContentValues until another setter
     * runs. The field values themselves are not changed.
     */
    public void resetBitMask() {
        this.bitMask = MASK_NONE;
    }

    @Override
    public String toString() {
        // Labels zipUrl, icon, clickIcon, autoDownload and onlineTime as zipRelUrl, iconUrl,
        // selIconUrl, autoLoad and onlineTs, and reports bitMask as mBitMask. detailType and
        // isSelected are left out.
        return "EffectInfo{"
            + "effectId=" + effectId
            + ", displayName='" + displayName + '\''
            + ", name='" + name + '\''
            + ", version=" + version
            + ", type=" + type
            + ", zipRelUrl='" + zipUrl + '\''
            + ", iconUrl='" + icon + '\''
            + ", selIconUrl='" + clickIcon + '\''
            + ", autoLoad=" + autoDownload
            + ", shareText='" + shareText + '\''
            + ", onlineTs=" + onlineTime
            + ", meta='" + meta + '\''
            + ", md5='" + md5 + '\''
            + ", tagType=" + tagType
            + ", tagExtra='" + tagExtra + '\''
            + ", tagLink='" + tagLink + '\''
            + ", nodeType=" + nodeType
            + ", recommendIds=" + recommendIds
            + ", mBitMask=" + bitMask
            + ", groupList=" + groupList
            + ", downloadStatus=" + downloadStatus
            + ", useStatus=" + useStatus
            + ", isNew=" + isNew
            + ", unzipUrl='" + unzipUrl + '\''
            + ", useTime=" + useTime
            + ", effectType=" + effectType
            + ", downloadTime=" + downloadTime
            + ", cyclicCount=" + cyclicCount
            + ", updateFailTime=" + updateFailTime
            + ", isAutoUpdate=" + isAutoUpdate
            + ", updateVersion=" + updateVersion
            + ", volumeControl=" + volumeControl
            + ", panelTips='" + panelTips + '\''
            + ", isMix=" + isMix
            + ", isTouchable=" + isTouchable
            + ", isFilterable=" + isFilterable
            + ", isVoiceChange=" + isVoiceChange
            + ", userFrontFacingCamera=" + userFrontFacingCamera
            + ", faceModeIcon=" + faceModeIcon
            + ", isGame=" + isGame
            + "}";

    }
}
