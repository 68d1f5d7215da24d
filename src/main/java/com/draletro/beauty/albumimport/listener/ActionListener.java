/*
 * Callback pair for a confirm-or-dismiss choice, with no return values.
 */
package com.draletro.beauty.albumimport.listener;

public interface ActionListener {
    void onConfirm();

    void onDismiss();
}
