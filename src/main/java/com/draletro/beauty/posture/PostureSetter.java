/*
 * Mutator contract for a posture entry, covering the enabled flag, type and version, and string
 * fields such as names, icon URLs, feature pack, detail URL and pack path.
 */
package com.draletro.beauty.posture;

public interface PostureSetter {
    void setEnabled(boolean enable);

    void setDisplayName(String displayName);

    void setType(int type);

    void setFeaturePack(String packFlag);

    void setIconUrl(String iconUrl);

    void setIconSelectedUrl(String iconSelectedUrl);

    void setRemarkText(String remarkText);

    void setDetailUrl(String detailUrl);

    void setPackPath(String packPath);

    void setName(String name);

    void setVersion(int version);
}
