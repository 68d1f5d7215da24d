package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.beauty.uimodule.R;

/**
 * Stroke TextView with added outline
 * <ul>
 * <li>{@link StrokeTextView#setStroke} method sets a stroke width and color</li>
 * </ul>
 */
public class StrokeTextView extends TextView {

    // the overlay text view - reflects the properties of this text view with an added outline
    private TextView overlayText = null;
    // outline width
    private float strokeWidth;
    // outline color
    private int strokeColor;

    public StrokeTextView(Context context) {
        super(context);
        // The overlay is built from the same XML attributes, so its text styling starts out the
        // same as this view's.
        overlayText = new TextView(context);
        initAttributes(null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayText = new TextView(context, attrs);
        initAttributes(attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        overlayText = new TextView(context, attrs, defStyle);
        initAttributes(attrs);
    }

    public void initAttributes(AttributeSet attrs) {
        // The stroke is applied from XML only when strokeColor is present. Its width defaults to
        // 1px.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
            if (typedArray.hasValue(R.styleable.StrokeTextView_strokeColor)) {
                setStroke(typedArray.getDimensionPixelSize(R.styleable.StrokeTextView_strokeWidth, 1),
                        typedArray.getColor(R.styleable.StrokeTextView_strokeColor, Color.BLACK));
            }
            typedArray.recycle();
        }
    }

    /**
     * Stroke TextView setup
     *
     * @param width outline width
     * @param color outline color
     */
    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;

        applyStroke();
    }

    /**
     * Set properties of the overlay text based on this text view.
     */
    private void applyStroke() {
        TextPaint tp = overlayText.getPaint();
        tp.setStrokeWidth(strokeWidth);
        // STROKE style draws only glyph outlines. Drawn under the normal text, this shows as an
        // outline around it.
        tp.setStyle(Paint.Style.STROKE);
        overlayText.setTextColor(strokeColor);
        // copy gravity value
        overlayText.setGravity(getGravity());
        invalidate();
    }

    /**
     * Applies the layout parameters to the overlay as well
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The same params object is shared with the overlay.
        overlayText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        CharSequence overlayContent = overlayText.getText();
        // The text is copied before measuring so the overlay measures the same content.
        if (overlayContent == null || !overlayContent.equals(this.getText())) {
            overlayText.setText(this.getText());
            // text has changed, redraw this widget
            this.postInvalidate();
        }
        // The overlay gets the same measure specs, so its size follows this view's.
        overlayText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Synchronizes the size and position of the overlay with the original text
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        overlayText.layout(l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // sets the same content as this custom TextView
        overlayText.setText(this.getText());
        // Order matters: the outline is drawn first, then the normal text on top, which covers the
        // stroke's inner half.
        overlayText.draw(canvas);  // draw outline
        super.onDraw(canvas);  // draw inner text view
    }
}
