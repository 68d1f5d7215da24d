/*
 * Get and set contract for a single int version, which PostureVersionStore persists.
 */
package com.draletro.beauty.posture;

public interface VersionStore {
    int getVersion();

    void setVersion(int version);
}
