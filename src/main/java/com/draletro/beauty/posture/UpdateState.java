/*
 * Exposes isBusy and isUpdate queries alongside setBusy and setDirty mutators.
 */
package com.draletro.beauty.posture;

public interface UpdateState {
    boolean isBusy();

    boolean isUpdate();

    void setBusy(boolean busy);

    void setDirty(boolean update);
}
