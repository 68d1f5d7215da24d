/*
 * Holds one filter group and converts it between three forms: JSON objects whose keys come from
 * the JSONField annotations, a database Cursor row, and ContentValues for writing. loadFromCursor
 * and toContentValues use the same COLUMN_ constants for the same eleven columns, so a row written
 * by one can be read back by the other. The list of effect ids is stored in the database as JSON
 * array text. The children and extra fields are never read from or written to the database, and
 * the copy constructor does not carry them over.
 */
package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.lemon.faceu.sdk.exception.ConvertException;

import java.util.List;

public class FilterGroupInfo {

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SECONDARY = 1;

    /**
     * These names are shared by loadFromCursor and toContentValues, so changing one changes the
     * column both of them read and write.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_ICON_URL = "icon_url";
    public static final String COLUMN_CLICK_ICON = "click_icon";
    public static final String COLUMN_DEFAULT_CHECKED_ID = "default_checked_id";
    public static final String COLUMN_FILTER_TYPE = "filter_type";
    public static final String COLUMN_FILTER_LEVEL = "filter_level";
    public static final String COLUMN_ICON_SIZE = "icon_size";
    public static final String COLUMN_GROUP_ITEMS = "group_items";
    public static final String COLUMN_GROUP_INSERT_ORDER = "group_insert_order";

    @JSONField(name = "id")
    public long id;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "icon")
    public String icon;      //normal icon
    @JSONField(name = "icon_selected")
    public String iconSelected; // selected icon
    @JSONField(name = "checked_id")
    public Long checkedId;    // default selected effect
    @JSONField(name = "filter_type")
    public Integer filterType;
    @JSONField(name = "filter_level")
    public Integer filterLevel;
    @JSONField(name = "display_name")
    public String displayName;
    @JSONField(name = "icon_size")
    public Integer iconSize;
    /**
     * The JSON key "seconds" fills this list; in the database it lives in the group_items column
     * as array text.
     */
    @JSONField(name = "seconds")
    public List<Long> items = null;    // effect ids

    /**
     * Filled only through setChildren; the cursor, ContentValues and copy paths all leave it
     * untouched.
     */
    public List<FilterEffect> children = null;

    /**
     * Stored in the group_insert_order column, but not copied by the copy constructor, so a copy
     * starts at 0.
     */
    public int insertOrder; // 插入顺序

    public String extra;

    public FilterGroupInfo() {
    }

    /**
     * Makes a shallow copy: the items list is shared by reference with the source, and
     * insertOrder, children and extra keep their defaults.
     */
    public FilterGroupInfo(FilterGroupInfo groupInfo) {
        this.id = groupInfo.getId();
        this.name = groupInfo.getName();
        this.icon = groupInfo.getIcon();
        this.iconSelected = groupInfo.getIconSelected();
        this.checkedId = groupInfo.getCheckedId();
        this.filterType = groupInfo.getFilterType();
        this.filterLevel = groupInfo.getFilterLevel();
        this.displayName = groupInfo.getDisplayName();
        this.iconSize = groupInfo.getIconSize();
        this.items = groupInfo.getItems();
    }

    /**
     * The cursor must already be positioned on a row. Any failure, such as a column name missing
     * from the query, is rethrown as ConvertException carrying the original message, so callers
     * handle only that one exception type.
     */
    public void loadFromCursor(Cursor cursor) throws ConvertException {
        try {
            setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            setCheckedId(cursor.getLong(cursor.getColumnIndex(COLUMN_DEFAULT_CHECKED_ID)));
            setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            setIcon(cursor.getString(cursor.getColumnIndex(COLUMN_ICON_URL)));
            setIconSelected(cursor.getString(cursor.getColumnIndex(COLUMN_CLICK_ICON)));
            setFilterType(cursor.getInt(cursor.getColumnIndex(COLUMN_FILTER_TYPE)));
            setFilterLevel(cursor.getInt(cursor.getColumnIndex(COLUMN_FILTER_LEVEL)));
            setDisplayName(cursor.getString(cursor.getColumnIndex(COLUMN_DISPLAY_NAME)));
            setIconSize(cursor.getInt(cursor.getColumnIndex(COLUMN_ICON_SIZE)));
            // Parses the stored array text back into Long ids, so "[12,34]" becomes a list holding
            // 12 and 34.
            setItems(JSON.parseArray(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_ITEMS)), Long.class));
            setInsertOrder(cursor.getInt(cursor.getColumnIndex(COLUMN_GROUP_INSERT_ORDER)));
        } catch (Exception e) {
            throw new ConvertException("CursorConvertException on EffectInfo, " + e.getMessage());
        }
    }


    /**
     * Nullable Integer and Long fields are put as they are, so a null checkedId or filterType is
     * written as a null column value.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_ID, getId());
        cv.put(COLUMN_NAME, getName());
        cv.put(COLUMN_ICON_URL, getIcon());
        cv.put(COLUMN_CLICK_ICON, getIconSelected());
        cv.put(COLUMN_DEFAULT_CHECKED_ID, getCheckedId());
        cv.put(COLUMN_FILTER_TYPE, getFilterType());
        cv.put(COLUMN_FILTER_LEVEL, getFilterLevel());
        cv.put(COLUMN_DISPLAY_NAME, getDisplayName());
        cv.put(COLUMN_ICON_SIZE, getIconSize());
        // Serializes the id list as array text, so a list holding 12 and 34 is written as
        // "[12,34]".
        cv.put(COLUMN_GROUP_ITEMS, JSON.toJSONString(getItems()));
        cv.put(COLUMN_GROUP_INSERT_ORDER, getInsertOrder());

        return cv;
    }

    /**
     * Boxes the primitive id, so this never returns null.
     */
    public Long getId() {
        return id;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconSelected() {
        return iconSelected;
    }

    public void setIconSelected(String iconSelected) {
        this.iconSelected = iconSelected;
    }

    /**
     * May be null when the group came from JSON without a "checked_id" key.
     */
    public Long getCheckedId() {
        return checkedId;
    }

    public void setCheckedId(Long checkedId) {
        this.checkedId = checkedId;
    }

    public Integer getFilterType() {
        return filterType;
    }

    public void setFilterType(Integer filterType) {
        this.filterType = filterType;
    }

    public Integer getFilterLevel() {
        return filterLevel;
    }

    public void setFilterLevel(Integer filterLevel) {
        this.filterLevel = filterLevel;
    }

    public Integer getIconSize() {
        return iconSize;
    }

    public void setIconSize(Integer iconSize) {
        this.iconSize = iconSize;
    }

    public List<Long> getItems() {
        return items;
    }

    public void setItems(List<Long> items) {
        this.items = items;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<FilterEffect> getChildren() {
        return children;
    }

    public void setChildren(List<FilterEffect> children) {
        this.children = children;
    }

    public int getInsertOrder() {
        return insertOrder;
    }

    /**
     * Ordering value that only the database round trip preserves.
     */
    public void setInsertOrder(int insertOrder) {
        this.insertOrder = insertOrder;
    }

    /**
     * Kept only in memory: neither toContentValues nor loadFromCursor touches it.
     */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
