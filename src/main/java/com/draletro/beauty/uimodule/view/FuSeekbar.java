/*
 * A SeekBar whose touch handling can be switched off with setSeekable. When it is off, or when the
 * base handler throws, the touch event is reported as not consumed.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class FuSeekbar extends SeekBar {

	public FuSeekbar(Context context) {
		super(context);
	}

	public FuSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	boolean seekable = true;

	public void setSeekable(boolean canSeek) {
		this.seekable = canSeek;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (seekable) {
			try {
				// Any exception from the base handler is swallowed and the event is reported as
				// unhandled.
				return super.onTouchEvent(event);
			} catch (Exception e) {
			}
		}
		return false;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
