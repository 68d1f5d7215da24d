/*
 * Holds one effect's state as reported by the native middleware, with plain accessors and a
 * toString for logging. The controller reads the type, path and disable flag to detect duplicates,
 * and rewrites the type from engine numbering to app numbering.
 */
package com.lemon.faceu.plugin.camera.middleware;

/**
 * 特效的状态信息
 */

public class EffectStatus {
    /**
     * True means the effect is present but not active. The controller treats !disable as enabled
     * when it logs entries and checks for duplicates.
     */
    private boolean disable;
    /**
     * Compared with an effect's unzip folder to decide whether that effect is already applied.
     */
    private String path;
    /**
     * Filled in by native code in engine numbering. EffectEngineController overwrites it with app
     * numbering right after each fetch.
     */
    private int type;
    private int effectID;
    private int version;
    private boolean mutex;
    private String detectFlags;

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEffectID() {
        return effectID;
    }

    public void setEffectID(int effectID) {
        this.effectID = effectID;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isMutex() {
        return mutex;
    }

    public void setMutex(boolean mutex) {
        this.mutex = mutex;
    }

    public String getDetectFlags() {
        return detectFlags;
    }

    public void setDetectFlags(String detectFlags) {
        this.detectFlags = detectFlags;
    }

    @Override
    public String toString() {
        return "EffectStatus{" +
                "disable=" + disable +
                ", path='" + path + '\'' +
                ", type=" + type +
                ", effectID=" + effectID +
                ", version=" + version +
                ", mutex=" + mutex +
                ", detectFlags='" + detectFlags + '\'' +
                '}';
    }
}
