/*
 * Holds the effect list response as fastjson maps it from JSON keys, and can cut it down to chosen
 * groups.
 */
package com.lemon.faceu.common.storage;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class EffectListInfo {

    @JSONField(name = "url_prefix")
    public String urlPrefix;

    @JSONField(name = "checked_id")
    public long checkedId;

    @JSONField(name = "firsts")
    public List<FilterGroupInfo> firsts;

    @JSONField(name = "version")
    public int version;

    @JSONField(name = "resources")
    public List<FilterEffect> resources;

    @JSONField(name = "online_stickers")
    public List<StickerInfo> onlineStickers;

    @JSONField(name = "online_timer")
    public int onlineTimer;

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public long getCheckedId() {
        return checkedId;
    }

    public void setCheckedId(long checkedId) {
        this.checkedId = checkedId;
    }

    public List<FilterGroupInfo> getFirsts() {
        return firsts;
    }

    public void setFirsts(List<FilterGroupInfo> firsts) {
        this.firsts = firsts;
    }

    public List<FilterEffect> getResources() {
        return resources;
    }

    public void setResources(List<FilterEffect> resources) {
        this.resources = resources;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<StickerInfo> getOnlineStickers() {
        return onlineStickers;
    }

    public void setOnlineStickers(List<StickerInfo> onlineStickers) {
        this.onlineStickers = onlineStickers;
    }

    public int getOnlineTimer() {
        return onlineTimer;
    }

    public void setOnlineTimer(int onlineTimer) {
        this.onlineTimer = onlineTimer;
    }

    /**
     * Builds a new list that keeps urlPrefix, version and onlineTimer, plus the groups whose id
     * appears in ids, in the order of ids. checkedId stays 0, and resources and onlineStickers
     * stay null. The group objects are shared, not copied.
     */
    public EffectListInfo subsetByIds(long[] ids) {
        EffectListInfo listInfo = new EffectListInfo();
        listInfo.urlPrefix = urlPrefix;
        listInfo.version = version;
        listInfo.onlineTimer = onlineTimer;
        listInfo.firsts = new ArrayList<>();
        // Ids with no group are skipped, and a repeated id adds its group again; for example,
        // groups 5, 7, 9 and ids {9, 4, 5, 9} give [9, 5, 9].
        for (int i = 0; i < ids.length; ++i) {
            // firsts must be non-null whenever ids is non-empty, or this loop throws
            // NullPointerException. The break keeps only the first group with a matching id.
            for (FilterGroupInfo info : firsts) {
                if (info.id == ids[i]) {
                    listInfo.firsts.add(info);
                    break;
                }
            }
        }
        return listInfo;
    }
}
