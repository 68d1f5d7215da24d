/*
 * Holds one filter entry with a name, a numeric type, an index, an optional version, a long id and
 * icon fields, each exposed through a getter. Type, index and id can be changed after
 * construction. Name and version cannot. createList gives callers an empty list to fill with
 * entries.
 */
package com.draletro.beauty.basic.filter;

import android.support.annotation.Px;

import java.util.ArrayList;
import java.util.List;

public class FilterItem {

    private String name;
    private @Px int type;
    private @Px int index;
    private @Px int version;
    private long id;
    /** Icon resources: the normal face, the face for display mode 0 (0 when none) and the selected face. */
    private int icon;
    private int alternateIcon;
    private int iconStyle;

    /**
     * Leaves version at its default of 0; use the five-argument constructor when a version is
     * known.
     */
    public FilterItem(int type, int index, long id, String name) {
        this.type = type;
        this.index = index;
        this.id = id;
        this.name = name;
    }

    public FilterItem(int type, int index, int version, long id, String name) {
        this.type = type;
        this.index = index;
        this.version = version;
        this.id = id;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public int getIndex() {
        return index;
    }

    public long getId() {
        return id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getAlternateIcon() {
        return alternateIcon;
    }

    public int getIconStyle() {
        return iconStyle;
    }

    /**
     * Returns a new, empty, modifiable list on each call, so separate callers never share one.
     */
    public static List<FilterItem> createList() {
        return new ArrayList<>();
    }
}
