/*
 * A SeekBar whose touch handling can be switched off with setSeekable. When it is off, or when the
 * base touch handling throws, the event is reported as not handled.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class GallerySeekbar extends SeekBar {

    public GallerySeekbar(Context context) {
        super(context);
    }

    public GallerySeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True by default, so the bar responds to touch until setSeekable(false) is called.
     */
    boolean seekable = true;

    public void setSeekable(boolean v) {
        this.seekable = v;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.seekable) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
