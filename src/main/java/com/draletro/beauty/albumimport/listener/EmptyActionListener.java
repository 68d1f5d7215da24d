/*
 * Implements both ActionListener callbacks as no-ops, for callers needing a listener.
 */
package com.draletro.beauty.albumimport.listener;

public class EmptyActionListener implements ActionListener {
    @Override
    public void onConfirm() {
    }

    @Override
    public void onDismiss() {
    }
}
