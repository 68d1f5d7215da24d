/*
 * Implements LooksFilterControl in memory only. setMode is ignored and looks mode is always off.
 * The looks group counts as available from a useLooksGroup call until the next useDefaultGroup
 * call, with no data check.
 */
package com.draletro.beauty.basic.filter.looks;

public class LooksFilterToggle implements LooksFilterControl {

    private boolean looksGroupEnabled;

    @Override
    public void setMode(int modeLooks) {
        // do nothing
    }

    @Override
    public boolean isLooksMode() {
        return false;
    }

    @Override
    public void useDefaultGroup() {
        looksGroupEnabled = false;
    }

    @Override
    public void useLooksGroup() {
        looksGroupEnabled = true;
    }

    @Override
    public boolean isLooksGroupAvailable() {
        return looksGroupEnabled;
    }
}
