/*
 * Shows one sticker, either a bitmap or a Picture fitted so its longer side is VIEW_SIZE, and lets
 * the user drag it with one finger or scale and rotate it with two. Each gesture rebuilds
 * transMatrix from the prevMatrix snapshot taken at finger down and copies it into drawMatrix,
 * which onDraw uses. Content must be set before setFirstLocation, because placement uses the
 * fitted size. animateToCenter and animateBack form a pair that shares offsetX/offsetY and the
 * saved scale and rotation: the first removes scale and rotation and glides to the target point,
 * and the second restores them and glides back.
 */
package com.draletro.beauty.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.io.MiscUtil;

public class EmojiTouchView extends TouchableView {
    static final String TAG = "EmojiTouchView.class";

    /**
     * Longer side, in pixels, that setBitmap and setPicture fit the content to; targetY also
     * subtracts half of it.
     */
    public static final int VIEW_SIZE = MiscUtil.dpToPxApp(140.0F);
    public static final int BOTTOM_MARGIN = MiscUtil.dpToPxApp(380.0F);

    // values of contentType
    public static final int TYPE_BITMAP = 0;
    public static final int TYPE_PICTURE = 1;

    /**
     * Duration in milliseconds of both the to-centre animation and the back animation.
     */
    static final int ANIMATION_DURATION = 300;

    // view渲染类型
    int contentType;
    /**
     * Screen y of the centre point used by setFirstLocation and animateToCenter; only the
     * constructor taking systemOffsetY sets it, so with the other constructors it stays 0.
     */
    int targetY;

    /**
     * How far the sticker centre was from (screenWidth/2, targetY) when animateToCenter ran;
     * animateBack moves by exactly these amounts to return.
     */
    float offsetX = 0f;
    float offsetY = 0f;

    //List项索引
    int listIndex = -1;

    /**
     * Scale and rotation removed by animateToCenter and put back by animateBack; backListener
     * resets them to 1 and 0 when it ends.
     */
    float savedScale = 1f;
    float savedRotation = 0f;

    /**
     * While true, onDraw paints the editing background, and the first move of a gesture turns it
     * off.
     */
    boolean editing = false;
    /**
     * 0 for an ordinary gesture, 2 when the finger went down while editing, 1 once a move has
     * ended editing; finger up reads it and sets it back to 0.
     */
    int touchState = 0;

    DownMoveListener downMoveListener;
    TouchMoveListener touchMoveListener;
    long emojiId;

    Rect pictureRect;

    /**
     * Told on finger up after an editing gesture: -1 for a down and up while editing, or the list
     * index when a move ended editing and the release was within 2dp of the down point.
     */
    public interface DownMoveListener {
        void onAction(int listIndex);
    }

    public interface TouchMoveListener {
        void onStartMove();
    }

    public EmojiTouchView(Context context) {
        super(context);
    }

    /**
     * Example: screen height 2000, BOTTOM_MARGIN 1140, VIEW_SIZE 420 and systemOffsetY 60 give
     * targetY = 2000 - 1140 - 210 - 60 = 590; VIEW_SIZE/2 uses integer division.
     */
    public EmojiTouchView(Context context, int systemOffsetY, int baseHeight) {
        super(context);

        viewHeight = baseHeight;
        targetY = MiscUtil.getScreenHeight() - BOTTOM_MARGIN - VIEW_SIZE/2 - systemOffsetY;
        edgeRatio = 0.75f;
    }

    public EmojiTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchMoveLsn(TouchMoveListener lsn) {
        touchMoveListener = lsn;
    }

    public void setDownMoveLsn(DownMoveListener lsn) {
        downMoveListener = lsn;
    }

    public void setEmojiId(long emojiId) {
        this.emojiId = emojiId;
    }

    public String getEmojiId() {
        return String.valueOf(emojiId);
    }

