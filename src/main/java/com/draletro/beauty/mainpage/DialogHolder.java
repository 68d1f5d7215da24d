/*
 * Lets callers read, then drop, a pending Play held by the implementer.
 */
package com.draletro.beauty.mainpage;

import com.lemon.faceu.common.advertisement.model.Play;

public interface DialogHolder {
    Play getDialog();

    void clearDialog();
}
