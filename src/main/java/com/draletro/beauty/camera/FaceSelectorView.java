/*
 * A horizontal strip that draws a list of bitmaps as circles whose radius follows a bell curve
 * around the screen center, and lets the user drag, tap or long-press to pick one. Touch events
 * shift scrollPos, and onDraw lays the items out from it. When a neighbour grows larger than the
 * center item, onDraw moves currentIndex and scrollPos onto that neighbour, which is how the
 * selection changes. Three TickTimer callbacks animate the snap back to center, the glide toward a
 * tapped item and the long-press growth; snap and glide end by reporting currentIndex. The gesture
 * and choose-face listeners are called without null checks, so both must be set before touches
 * arrive.
 */
package com.draletro.beauty.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.TickTimer;

import java.util.ArrayList;
import java.util.List;

public class FaceSelectorView extends View implements View.OnTouchListener {
    /**
     * STATE_INITIAL and STATE_IDLE share 0, the default value of touchState; the touch code
     * assigns pressed, auto-scroll and finished.
     */
    static final int     STATE_INITIAL          = 0;
    static final int     STATE_IDLE             = 0;
    static final int     STATE_PRESSED          = 1;
    static final int     STATE_FLINGING         = 2;
    static final int     STATE_AUTO_SCROLL      = 3;
    static final int     STATE_FINISHED         = 4;

    static final double  E_VALUE                = 2.71828;
    static final int     ANIMATION_DURATION_MS  = 200;
    static final float   BASE_ITEM_SIZE_DP      = 32f;
    /**
     * Sets how fast items shrink away from the center in itemSizeAt; see the worked numbers there.
     */
    static final float   GAUSS_COEFFICIENT      = 4.830918f;
    static final float   HALF_FACTOR            = 0.5f;
    static final float   ANIMATION_DISTANCE     = 200f;
    /**
     * Half-side of the drawn bitmap as a fraction of the circle radius, so a 32dp circle gets a
     * bitmap reaching about 24.7dp from its center.
     */
    static final float   IMAGE_SCALE_RATIO      = 0.77272725f;      // 图像大小
    static final long    AUTO_SCROLL_DELAY_MS   = 10;         // 自动滚动帧间隔
    /**
     * Horizontal distance a finger must travel before a move cancels the long-press and scrolls
     * the strip.
     */
    static final int     TOUCH_SLOP_PX          = MiscUtil.dpToPxApp(4f);
    /**
     * Also the largest growth animOffset may add to the center radius during a long-press, and
     * part of the measured height.
     */
    static final float   ITEM_SPACING_PX        = MiscUtil.dpToPxApp(3);

    public interface ChooseFaceListener {
        public void onFaceChosen(int idx);
    }

    public interface GestureListener {
        public void onTouchDown();
        public void onTouchUp();
        public void onItemTap();
        public void onAutoScrollStart();
        public void onTouchTimeout();
    }

    public interface FaceMoveListener {
        public void onFaceMoved(int idx);
    }

    ChooseFaceListener chooseFaceListener = null;

    List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    Bitmap currentBitmap;
    float  density;
    float  scaleFactor;
    float  halfSize;
    Paint  centerPaint;
    Paint  bitmapPaint;
    Rect   srcRect;
    Rect   dstRect;

    TickTimer snapTimer;             // animation for auto-snap
    TickTimer flingTimer;            // animation for fling
    TickTimer autoScrollTimer;
    /**
     * Shared by the left and right passes of onDraw; each pass resets it to the saved center index
     * first.
     */
    IndexCounter indexCounter = new IndexCounter();

    float  centerX;
    float  itemSize;
    float  minItemSize;
    float  animOffset;
    /**
     * One fiftieth of ITEM_SPACING_PX, so the long-press growth reaches its cap after about 50
     * auto-scroll ticks.
     */
    float  animStep;
    float  animStartPos;
    long   animStartTime;
    boolean animating;
    /**
     * X of the center item's circle: centerX at rest, and shifted by drags and animations.
     */
    float  scrollPos;
    /**
     * Index drawn at scrollPos; onDraw can change it in the middle of a drag or animation.
     */
    public int    currentIndex;
    int    targetIndex;
    /**
     * Signed distance from the center to a tapped item; the glide moves one fifteenth of it per
     * tick.
     */
    float  flingVelocity;
    float  downX;
    float  downY;
    long   downTime;
    boolean enabled        = true;
    boolean showOthers     = true;
    boolean moved          = false;
    boolean videoAble      = true;

