package com.lemon.faceu.plugin.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.CompositionEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;

/**
 * The composition guide lines (rule of thirds) over the camera preview. They are drawn while the
 * camera screen shows them (setShowing) and the "sys_camera_composition" setting is on; the setting
 * panel's CompositionEvent switches it.
 */
public class CompositionView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showing = true;
    private boolean open;

    private final EventListener compositionListener = new EventListener() {
        @Override
        public boolean onEvent(EventData eventData) {
            open = ((CompositionEvent) eventData).isOpen();
            post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
            return false;
        }
    };

    public CompositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(128, 255, 255, 255));
        paint.setStrokeWidth(1f);
        open = AppCore.getInstance().getConfigStoreImpl().getInt("sys_camera_composition", 0) == 1;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
        refresh();
    }

    private void refresh() {
        setVisibility(showing && open ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getInstance().register(CompositionEvent.ID, compositionListener);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getInstance().unregister(CompositionEvent.ID, compositionListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
            canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
        }
    }
}
