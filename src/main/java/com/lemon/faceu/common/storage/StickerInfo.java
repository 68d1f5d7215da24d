/*
 * Holds one online sticker entry as fastjson maps it from the keys net, id and version.
 */
package com.lemon.faceu.common.storage;

import com.alibaba.fastjson.annotation.JSONField;

public class StickerInfo {
    @JSONField(name = "net")
    public int network;
    @JSONField(name = "id")
    public Long id;
    @JSONField(name = "version")
    public long version;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
