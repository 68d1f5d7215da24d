package com.draletro.beauty.view;

import android.content.Context;

/**
 * An emoji sticker on the decorate page: the fragment's listeners hear when a sticker is pressed
 * and when a move ends its editing; startEditing brings it to the middle for editing.
 */
public class EmojiView extends EmojiTouchView {

    public interface OnTouchMoveListener {
        void onEmojiRelease();
    }

    public interface OnDownMoveListener {
        void onEmojiDown(int index);
    }

    public EmojiView(Context context, int systemOffsetY, int baseHeight) {
        super(context, systemOffsetY, baseHeight);
    }

    public void setTouchMoveLsn(final OnTouchMoveListener listener) {
        // onEmojiRelease is called when a move starts (onStartMove).
        setTouchMoveLsn(new TouchMoveListener() {
            @Override
            public void onStartMove() {
                // listener must not be null, since it is called without a check.
                listener.onEmojiRelease();
            }
        });
    }

    public void setDownMoveLsn(final OnDownMoveListener listener) {
        setDownMoveLsn(new DownMoveListener() {
            @Override
            public void onAction(int listIndex) {
                listener.onEmojiDown(listIndex);
            }
        });
    }

    /**
     * Only animates. setEditing is not called here, unlike in stopEditing.
     */
    public void startEditing() {
        animateToCenter();
    }

    /** ends editing: the sticker goes back to where it was */
    public void stopEditing() {
        setEditing(false);
        animateBack();
    }
}
