/*
 * Draws a 120 dp round camera shutter in two modes and turns touches into photo and video
 * callbacks. Type 1002 draws a photo ring with a progress arc. Type 1003 draws an idle dot, or,
 * while recording, a sweep-gradient arc that grows with elapsed time plus a stop icon. Touches are
 * hit-tested, debounced by 500 ms and passed to the normal or long-video listener according to the
 * type. startLongRecord starts timerHandler, whose onTick adds angle in proportion to elapsed
 * milliseconds; at 360 degrees it notifies the listener, stops the timer and resets. Every draw
 * reads shared fields (radii, scale, progressAngle, innerAlpha) that the animators, the timer and
 * the setters update before invalidating.
 */
package com.draletro.beauty.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.TickTimer;
import com.draletro.beauty.uimodule.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class ShutterButton extends View {

  private static final String TAG = "ShutterButton";

  /**
   * Callbacks for type 1003: onLongPressStart comes on a down while idle, onRecordProgress with
   * the current uptime on every tick, and onRecordStop(true) when a recording ends by time or
   * through stopLongRecord.
   */
  public interface LongVideoListener {
    void onLongPressStart();

    void onRecordProgress(long currentTime);

    void onRecordStop(boolean bSuccess);
  }

  /**
   * Callbacks for type 1002; isBusy is checked on each down, and when it returns true the press is
   * dropped without updating the debounce time.
   */
  public interface NormalVideoListener {
    void onShortPress();

    void onRecordReady();

    void onRecordFinish();

    boolean isBusy();
  }

  private Context mContext;

  // 视频时长
  public static final long shortPressThreshold = 300;
  /**
   * Milliseconds for a full 360-degree arc in type 1002; updateShutterType assigns it there, and
   * it is also the starting value of recordDuration.
   */
  public static final long longVideoDuration = 10000;
  /**
   * Milliseconds for a full arc in type 1003 and in startLongRecord: 360/60000 gives 0.006 degrees
   * per millisecond.
   */
  public static final long normalVideoDuration = 60000;
  /**
   * Values for setButtonStatus: busy and pending make a type-1002 release do nothing, and locked
   * makes a down do nothing; idle blocks neither.
   */
  public static final int statusIdle = 0;
  public static final int statusBusy = 1;
  public static final int statusPending = 2;
  public static final int statusLocked = 3;
  private static final int maxTapCount = 2;
  /**
   * Length of the fade that startAlphaAnimation runs when the type changes.
   */
  private static final int alphaAnimDuration = 200; // 动画时长 毫秒


  /**
   * Mode codes compared against shutterType in drawing, touch handling and reset; any other value
   * draws nothing and ignores touches.
   */
  public static final int shutterTypeOne = 1002;
  public static final int shutterTypeTwo = 1003;

  //-------------------------------------------------------------------//
  // 尺寸
  //-------------------------------------------------------------------//
  private static final int buttonSize = MiscUtil.dpToPxApp(120);
  private static final int ringStrokeWidth = MiscUtil.dpToPxApp(3);
  private static final int borderWidth = MiscUtil.dpToPxApp(3);// 外层白色border宽度
  private static final int innerCircleSize = MiscUtil.dpToPxApp(35);
  private static final int outerCircleSize = MiscUtil.dpToPxApp(35);
  /**
   * Floor that startSizeAnimation clamps innerRadius to; at or below it, drawPhotoState draws the
   * center dot with radius 0.
   */
  private static final int minInnerRadius = MiscUtil.dpToPxApp(10);
  /**
   * Starting value of strokeWidthCurrent, which startSizeAnimation shrinks each frame down to
   * borderWidth.
   */
  private static final int maxStrokeWidth = MiscUtil.dpToPxApp(17.5f);
  private static final int fillCircleSize = MiscUtil.dpToPxApp(23);//内部点的大小
  private static final int iconSize = MiscUtil.dpToPxApp(18);//录制icon大小
  //-------------------------------------------------------------------//


  private int buttonStatus;

  private int whiteColor;
  private int blackColor;
  private int accentColor;// 环及内部小点颜色
  private int transparentColor;
  private int whiteHalfColor;
  private int blackTenthColor;

  /**
   * Square of side 2*outerCircleSize around the view center; onDraw insets it by scale to get
   * contentRect.
   */
  private RectF baseRect;
  private Paint progressPaint;
  private Paint borderPaint;//最顶层的白色border圆环
  private Paint innerPaint;//夺到白色overlay的颜色区域
  private Paint gradientPaint; // 渐变圆环
  private Paint fillPaint; // 内圈小圆点

  private RectF contentRect;
  private RectF outerRect;//每一帧要绘制的扇形区域
  private RectF innerArcRect; //内层圆环区域
  /**
   * 270 degrees is 12 o'clock in Canvas angles, which run clockwise from 3 o'clock, so the arcs
   * grow clockwise from the top.
   */
  private float startAngle;
  private float angleOffset;

  private ValueAnimator sizeAnimator;
  private ValueAnimator ringAnimator;

  private List<Float> pointList;
  private List<Float> pathPoints;
  private SweepGradient sweepShader;
  /**
   * Milliseconds that map to a full 360-degree arc in onTick; set by type changes, startLongRecord
   * and setRecordDuration.
   */
  private float recordDuration = longVideoDuration;
  /**
   * Set true on each type-1002 down so that drawPhotoState rebuilds the sweep shader once on its
   * next draw and then clears the flag.
   */
  private boolean needSweepInit = true;//sweepGradient 是否需要初始化

  private boolean released;

  private long startTime;

  // video record relate
  private boolean recording;

  /**
   * Uptime of the last accepted down, used for the 500 ms debounce in both down handlers;
   * markPressTime also sets it.
   */
  private long lastClickTime;
  private long lastDownTime;

  /**
   * When false, a type-1002 down passes all its checks but does not call onShortPress.
   */
  private boolean upClickAble = true;

  private boolean solidStyle = true;


  /**
   * True while startAlphaAnimation runs; onDraw then draws only the fading inner circle instead of
   * the mode's normal state.
   */
  private boolean animating = false;

  private Bitmap finishIcon = null;//结束录制的icon

  private RectF iconRect;//icon 要绘制的区域


  /**
   * Opacity from 0 to 1 of the inner white disc, and the scale of the center dot during the fade;
   * set back to 1 when the fade ends.
   */
  private float innerAlpha = 1;//内圈的透明度

  private int defaultInnerRadius = innerCircleSize;
  private int defaultOuterRadius = outerCircleSize;

  private int innerRadius = innerCircleSize;  // 实时更新
  private float progressAngle = 0; // 动画进度
  private float scale = 1f; // 缩放比例

  private int outerRadius = outerCircleSize; // 外环半径

  private int strokeWidthCurrent = maxStrokeWidth; // 边框宽度, 缩小到 borderWidth 后保持不变

  private int centerX = buttonSize / 2;
  private int centerY = buttonSize / 2;

  /**
   * Uptime of the previous tick; onTick uses the gap since this time, not a fixed period, to
   * advance the arc.
   */
  private long lastFrameTime;


  private NormalVideoListener normalVideoListener;

  private LongVideoListener longVideoListener;


  /**
   * Runs on each timer tick. With recordDuration 60000 and a 50 ms gap, the arc gains 0.006*50 =
   * 0.3 degrees, so it reaches 360 after 60 s however unevenly the ticks arrive.
   */
  private TickTimer.TickListener timerCallback = new TickTimer.TickListener() {
    @Override
    public void onTick() {
      float progressPerMill = 360.0f / recordDuration;
      long progressInterval = SystemClock.uptimeMillis() - lastFrameTime;
      if (shutterType == shutterTypeTwo) {
        if (longVideoListener != null) {
          longVideoListener.onRecordProgress(SystemClock.uptimeMillis());
        }
      }
      progressAngle += progressPerMill * progressInterval;
      lastFrameTime = SystemClock.uptimeMillis();
      // The end is handled only while recording. The mode's listener is notified before
      // stopRecording zeroes the angle; then the timer is stopped and the radii are restored.
      if (progressAngle >= 360 && recording) {
        if (shutterType == shutterTypeTwo) {
          if (longVideoListener != null) {
            longVideoListener.onRecordStop(true);
          }
          stopRecording();
        } else {
          if (normalVideoListener != null) {
            normalVideoListener.onRecordFinish();
          }
          stopRecording();
        }
        Logger.info("ShutterButton", "animation is end, duration is " + recordDuration);
        timerHandler.stop();
        resetState();
      } else {
        invalidate();
      }
    }
  };

  public ShutterButton(Context context) {
    super(context);
    mContext = context;
    init();
  }

  public ShutterButton(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init();
  }

  public ShutterButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    init();
  }

  private int shutterType = shutterTypeOne;

  public void setShutterType(int type) {
    updateShutterType(type, solidStyle);
  }

  private TickTimer timerHandler;

  /**
   * If the type is unchanged, only solidStyle is updated. A new type resets the progress paint and
   * recordDuration and starts the fade, and in that case the solid argument is not applied.
   */
  public void updateShutterType(int type, boolean solid) {
    if (shutterType == type) {
      solidStyle = solid;
    } else {
      shutterType = type;
      if (type == shutterTypeOne) {
        progressPaint.setColor(accentColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        recordDuration = longVideoDuration;
        startAlphaAnimation();
      } else  if (type == shutterTypeTwo){
        progressPaint.setColor(accentColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        recordDuration = normalVideoDuration;
        startAlphaAnimation();
      }

    }
    Logger.info(TAG, "shutter button type is " + shutterType);
    invalidate();
  }

  private void init() {
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    accentColor = mContext.getResources().getColor(R.color.app_color);
    whiteColor = mContext.getResources().getColor(R.color.white);
    blackColor = mContext.getResources().getColor(R.color.black);
    transparentColor = mContext.getResources().getColor(R.color.transparent_background);
    whiteHalfColor = mContext.getResources().getColor(R.color.white_fifty_percent);
    blackTenthColor = mContext.getResources().getColor(R.color.black_tenth_percent);

    fillPaint = new Paint();
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setAntiAlias(true);

    gradientPaint = new Paint();
    gradientPaint.setStyle(Paint.Style.FILL);
    gradientPaint.setAntiAlias(true);

    // 进度圆环
    progressPaint = new Paint();
    progressPaint.setColor(accentColor);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(borderWidth + 1);
    progressPaint.setStrokeCap(Paint.Cap.ROUND);
    progressPaint.setAntiAlias(true);

    borderPaint = new Paint();
    borderPaint.setColor(whiteColor);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(borderWidth);
    borderPaint.setAntiAlias(true);

    baseRect = new RectF(centerX - defaultOuterRadius, centerY - defaultOuterRadius, centerX
        + defaultOuterRadius, centerY + defaultOuterRadius);

    contentRect = new RectF();

    contentRect = new RectF();

    outerRect = new RectF();

    innerArcRect = new RectF();

    pointList = new ArrayList<>();
    pathPoints = new ArrayList<>();

    startAngle = 270f;

    // timerHandler is given the main looper; onTick calls invalidate, which has to run on the UI
    // thread.
    timerHandler = new TickTimer(mContext.getMainLooper(), timerCallback);
  }

  /**
   * 0.006 degrees per millisecond is 360/60000, so 1000 ms maps to 6 degrees.
   */
  private float millisToProgress(long passMillis) {
    return passMillis * 0.006f;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Fixed size in both dimensions, ignoring the parent's measure specs; centerX and centerY
    // assume this size.
    setMeasuredDimension(buttonSize, buttonSize);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Fade frames replace the normal state for both types; type 1002 goes through drawBlink, which
    // flips the alpha first.
    if (animating) {
      if (shutterType == shutterTypeOne) {
        drawBlink(canvas);
      } else if (shutterType == shutterTypeTwo) {
        //录制动画
        drawInnerCircle(canvas);
      }
    } else {
      if (shutterType == shutterTypeOne) {
        // Shrinks baseRect about its center by scale: at scale 0.8 each side moves in by 10% of
        // the width.
        contentRect.set(baseRect.left + baseRect.width() * (1 - scale) / 2,
            baseRect.top + baseRect.height() * (1 - scale) / 2,
            baseRect.right - baseRect.width() * (1 - scale) / 2,
            baseRect.bottom - baseRect.height() * (1 - scale) / 2);
        drawPhotoState(canvas);
      } else if (shutterType == shutterTypeTwo) {
        if (recording) {
          drawRecordingState(canvas);
        } else {
          drawVideoIdle(canvas);
        }
      }
    }
    super.onDraw(canvas);
  }

  private void drawBlink(Canvas canvas) {
    // Each draw flips the alpha, so an animator value of 0.3 is drawn as 0.7, and a redraw without
    // a new value flips it back.
    innerAlpha = 1 - innerAlpha;
    drawInnerCircle(canvas);
  }

  /**
   * Recording view of type 1003: a light ring, the gradient progress arc of progressAngle degrees
   * starting at the top, and the finish icon in the middle.
   */
  private void drawRecordingState(Canvas canvas) {
    float innerColorSize = (outerRadius - ringStrokeWidth);

    // borderPaint is shared by every state, so each draw sets the color it needs; its style and
    // stroke width carry over from whichever draw set them last.
    borderPaint.setColor(Color.parseColor("#F6F6F6"));
    borderPaint.setStyle(Paint.Style.STROKE);
    canvas.drawCircle(centerX, centerY, innerColorSize, borderPaint);

    outerRect = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
    innerArcRect = new RectF(outerRect.left + ringStrokeWidth, outerRect.top + ringStrokeWidth, outerRect.right - ringStrokeWidth, outerRect.bottom - ringStrokeWidth);
    // A new shader is made each frame. Its colors run end, start, end at fractions 0, 0.55 and 0.9
    // of the circle, measured from 3 o'clock rather than from the start of the arc.
    sweepShader = new SweepGradient(innerArcRect.centerX(), innerArcRect.centerY(), new int[]{
        mContext.getResources().getColor(R.color.shutter_range_end) , mContext.getResources().getColor(R.color.shutter_range_start), mContext.getResources().getColor(R.color.shutter_range_end)}, new float[]{0, 0.55f, 0.9f});

    progressPaint.setShader(sweepShader);
    canvas.drawArc(innerArcRect, startAngle, progressAngle, false, progressPaint);

    float halfIconSize = iconSize * 0.5f;

    // The icon bitmap and its centered iconSize square are created on the first recording frame
    // and reused after that.
    if (finishIcon == null) {
      finishIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recording_finish_n);
    }
    if (iconRect == null) {
      iconRect = new RectF(centerX - halfIconSize, centerY - halfIconSize, centerX + halfIconSize, centerY + halfIconSize);
    }


    canvas.drawBitmap(finishIcon, null, iconRect, borderPaint);

  }

  /**
   * Fade frame: a white disc whose opacity follows innerAlpha, drawn over a white ring (solid) or
   * a gradient disc (not solid). Then comes a gradient center dot whose radius grows with
   * innerAlpha, up to fillCircleSize/2 at alpha 1.
   */
  private void drawInnerCircle(Canvas canvas) {
    if (solidStyle) {
      float outConsiderStroke = outerRadius - ringStrokeWidth;
      if (innerPaint == null) {
        innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(whiteColor);
        innerPaint.setStrokeWidth(ringStrokeWidth);
      }

      innerPaint.setAlpha((int) (255 * innerAlpha));


      // ringStrokeWidth / 2 is integer division, so with a 9 px ring the disc radius is
      // outerRadius - 9 - 4.
      canvas.drawCircle(centerX, centerY, outConsiderStroke - ringStrokeWidth / 2, innerPaint);

      borderPaint.setColor(whiteColor);
      borderPaint.setStyle(Paint.Style.STROKE);
      canvas.drawCircle(centerX, centerY, outConsiderStroke, borderPaint);

    } else {
      float outConsiderStroke = outerRadius - ringStrokeWidth;
      Shader shader = new LinearGradient(centerX - outConsiderStroke, centerY + outConsiderStroke, centerX + outConsiderStroke, centerY - outConsiderStroke, mContext.getResources().getColor(R.color.shutter_range_start), mContext.getResources().getColor(R.color.shutter_range_end), Shader.TileMode.CLAMP);
      gradientPaint.setStrokeWidth(ringStrokeWidth);
      gradientPaint.setColor(accentColor);
      gradientPaint.setShader(shader);
      gradientPaint.setStyle(Paint.Style.FILL);

      // The gradient disc reaches outerRadius, and the white disc over it stops ringStrokeWidth
      // short. At full alpha only a gradient ring shows; at alpha 0 the whole gradient disc shows.
      canvas.drawCircle(centerX, centerY, outConsiderStroke + ringStrokeWidth, gradientPaint);

      if (innerPaint == null) {
        innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(whiteColor);
        innerPaint.setStrokeWidth(ringStrokeWidth);
      }

      innerPaint.setAlpha((int) (255 * innerAlpha));


      canvas.drawCircle(centerX, centerY, outConsiderStroke, innerPaint);
    }

    float scaleSize = fillCircleSize * 0.5f * innerAlpha;
    // The gradient runs from the bottom-left to the top-right corner of the dot's bounding square.
    Shader shader = new LinearGradient(centerX - scaleSize, centerY + scaleSize, centerX + scaleSize, centerY - scaleSize, mContext.getResources().getColor(R.color.shutter_range_start), mContext.getResources().getColor(R.color.shutter_range_end), Shader.TileMode.CLAMP);
    fillPaint.setColor(accentColor);
    fillPaint.setShader(shader);

    canvas.drawCircle(centerX, centerY, scaleSize, fillPaint);
    //中心启动圆点
  }


  /**
   * Idle view of type 1003, scaled by scale: a filled white disc (solid) or a gradient stroke ring
   * (not solid), plus the gradient center dot.
   */
  private void drawVideoIdle(Canvas canvas) {

    if (solidStyle) {
      float solidRadius = outerRadius - ringStrokeWidth / 2;

      borderPaint.setColor(whiteColor);
      borderPaint.setStyle(Paint.Style.FILL);
      solidRadius *= scale;
      canvas.drawCircle(centerX, centerY, solidRadius, borderPaint);
    } else {
      float size = (outerRadius - ringStrokeWidth) * scale;
      Shader shader = new LinearGradient(centerX - size, centerY + size, centerX + size, centerY - size, mContext.getResources().getColor(R.color.shutter_range_start), mContext.getResources().getColor(R.color.shutter_range_end), Shader.TileMode.CLAMP);
      gradientPaint.setStrokeWidth(ringStrokeWidth);
      gradientPaint.setColor(accentColor);
      gradientPaint.setShader(shader);
      gradientPaint.setStyle(Paint.Style.STROKE);

      // The stroke is centered on size + ringStrokeWidth/2, so its outer edge lies at about
      // (outerRadius - ringStrokeWidth) * scale + ringStrokeWidth.
      canvas.drawCircle(centerX, centerY, size + ringStrokeWidth / 2, gradientPaint);
    }

    float scaleSize = fillCircleSize * 0.5f * scale;
    Shader shader = new LinearGradient(centerX - scaleSize, centerY + scaleSize, centerX + scaleSize, centerY - scaleSize, mContext.getResources().getColor(R.color.shutter_range_start), mContext.getResources().getColor(R.color.shutter_range_end), Shader.TileMode.CLAMP);
    fillPaint.setColor(accentColor);
    fillPaint.setShader(shader);

    canvas.drawCircle(centerX, centerY, scaleSize, fillPaint);


  }

  /**
   * Photo view of type 1002: a center dot sized by innerRadius and scale, a border circle just
   * inside the scaled outer radius, and the progress arc.
   */
  private void drawPhotoState(Canvas canvas) {
    if (!solidStyle) {
      float size = (innerRadius * scale * 2 / 3);
      Shader shader = new LinearGradient(centerX - size, centerY + size, centerX + size, centerY - size, mContext.getResources().getColor(R.color.shutter_range_start), mContext.getResources().getColor(R.color.shutter_range_end), Shader.TileMode.CLAMP);
      fillPaint.setColor(accentColor);
      fillPaint.setShader(shader);

      // When not solid, the border is transparent while innerRadius is at its default, and faint
      // black once startSizeAnimation has changed it.
      if (innerRadius == innerCircleSize) {
        borderPaint.setColor(transparentColor);
      } else {
        borderPaint.setColor(blackTenthColor);
      }

    } else {
      fillPaint.setShader(null);
      fillPaint.setColor(transparentColor);
      borderPaint.setStyle(Paint.Style.STROKE);
      borderPaint.setStrokeWidth(borderWidth);//border 的宽度
      borderPaint.setColor(whiteColor);//border颜色,白色
    }

    //中心小圆点 背景圆点 fillPaint
    if (innerRadius > minInnerRadius) {//最里层点的大小
      canvas.drawCircle(centerX, centerY, innerRadius * scale, fillPaint);
    } else {
      canvas.drawCircle(centerX, centerY, 0, fillPaint);
    }

    // outerRect follows scale on every frame; the border radius centerX - innerArcRect.left equals
    // outerRadius*scale - ringStrokeWidth.
    outerRect = new RectF(centerX - outerRadius * scale, centerY - outerRadius * scale, centerX + outerRadius * scale, centerY + outerRadius * scale);

    innerArcRect = new RectF(outerRect.left + ringStrokeWidth, outerRect.top + ringStrokeWidth, outerRect.right - ringStrokeWidth, outerRect.bottom - ringStrokeWidth);

    canvas.drawCircle(centerX, centerY, (centerX - innerArcRect.left), borderPaint);//绘制 环外border

    // The sweep shader is built only after a down or on the first draw, whereas drawRecordingState
    // rebuilds its shader every frame.
    if (needSweepInit) {
      sweepShader = new SweepGradient(innerArcRect.centerX(), innerArcRect.centerY(), new int[]{
          mContext.getResources().getColor(R.color.shutter_range_end) , mContext.getResources().getColor(R.color.shutter_range_start), mContext.getResources().getColor(R.color.shutter_range_end)}, new float[]{0, 0.55f, 0.9f});
      progressPaint.setShader(sweepShader);
      needSweepInit = false;
    }
    canvas.drawArc(innerArcRect, startAngle, progressAngle, false, progressPaint);//绘制进度条
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // check press inside button

    if (event.getAction() == MotionEvent.ACTION_DOWN && !isInsideButton(event.getX(), event.getY())) {
      return false;
    }
    return handleTouchAction(event);
  }


  /**
   * Square hit box: at scale 1 with a 3 dp border, a touch counts within 35 + 3 + 10 = 48 dp of
   * the center on each axis, inside the 120 dp view.
   */
  private boolean isInsideButton(float x, float y) {
    return (Math.abs(x - centerX) < (defaultOuterRadius + borderWidth) * scale + MiscUtil.dpToPxApp(10))
        && (Math.abs(y - centerY) < (defaultOuterRadius + borderWidth) * scale + MiscUtil.dpToPxApp(10));
  }

  /**
   * Returns true for every action so the rest of an accepted gesture keeps arriving; type 1003
   * acts only on the down.
   */
  private boolean handleTouchAction(MotionEvent event) {
    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        if (shutterType == shutterTypeOne) {
          onNormalActionDown();
          // Marks the sweep shader for rebuild on the next photo draw; the up clears the flag
          // again.
          needSweepInit = true;
        } else if (shutterType == shutterTypeTwo) {
          onLongActionDown();
        }
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (shutterType == shutterTypeOne) {
          onNormalActionUp();
          needSweepInit = false;
        } else if (shutterType == shutterTypeTwo) {
          onNormalAbort();
        }
        return true;

      default:
        return true;
    }
  }

  private void onNormalAbort() {

  }

  /**
   * Checks run in order: debounce, listener busy, then recording or locked. Only the busy check
   * returns before lastClickTime is updated, so refusing a busy press does not restart the 500 ms
   * window. Example: with downs at 1000 ms and 1300 ms, the second is dropped.
   */
  private void onNormalActionDown() {
    Logger.info(TAG, "shutter button normal action down");
    long downTime = SystemClock.uptimeMillis();
    if (downTime - lastClickTime < 500) {
      return;
    }

    if (normalVideoListener != null && normalVideoListener.isBusy()) {
      return;
    }
    lastClickTime = SystemClock.uptimeMillis();
    if (recording || buttonStatus == statusLocked) {
      return;
    }
    if (upClickAble) {
      if (normalVideoListener != null) {
        normalVideoListener.onShortPress();
      }
    }
  }

  /**
   * Press triggered from code; does nothing in type 1003.
   */
  public void triggerPress() {
    if (shutterType == shutterTypeOne) {
      onNormalActionDown();
    }
  }


  /**
   * Toggles. When idle, it sets the 60 s duration, marks recording and starts ticks measured from
   * now. When recording, it stops the timer and clears the arc without calling any listener.
   */
  public void startLongRecord() {
    if (!recording) {
      recordDuration = normalVideoDuration;
      recording = true;
      lastFrameTime = SystemClock.uptimeMillis();
      // The arguments passed are 0 and 50; onTick measures real elapsed time, so the speed of the
      // arc does not depend on this period.
      timerHandler.start(0L, 50L);
    } else {
      timerHandler.stop();
      stopRecording();
    }
  }

  /**
   * Stops only after more than 1000 ms, found by turning the angle back into milliseconds: 7
   * degrees of 60000 ms is about 1167 ms. progressAngle is left as it is; stopRecording or reset
   * clears it.
   */
  public void stopLongRecord() {
    if (recording) {
      if (progressAngle * recordDuration / 360 > 1000) {
        recording = false;
        timerHandler.stop();
        if (longVideoListener != null) {
          longVideoListener.onRecordStop(true);
        }
      }
    }

  }

  /**
   * Release triggered from code; does nothing in type 1003.
   */
  public void triggerRelease() {
    if (shutterType == shutterTypeOne) {
      onNormalActionUp();
    }
  }

  public int getViewHeight() {
    return buttonSize;
  }

  /**
   * Busy or pending ends the release early, after released has been set. A release within 300 ms
   * of lastDownTime counts as a short press. Otherwise an active recording is stopped and the
   * listener is told it finished.
   */
  private void onNormalActionUp() {
    Logger.info(TAG, "shutter button normal action up");
    released = true;
    if (buttonStatus == statusBusy || buttonStatus == statusPending) {
      return;
    }
    long candidateTime = SystemClock.uptimeMillis();
    if (candidateTime - lastDownTime < shortPressThreshold) {
      if (normalVideoListener != null) {
        normalVideoListener.onShortPress();
      }
    } else if (recording) {
      stopRecording();
      if (normalVideoListener != null) {
        normalVideoListener.onRecordFinish();
      }
    } else {
      return;
    }
  }

  /**
   * Debounced like the normal down, and on APIs below 18 a toast is shown instead. While
   * recording, it asks stopLongRecord to stop. Otherwise it only calls onLongPressStart and does
   * not start the timer itself.
   */
  private void onLongActionDown() {
    if (SystemClock.uptimeMillis() - lastClickTime < 500) {
      return;
    }
    lastClickTime = SystemClock.uptimeMillis();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      CustomToast.makeText(mContext, R.string.str_api_low, Toast.LENGTH_SHORT).show();
      return;
    }
    if (recording){
      stopLongRecord();
    } else {
      if (longVideoListener != null) {
        longVideoListener.onLongPressStart();
      }
    }
  }

  /**
   * Both known types stop the ticks, restore the radii and zero the arc; any other value does
   * nothing.
   */
  public void reset(int type) {
    switch (type) {
      case shutterTypeOne:
      case shutterTypeTwo:
        if (timerHandler != null) {
          timerHandler.stop();
        }
        resetState();
        progressAngle = 0;
    }
  }

  //LongVideo---------------
  public void setShutterButtonLongVideoEventListener(
      LongVideoListener longVideoListener) {
    this.longVideoListener = longVideoListener;
  }

  public void setShutterNormalVideoEventListener(NormalVideoListener normalVideoListener) {
    this.normalVideoListener = normalVideoListener;
  }

  //Normal------------------------
  public void setSolidStyle(boolean state) {
    this.solidStyle = state;
    invalidate();
  }

  @Keep
  public void setScale(float scaleValue) {
    scale = scaleValue;
    invalidate();
  }

  public void refreshDisplay() {
    invalidate();
  }

  public void refreshOverlay() {
    invalidate();
  }


  public void setUpClickAble(boolean upClickAble) {
    this.upClickAble = upClickAble;
  }

  public boolean getUpClickAble() {
    return upClickAble;
  }


  /**
   * Grows outerRadius from outerCircleSize to half the button size, and each frame subtracts
   * (outerRadius - outerCircleSize)/6 from innerRadius and strokeWidthCurrent. The offset is
   * measured from the start, so the shrinking speeds up: at 3x density an outerRadius of 141 px
   * gives 36/6 = 6 px per frame. Each floor is applied on the frame after a value reaches or
   * passes it.
   */
  private void startSizeAnimation(int duration) {
    sizeAnimator = ObjectAnimator.ofInt(new int[]{outerCircleSize, buttonSize / 2});
    sizeAnimator.setDuration(duration);
    sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        outerRadius = (int) animation.getAnimatedValue();
        int offset = (outerRadius - outerCircleSize) / 6;
        if (innerRadius <= minInnerRadius) {
          innerRadius = minInnerRadius;
        } else {
          innerRadius = innerRadius - offset;
        }
        if (strokeWidthCurrent <= borderWidth) {
          strokeWidthCurrent = borderWidth;
        } else {
          strokeWidthCurrent = strokeWidthCurrent - offset;
        }

        invalidate();

      }
    });
    sizeAnimator.start();
  }

  /**
   * Animates between 10 dp and 35 dp but only triggers redraws; the animated value is not read.
   */
  private void startRingAnimation(int duration) {
    ringAnimator = ObjectAnimator.ofInt(new int[]{MiscUtil.dpToPxApp(10), MiscUtil.dpToPxApp(35)});
    ringAnimator.setDuration(duration);
    ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
      }
    });
    ringAnimator.start();
  }

  /**
   * A single value makes the animator run from 0 to 1 over 200 ms. Each update sets innerAlpha and
   * animating, and the end restores full alpha and the normal state.
   */
  private void startAlphaAnimation() {
    ValueAnimator animator = ValueAnimator.ofFloat(1);
    animator.setDuration(alphaAnimDuration);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        innerAlpha = (float) animation.getAnimatedValue();
        animating = true;
        invalidate();
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        innerAlpha = 1f;
        animating = false;
        invalidate();
      }
    });
    animator.start();
  }

  /**
   * Cancels both size animators and restores the default radii and stroke. The redraw is posted
   * after 1000 ms rather than done now, and progressAngle is not changed here.
   */
  public void resetState() {
    if (ringAnimator != null) {
      ringAnimator.cancel();
    }
    if (sizeAnimator != null) {
      sizeAnimator.cancel();
    }
    innerRadius = innerCircleSize;
    outerRadius = outerCircleSize;
    strokeWidthCurrent = maxStrokeWidth;
    postInvalidateDelayed(1000);
  }

  /**
   * Clears the recording flag and the arc but leaves timerHandler running; callers such as onTick
   * and startLongRecord stop it themselves.
   */
  public void stopRecording() {
    this.recording = false;
    progressAngle = 0;
    invalidate();
  }

  public void markPressTime() {
    lastClickTime = SystemClock.uptimeMillis();
  }

  /**
   * One of the status constants; only the type-1002 touch handlers read it.
   */
  public void setButtonStatus(int buttonStatus) {
    this.buttonStatus = buttonStatus;
  }


  /**
   * Milliseconds for a full arc; 0 makes the step per millisecond infinite, so a recording then
   * ends on its next tick.
   */
  public void setRecordDuration(float duration) {
    this.recordDuration = duration;
  }

  @Override
  public void buildDrawingCache(boolean autoScale) {
    super.buildDrawingCache(autoScale);
  }

  @Override
  public void buildDrawingCache() {
    super.buildDrawingCache();
  }
}