    public void setEditing(boolean isEditing) {
        this.editing = isEditing;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public int getListIndex(){
         return listIndex;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        if (bitmap.getWidth() >= bitmap.getHeight()) {
            bitmapWidth = VIEW_SIZE;
            bitmapHeight = (int)((float)VIEW_SIZE / bitmap.getWidth() * bitmap.getHeight());
        } else {
            bitmapHeight = VIEW_SIZE;
            bitmapWidth = (int)((float)(VIEW_SIZE * bitmap.getWidth()) / bitmap.getHeight());
        }

        this.bitmap = BitmapUtil.scaleToSize(bitmap, bitmapWidth, bitmapHeight);
        // Turns off the software layer that setPicture forces.
        setLayerType(View.LAYER_TYPE_NONE, null);

        // Only one kind of content is held at a time, and onDraw picks the branch by contentType.
        picture = null;
        contentType = TYPE_BITMAP;

        invalidate();
    }

    /**
     * Uses the same fit as setBitmap but keeps the Picture as given and scales it into pictureRect
     * while drawing. The picture must not be null.
     */
    public void setPicture(Picture picture) {

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.picture = picture;
        bitmap = null;

        if (this.picture.getWidth() >= this.picture.getHeight()) {
            bitmapWidth = VIEW_SIZE;
            bitmapHeight = (int)((float)VIEW_SIZE / this.picture.getWidth() * this.picture.getHeight());
        } else {
            bitmapHeight = VIEW_SIZE;
            bitmapWidth = (int)((float)(VIEW_SIZE * this.picture.getWidth()) / this.picture.getHeight());
        }

        contentType = TYPE_PICTURE;
        pictureRect = new Rect(0, 0, bitmapWidth, bitmapHeight);

        invalidate();
    }

    /**
     * The argument is not read. Placement uses the fitted size from the last setBitmap or
     * setPicture, and it resets any scale or rotation. Example: screenWidth 1080, fitted size
     * 420x210 and targetY 590 give a translate of (330, 485), which centres the content on (540,
     * 590).
     */
    public void setFirstLocation(Bitmap bitmap) {
        float transX = (screenWidth - bitmapWidth) / 2f;
        transMatrix.setTranslate(transX, targetY - bitmapHeight / 2);
        drawMatrix.set(transMatrix);
        invalidate();
    }

    /**
     * Same placement as the Bitmap overload, and this argument is not read either.
     */
    public void setFirstLocation(Picture picture) {
        float transX = (screenWidth - bitmapWidth) / 2f;
        transMatrix.setTranslate(transX, targetY - bitmapHeight / 2);
        drawMatrix.set(transMatrix);
        invalidate();
    }

    public void animateToCenter() {
        // These values must be read before the animation starts, because toCenterListener undoes
        // them in its start callback and backListener puts them back later.
        savedScale = getScale();
        savedRotation = getRotation();

        final float centerX = getCentrePointX();
        final float centerY = getCentrePointY();

        // Example: a centre at (700, 900) with screenWidth 1080 and targetY 590 gives an offset of
        // (160, 310) and a move of (-160, -310).
        offsetX = centerX - screenWidth/2f;
        offsetY = centerY - targetY;

        final float deltaX = -offsetX;
        final float deltaY = -offsetY;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

        animator.setTarget(this);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float)animation.getAnimatedValue();
                // The desired centre for this frame is the start centre plus percent of the move.
                // Subtracting the current centre gives translate only the difference from where
                // the centre is now, so each frame aims at an absolute point rather than adding up
                // increments.
                float x = centerX + deltaX * percent - getCentrePointX();
                float y = centerY + deltaY * percent - getCentrePointY();
                translate(x, y);
            }
        });

        animator.addListener(toCenterListener);

        animator.setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Puts the content's top-left at (x, y) as an absolute position and drops any scale or
     * rotation.
     */
    public void set(float x, float y) {
        transMatrix.setTranslate(x, y);
        drawMatrix.set(transMatrix);
        invalidate();
    }

    /**
     * Meant to follow animateToCenter. It reuses offsetX and offsetY, so the centre returns to
     * where it was before that call, and backListener reapplies the saved rotation and scale when
     * the animation starts.
     */
    public void animateBack() {
        final float centerX = getCentrePointX();
        final float centerY = getCentrePointY();

        final float deltaX = offsetX;
        final float deltaY = offsetY;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

        animator.setTarget(this);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float)animation.getAnimatedValue();
                float x = centerX + deltaX * percent - getCentrePointX();
                float y = centerY + deltaY * percent - getCentrePointY();
                translate(x, y);
            }
        });

        animator.addListener(backListener);
        animator.setDuration(ANIMATION_DURATION).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (contentType == TYPE_BITMAP) {
            if (editing) {
                canvas.drawColor(getResources().getColor(R.color.editing_background));
            }

            if (bitmap != null) {
                canvas.drawBitmap(bitmap, drawMatrix, null);
            }
        } else if (contentType == TYPE_PICTURE) {
            if (editing) {
                canvas.drawColor(getResources().getColor(R.color.editing_background));
            }

            if (picture != null) {
                // The Picture branch transforms the canvas itself and draws into pictureRect,
                // while the bitmap branch passes drawMatrix to drawBitmap.
                canvas.setMatrix(drawMatrix);
                canvas.drawPicture(picture, pictureRect);
            }
        }
        canvas.restore();
    }

    // mode: 0 none, 1 drag, 2 zoom
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Both animation listeners clear touchable from their start callback until their end
        // callback, so the view refuses touches while it animates.
        if (!touchable) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // mode, the last point, prevMatrix and touchState are set before the hit test. A down
            // outside the content returns false, and under the normal Android dispatch rules the
            // view then receives no more events from that gesture.
            case MotionEvent.ACTION_DOWN:
                mode = 1;
                lastX = event.getX();
                lastY = event.getY();
                prevMatrix.set(drawMatrix);
                if (editing) {
                    touchState = 2;
                } else {
                    touchState = 0;
                }

                if (!containsPoint(event.getX(), event.getY())) {
                    return false;
                }

                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // onItemDown runs on every finger up, including when a second finger lifts.
                if (clickListener != null) {
                    clickListener.onItemDown();
                }

                // a tap without movement
                if (mode == 1 &&
                        Math.abs(event.getX() - lastX) < MiscUtil.dpToPxApp(2f) &&
                        Math.abs(event.getY() - lastY) < MiscUtil.dpToPxApp(2f) &&
                        containsPoint(event.getX(), event.getY())) {
                    // A tap counts as a click only in a plain gesture (touchState 0), so a tap
                    // that ends editing does not also click the item. The 2dp test measures from
                    // the down point.
                    if (clickListener != null && touchState == 0) {
                        clickListener.onItemClick(this.getListIndex());
                    }
                }

                // downMoveListener is called without a null check, so a DownMoveListener must be
                // set whenever editing can be true.
                if (touchState != 0) {
                    if (touchState == 2) {
                        downMoveListener.onAction(-1);
                    } else if (touchState == 1) {
                        // After a move ended editing and the release lands within 2dp of the down
                        // point, that small slip is undone. Example: a down at (100, 100) and an
                        // up at (101, 100.5) translate by (-1, -0.5).
                        if (Math.abs(event.getX() - lastX) < MiscUtil.dpToPxApp(2f) &&
                                Math.abs(event.getY() - lastY) < MiscUtil.dpToPxApp(2f)) {

                            float transX = -(event.getX() - lastX);
                            float transY = -(event.getY() - lastY);
                            transMatrix.postTranslate(transX, transY);
                            drawMatrix.set(transMatrix);
                            invalidate();
                            downMoveListener.onAction(listIndex);
                        }
                    }

                    touchState = 0;
                }

                mode = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch mode. lastX/lastY take the first pointer, and
                // the current spacing and angle become the baselines that a move divides by and
                // subtracts from.
                mode = 2;
                lastX = event.getX(0);
                lastY = event.getY(0);
                saveScale = getFingerSpacing(event);
                rotation = getAngle(event);
                prevMatrix.set(drawMatrix);
                break;

            case MotionEvent.ACTION_MOVE:
                // When exceedsDragBounds reports true for the first pointer against the last down
                // point, the move is refused and the matrix stays as it was.
                if (exceedsDragBounds(lastX, lastY, event.getX(0), event.getY(0))) {
                    return false;
                }

                // Without a TouchMoveListener, editing stays on and touchState stays 2.
                if (editing && touchMoveListener != null) {
                    editing = false;
                    touchMoveListener.onStartMove();
                    touchState = 1;
                }

                if (mode == 2) {
                    lastPoint.set(event.getX(0), event.getY(0));
                    // The matrix is rebuilt from prevMatrix each time so changes do not compound:
                    // first the first pointer's shift, then scale and rotation about its current
                    // position. Example: a spacing of 200 at the second down and 300 now gives
                    // scale 1.5, and angles of 30 then 75 give a 45 degree turn.
                    transMatrix.set(prevMatrix);
                    float currentAngle = getAngle(event) - rotation;
                    float scale = getFingerSpacing(event) / saveScale;

                    transMatrix.postTranslate(event.getX(0) - lastX, event.getY(0) - lastY);
                    transMatrix.postScale(scale, scale, lastPoint.x, lastPoint.y);
                    transMatrix.postRotate(currentAngle, lastPoint.x, lastPoint.y);
                    drawMatrix.set(transMatrix);
                    invalidate();
                } else if (mode == 1) {
                    transMatrix.set(prevMatrix);
                    transMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    // One-finger drag: prevMatrix plus the total displacement since the down.
                    moved = isOutOfBounds();
                    drawMatrix.set(transMatrix);
                    invalidate();
                }

                break;
        }

        return true;
    }

    @Override
    public float getRotation() {
        float[] matrixValues = new float[9];
        transMatrix.getValues(matrixValues);

        float leftTopX = 0f * matrixValues[0] + 0f * matrixValues[1] + matrixValues[2];
        float leftTopY = 0f * matrixValues[3] + 0f * matrixValues[4] + matrixValues[5];

        float rightTopX = bitmapWidth * matrixValues[0] + 0f * matrixValues[1] + matrixValues[2];
        float rightTopY = bitmapWidth * matrixValues[3] + 0f * matrixValues[4] + matrixValues[5];

        float delta_y = leftTopY - rightTopY;
        float delta_x = leftTopX - rightTopX;

        double radians = Math.atan2(delta_y, delta_x);

        return ((float) Math.toDegrees(radians) + 180f) % 360f;
    }

    /**
     * Length of the mapped top edge divided by its unscaled length: with bitmapWidth 420, an edge
     * now 630 long gives 1.5. Rotation does not change the result.
     */
    public float getScale() {
        float[] matrixValues = new float[9];
        transMatrix.getValues(matrixValues);

        float leftTopX = 0f * matrixValues[0] + 0f * matrixValues[1] + matrixValues[2];
        float leftTopY = 0f * matrixValues[3] + 0f * matrixValues[4] + matrixValues[5];

        float rightTopX = bitmapWidth * matrixValues[0] + 0f * matrixValues[1] + matrixValues[2];
        float rightTopY = bitmapWidth * matrixValues[3] + 0f * matrixValues[4] + matrixValues[5];

        float deltaX = leftTopX - rightTopX;
        float deltaY = leftTopY - rightTopY;

        return (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY) / bitmapWidth;
    }

    /**
     * Disables touch, then removes the saved rotation and after it the saved scale, both about the
     * current centre, so the content moves upright at its fitted size; touch comes back at the
     * end.
     */
    Animator.AnimatorListener toCenterListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            touchable = false;
            transMatrix.postRotate(-savedRotation, getCentrePointX(), getCentrePointY());
            transMatrix.postScale(1f / savedScale, 1f / savedScale, getCentrePointX(), getCentrePointY());
            drawMatrix.set(transMatrix);
            invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            touchable = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Puts back the saved rotation and scale about the current centre before moving back. At the
     * end it re-enables touch and resets the saved values, so a second animateBack does not scale
     * or rotate again.
     */
    Animator.AnimatorListener backListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            touchable = false;
            float centerX = getCentrePointX();
            float centerY = getCentrePointY();
            transMatrix.postRotate(savedRotation, centerX, centerY);
            transMatrix.postScale(savedScale, savedScale, centerX, centerY);
            drawMatrix.set(transMatrix);
            invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            touchable = true;

            savedRotation = 0f;
            savedScale = 1f;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    @Override
    public void buildDrawingCache(boolean autoScale) {
        super.buildDrawingCache(autoScale);
    }

    @Override
    public void buildDrawingCache() {
        super.buildDrawingCache();
    }
}
