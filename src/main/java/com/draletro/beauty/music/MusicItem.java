/*
 * Plain holder for a music entry's id, name, type and prefix, with one getter and setter per field
 * and no validation.
 */
package com.draletro.beauty.music;

public class MusicItem {
    int id;
    String mName;
    int type;
    String prefix;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