    int touchState;

    Handler handler;

    public FaceSelectorView(Context context) {
        this(context, null);
    }

    public FaceSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        density = context.getResources().getDisplayMetrics().density;
        snapTimer = new TickTimer(Looper.getMainLooper(), snapCallback);
        flingTimer = new TickTimer(Looper.getMainLooper(), flingCallback);
        autoScrollTimer = new TickTimer(Looper.getMainLooper(), autoScrollCallback);

        // Half the screen width rather than the view width; onMeasure sizes the view to the screen
        // width, so the two agree.
        centerX = MiscUtil.getScreenWidth() / 2;
        itemSize = MiscUtil.dpToPxApp(BASE_ITEM_SIZE_DP);
        minItemSize = MiscUtil.dpToPxApp(26f);
        animOffset = 0;
        animStep = ITEM_SPACING_PX / 100 * 2;
        scrollPos = centerX;
        currentIndex = 0;

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setAlpha(100);
        centerPaint.setColor(0xffffffff);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        srcRect = new Rect();
        dstRect = new Rect();

        handler = new Handler(Looper.getMainLooper());

        setOnTouchListener(this);
    }

    public void setChooseFaceLsn(ChooseFaceListener lsn) {
        chooseFaceListener = lsn;
    }

    /**
     * Decodes each resource on the calling thread and replaces any earlier list; a bitmap that
     * fails to decode is stored as null, and drawItem then draws only its circle.
     */
    public void setResIdList(int[] resList) {
        bitmaps.clear();
        for (int i = 0; i < resList.length; i++) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), resList[i]));
        }
    }

    public void setShowOthers(boolean show) {
        showOthers = show;
        invalidate();
    }

    public void setVideoAble(boolean videoAble) {
        this.videoAble = videoAble;
    }

    GestureListener gestureListener;

    public void setGesActionLsn(GestureListener gesActionLsn) {
        gestureListener = gesActionLsn;
    }

    FaceMoveListener faceMoveListener;

    public void setFaceMoveLsn(FaceMoveListener faceMoveLsn) {
        faceMoveListener = faceMoveLsn;
    }

    /**
     * Steps an item index during drawing, clamped at 0 below and at bitmaps.size() above; the
     * onDraw loop bounds keep it below size.
     */
    private class IndexCounter {
        int value;

        public void setValue(int value) {
            this.value = value;
        }

        public int decrement() {
            --value;
            if (value < 0) value = 0;
            return value;
        }

        public int increment() {
            ++value;
            if (value > bitmaps.size()) value = bitmaps.size();
            return value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Draws a translucent filled circle of radius size at vPos and the view's vertical middle,
     * then the bitmap in a square whose half-side is size times IMAGE_SCALE_RATIO; an out-of-range
     * index draws nothing.
     */
    void drawItem(Canvas canvas, int idx, float vPos, float size) {
        if (idx < 0 || idx >= bitmaps.size())
            return;
        currentBitmap = bitmaps.get(idx);
        canvas.drawCircle(vPos, getHeight() / 2.0f, size, centerPaint);
        if (currentBitmap != null) {
            srcRect = new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
            // scaleFactor times itemSize cancels out, so halfSize is simply size times
            // IMAGE_SCALE_RATIO.
            scaleFactor = size / itemSize;
            halfSize = itemSize * IMAGE_SCALE_RATIO * scaleFactor;
            dstRect = new Rect((int) (vPos - halfSize),
                (int) (getHeight() / 2 - halfSize),
                (int) (vPos + halfSize),
                (int) (getHeight() / 2 + halfSize));
            canvas.drawBitmap(currentBitmap, srcRect, dstRect, bitmapPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // save center position
        float savedScrollPos = scrollPos;
        // save center idx
        int savedIndex = currentIndex;
        // draw center item
        indexCounter.setValue(savedIndex);
        // animOffset, the long-press growth, is added to the center item only.
        float centerSize = itemSizeAt(savedScrollPos) + animOffset;
        drawItem(canvas, indexCounter.getValue(), savedScrollPos, centerSize);

        // draw left items
        float curSize = itemSizeAt(savedScrollPos);
        indexCounter.setValue(savedIndex);
        float vPos = savedScrollPos;
        // Draws at most three items to the left, fewer when the center index is below 3.
        for (int i = 0; i < (savedIndex > 3 ? 3 : savedIndex); i++) {
            indexCounter.decrement();
            if (i == 0) {
                // The edge lies half a center radius beyond the center circle; findSnapIndex
                // places the neighbour where its own curve radius reaches exactly to that edge.
                float edge = vPos - curSize - curSize * HALF_FACTOR;
                float pos = findSnapIndex(edge);
                curSize = edge - pos;
                // When the curve gives a radius under minItemSize minus 3px, fixed spacing is used
                // instead: radius minItemSize, centered 2.5 × minItemSize left of the center item.
                if (curSize < minItemSize - 3) {
                    curSize = minItemSize;
                    pos = vPos - curSize - HALF_FACTOR * curSize - minItemSize;
                }
                vPos = pos;
            } else {
                // Farther items get radius minItemSize, each placed 1.5 times the previous radius
                // plus a minItemSize gap from the previous one.
                vPos = vPos - curSize - curSize * HALF_FACTOR - minItemSize;
                curSize = minItemSize;
            }
            // A neighbour more than 1px larger than the center takes over scrollPos and
            // currentIndex; the rest of this frame keeps the saved values, and the next draw uses
            // the new ones.
            if (curSize > 1f + centerSize) {
                scrollPos = vPos;
                currentIndex = indexCounter.getValue();
            }
            if (showOthers) {
                drawItem(canvas, indexCounter.getValue(), vPos, curSize);
            }
        }

        // draw right items
        curSize = itemSizeAt(savedScrollPos);
        indexCounter.setValue(savedIndex);
        vPos = savedScrollPos;
        // Mirrors the left pass, bounded by the number of items remaining to the right, at most
        // three.
        for (int i = 0; i < (bitmaps.size() - savedIndex - 1 > 3 ? 3 : bitmaps.size() - savedIndex - 1); i++) {
            indexCounter.increment();
            if (i == 0) {
                float edge = vPos + curSize + curSize * HALF_FACTOR;
                float pos = findEdgeIndex(edge, MiscUtil.getScreenWidth());
                curSize = pos - edge;
                if (curSize < minItemSize - 3) {
                    curSize = minItemSize;
                    pos = minItemSize + (vPos + curSize + curSize * HALF_FACTOR);
                }
                vPos = pos;
            } else {
                vPos = vPos + curSize + curSize * HALF_FACTOR + minItemSize;
                curSize = minItemSize;
            }
            if (curSize > centerSize + 1f) {
                scrollPos = vPos;
                currentIndex = indexCounter.getValue();
            }
            if (showOthers) {
                drawItem(canvas, indexCounter.getValue(), vPos, curSize);
            }
        }
    }

    // use half deviding method
    int findSnapIndex(float num) {
        // Binary search over integer x in [-num, num] for the point where the curve radius at x
        // equals the gap num - x; it then returns whichever end of the final interval has the
        // smaller mismatch.
        int min = (int) -num;
        int max = (int) num;
        int ave;
        while (max - min > 1) {
            ave = (min + max) / 2;
            // A radius larger than the gap means a circle at ave would cross the edge, so the
            // crossing point lies to the left.
            if (itemSizeAt(ave) > num - ave) {
                max = ave;
            } else {
                min = ave;
            }
        }

        if (Math.abs(num - min - itemSizeAt(min)) >
            Math.abs(num - max - itemSizeAt(max))) {
            return max;
        } else {
            return min;
        }
    }

    // use half deviding method
    int findEdgeIndex(float num, float edge) {
        // Binary search over integer x from num up to edge for the point where the curve radius at
        // x equals the distance back to num.
        int min = (int) num;
        int max = (int) edge;
        int ave = max;
        while (max - min > 1) {
            ave = (min + max) / 2;
            // A radius smaller than the gap means ave is too far right, so the search moves left.
            if (itemSizeAt(ave) < ave - num) {
                max = ave;
            } else {
                min = ave;
            }
        }

        // The final pick compares both candidates' radii against the gap measured from the last
        // midpoint tried, which is max if the loop never ran.
        if (Math.abs(ave - num - itemSizeAt(min)) >
            Math.abs(ave - num - itemSizeAt(max))) {
            return max;
        } else {
            return min;
        }
    }

    /**
     * Gaussian in the distance d = vPos - centerX: itemSize × e^(-k·d²/(2·centerX²)), floored at
     * minItemSize. At d = 0 it gives the full 32dp; it falls to 26dp at about d = 0.29·centerX; at
     * the screen edge the factor is about 0.09, so the floor applies.
     */
    float itemSizeAt(float vPos) {
        float size = (float) (itemSize *
            Math.pow(E_VALUE, -GAUSS_COEFFICIENT * (vPos - centerX) * (vPos - centerX) / centerX / centerX / 2));
        if (size <= minItemSize) {
            return minItemSize;
        }
        return size;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the event unconsumed while the strip is disabled.
        if (!enabled)
            return false;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                gestureListener.onTouchDown();
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                downTime = System.currentTimeMillis();
                snapTimer.stop();
                flingTimer.stop();
                touchState = STATE_PRESSED;
                moved = false;
                // The long-press fires after 200ms unless an up, a cancel or a move past the slop
                // removes it first.
                handler.postDelayed(longPressRunnable, 200);
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                gestureListener.onTouchUp();
                if (touchState == STATE_PRESSED) {
                    // A tap is a release within 2dp of the last downX and downY on both axes,
                    // counted only while the side items are shown.
                    if (Math.abs(motionEvent.getX() - downX) < MiscUtil.dpToPxApp(2f) &&
                        Math.abs(motionEvent.getY() - downY) < MiscUtil.dpToPxApp(2f) && showOthers) {
                        // The step is measured from where the finger went down, relative to the
                        // current center item.
                        int step = indexFromOffset(downX);
                        targetIndex = currentIndex + step;
                        if (targetIndex < bitmaps.size() && targetIndex >= 0 && targetIndex != currentIndex
                            && !moved && !animating) {
                            // For step 1 with 32dp and 26dp radii, this is 74dp, which the glide
                            // covers in fifteenths.
                            flingVelocity = offsetForIndex(step) - centerX;
                            if (Math.abs(flingVelocity) > 0) {
                                flingTimer.start(0, 5);
                            }
                        }

                        // tapped the current item
                        if (targetIndex < bitmaps.size() && targetIndex >= 0 && targetIndex == currentIndex
                            && !moved && !animating) {
                            gestureListener.onItemTap();
                            scrollPos = centerX;
                            invalidate();
                        }
                    }
                    // Every release from the pressed state starts a snap toward center from
                    // wherever scrollPos now is.
                    animStartPos = scrollPos;
                    animStartTime = System.currentTimeMillis();
                    snapTimer.start(0, 16);

                    animating = true;


                } else if (touchState == STATE_AUTO_SCROLL) {
                    // Releasing an auto-scroll hold within 10 seconds of touch-down reports the
                    // timeout and resets; a longer hold leaves the state unchanged.
                    if (System.currentTimeMillis() - downTime <= 10000L) {
                        gestureListener.onTouchTimeout();
                        resetPosition();
                        touchState = STATE_FINISHED;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(motionEvent.getX() - downX) > TOUCH_SLOP_PX) {
                    handler.removeCallbacks(longPressRunnable);
                    moved = true;
                }
                if (touchState != STATE_AUTO_SCROLL) {
                    if (Math.abs(motionEvent.getX() - downX) > TOUCH_SLOP_PX) {
                        // downX is rebased after each step, so every applied step exceeds
                        // TOUCH_SLOP_PX: a 3dp move is ignored, and a further 3dp then scrolls the
                        // full 6dp at once.
                        scrollPos += motionEvent.getX() - downX;
                        downX = motionEvent.getX();
                        invalidate();
                    }
                }
                break;
        }

        return true;
    }

    TickTimer.TickListener snapCallback = new TickTimer.TickListener() {
        @Override
        public void onTick() {
            // Linear interpolation from animStartPos to centerX over ANIMATION_DURATION_MS;
            // starting 60px right of center, it is 30px right after 100ms.
            float scroll = (centerX - animStartPos) * (System
                .currentTimeMillis() - animStartTime) / ANIMATION_DURATION_MS;
            scrollPos = animStartPos + scroll;
            // Ends once scrollPos reaches centerX from the left, or passes it strictly from the
            // right; it then pins scrollPos to center and reports the index.
            if ((animStartPos <= centerX && scrollPos >= centerX) ||
                (animStartPos > centerX && scrollPos < centerX)) {
                snapTimer.stop();
                animating = false;
                scrollPos = centerX;
                chooseFaceListener.onFaceChosen(currentIndex);
            }
            invalidate();
        }
    };

    TickTimer.TickListener flingCallback = new TickTimer.TickListener() {
        @Override
        public void onTick() {
            // Moves scrollPos away from the tapped item's side, one fifteenth of its distance per
            // tick; onDraw hands currentIndex to the item as it grows past the center one.
            float fling = flingVelocity / 15;
            scrollPos -= fling;
            // Stops only once the target is current and scrollPos lies within one step plus 1px of
            // center.
            if (currentIndex == targetIndex && scrollPos < centerX + Math.abs(fling) + 1f && scrollPos > centerX - Math.abs(fling) - 1f) {
                flingTimer.stop();
                scrollPos = centerX;
                chooseFaceListener.onFaceChosen(currentIndex);
            }
            invalidate();
        }
    };

    TickTimer.TickListener autoScrollCallback = new TickTimer.TickListener() {
        @Override
        public void onTick() {
            // Grows the center radius one animStep per tick until it reaches ITEM_SPACING_PX;
            // resetPosition clears it again.
            animOffset += animStep;
            if (animOffset >= ITEM_SPACING_PX) {
                animOffset = ITEM_SPACING_PX;
                invalidate();
                autoScrollTimer.stop();
            } else {
                invalidate();
            }
        }
    };

    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if the finger is still down, unmoved and video is allowed; this makes the
            // next release take the auto-scroll path in onTouch.
            if (touchState == STATE_PRESSED && !moved && videoAble) {
                scrollPos = centerX;
                invalidate();
                gestureListener.onAutoScrollStart();
                autoScrollTimer.start(0, AUTO_SCROLL_DELAY_MS);
                touchState = STATE_AUTO_SCROLL;
            }
        }
    };

    /**
     * Stops all three animations and clears the growth without changing currentIndex or notifying
     * the listener.
     */
    public void resetPosition() {
        snapTimer.stop();
        flingTimer.stop();
        autoScrollTimer.stop();
        scrollPos = centerX;
        animOffset = 0;
        invalidate();
    }

    /**
     * For index 0, alpha falls linearly from 255 as vPos lies left of centerX and reaches 0 one
     * lastSize away, so half a lastSize gives 128; any point right of center gives 255, and any
     * other index gives 0.
     */
    int alphaAt(int index, float vPos, float lastSize) {
        if (index == 0) {
            float dis = (centerX - vPos) / lastSize;
            int alpha = 255 - (int) (255 * dis);
            if (dis >= 0) {
                if (alpha > 255) {
                    return 255;
                } else if (alpha < 0) {
                    return 0;
                }
                return alpha;
            }
            return 255;
        }
        return 0;
    }

    public int getIndex() {
        return currentIndex;
    }

    // signed number of steps (up to 3) from the center to the given x, 0 if none
    private int indexFromOffset(float offset) {
        // Outside one itemSize, band i runs from 1.5·itemSize + 2.5·minItemSize·i to the next
        // band. With 32dp and 26dp radii, 48–113dp gives ±1, 113–178dp gives ±2 and 178–243dp
        // gives ±3; 32–48dp or anything past 243dp gives 0.
        offset -= scrollPos;
        float abs = Math.abs(offset);
        if (abs < itemSize) {
            return 0;
        }
        for (int i = 0; i < 3; i++) {
            if (abs > itemSize + itemSize * HALF_FACTOR + minItemSize * 2 * i + minItemSize * HALF_FACTOR * i &&
                abs < itemSize + itemSize * HALF_FACTOR + minItemSize * 2 * (i + 1) + minItemSize * HALF_FACTOR * (i + 1)) {
                if (offset > 0) {
                    return i + 1;
                } else {
                    return -i - 1;
                }
            }
        }
        return 0;
    }

    /**
     * The x at which a side item is assumed to sit: 1.5·itemSize + minItemSize from centerX for
     * the first, plus 2.5·minItemSize per further step, so 74dp and then 139dp.
     */
    private float offsetForIndex(int index) {
        if (index == 0) {
            return centerX;
        }
        float result = itemSize + itemSize * HALF_FACTOR + minItemSize + minItemSize * 2 * (Math.abs(index) - 1) +
            minItemSize * HALF_FACTOR * (Math.abs(index) - 1);

        if (index > 0) {
            return centerX + result;
        } else if (index < 0) {
            return centerX - result;
        } else {
            return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: full screen width, and a height of 2 × (3dp + 32dp) = 70dp,
        // the diameter of a fully grown center circle.
        setMeasuredDimension(MiscUtil.getScreenWidth(), 2 * ((int) ITEM_SPACING_PX + MiscUtil.dpToPxApp(32f)));
    }
}
