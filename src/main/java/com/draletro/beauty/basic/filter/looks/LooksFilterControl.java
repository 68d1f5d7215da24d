/*
 * Switches between normal and looks mode, and between the default and looks filter groups.
 */
package com.draletro.beauty.basic.filter.looks;

public interface LooksFilterControl {
    void setMode(int modeLooks);

    boolean isLooksMode();

    void useDefaultGroup();

    void useLooksGroup();

    boolean isLooksGroupAvailable();
}
