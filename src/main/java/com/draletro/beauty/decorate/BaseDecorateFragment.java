/*
 * Layers three kinds of decoration over a media preview: paint strokes on a CanvasView, draggable
 * emoji stickers chosen in a child GalleryFragment, and one text caption that is typed inline in a
 * movable bar or edited in a child TextDecorateFragment and then shown as a TextTouchView sticker.
 * Tool buttons, taps on the ornament layer and callbacks from both child fragments all change
 * shared state fields (editState, textState, textSubState, selectedEmojiIndex, galleryVisible).
 * Those changes are reported to a DecorateCallback taken from the parent fragment. Subclasses
 * supply bindViews, setToolbarVisible and applyThemeStyle. setupViews wires everything from
 * onCreateView, and captureContent flattens the finished layers into one bitmap.
 */
package com.draletro.beauty.decorate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.KeyboardUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.draletro.beauty.uimodule.statusbar.StatusBarUtil;
import com.lemon.faceu.common.io.TextLengthUtils;
import com.lemon.faceu.common.storage2.EmojiInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.camera.CameraFilterBase;
import com.draletro.beauty.gallery.GalleryFragment;
import com.draletro.beauty.report.event.DecorateReporter;
import com.draletro.beauty.report.stats.StatsHelper;
import com.draletro.beauty.uimodule.view.common.CommonButton;
import com.draletro.beauty.view.CanvasView;
import com.draletro.beauty.view.ColorPicker;
import com.draletro.beauty.view.EmojiView;
import com.draletro.beauty.view.KeyDownEditText;
import com.draletro.beauty.view.MoveRelativeLayout;
import com.draletro.beauty.view.TextTouchView;
import com.draletro.beauty.view.TouchableView;

import java.util.ArrayList;

public abstract class BaseDecorateFragment extends Fragment implements TextDecorateFragment.TextResultCallback, GalleryFragment.GalleryCallback {
    public void onDecorateIdle() {}

    public void onDecorateReset() {}

    RelativeLayout rootLayout;
    /**
     * Called with false when the inline edit text or the cancel path of onTextResult takes over
     * the screen, and with true whenever text input is confirmed or discarded.
     */
    abstract void setToolbarVisible(boolean isVisible);

    public Button getPaintButton() {
        return paintButton;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again in onSaveInstanceState. removeTextFragment, hideGallery, toggleChartlet and
        // handleTextTool return early while it is true, because commit() on a fragment transaction
        // throws once the state has been saved.
        instanceStateSaved = false;
    }

    boolean isInstanceStateSaved() {
        return instanceStateSaved;
    }

    /**
     * Each notify helper forwards to the parent's DecorateCallback and does nothing when onAttach
     * could not obtain one.
     */
    void notifyEditLock(boolean isEdit) {
        if (callback != null) callback.onEditLockChanged(isEdit);
    }

    void notifyPaintLock(boolean isLocked) {
        if (callback != null) callback.onPaintLockChanged(isLocked);
    }

    void notifyFragmentStarted() {
        if (callback != null) callback.onFragmentStarted();
    }

    static final String TAG = "Movie.FragmentDecorate";
    /**
     * editState takes STATE_IDLE, STATE_GALLERY, STATE_EDITING or STATE_PAINT. textState reuses
     * the first three with its own meaning: STATE_EDITING means there is no caption yet,
     * STATE_IDLE means the caption lives in the inline move bar, and STATE_GALLERY means it is
     * shown as the TextTouchView sticker or is being edited in TextDecorateFragment.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_GALLERY = 1;

    // 添加文字时候的状态
    static final int STATE_EDITING = 2;

    static final int STATE_PAINT = 3;
    /**
     * Values for setMediaSource. reportSourceEvent maps them to a DecorateReporter.MediaType; any
     * other value, including the initial -1 of mediaSource, sends no report.
     */
    public static final int SOURCE_PHOTO = 0;
    public static final int SOURCE_ALBUM = 1;

    /* 输入框所处的模式: 编辑模式，显示模式，隐藏模式 */
    static final int MODE_EDIT = 0;
    /**
     * The mode is saved as an int under key 20002 in the intro store. When a new caption is
     * started, MODE_EDIT opens TextDecorateFragment and MODE_SHOW opens the inline edit text in
     * the move bar.
     */
    static final int MODE_SHOW = 1;
    static final int MODE_HIDE = 2;

    /**
     * textSubState is INPUT_TYPING while text is being entered and INPUT_CONFIRMED once it has
     * been committed; confirmTextInput acts only in the typing state.
     */
    static final int INPUT_TYPING = 0;
    static final int INPUT_CONFIRMED = 1;
    /**
     * Value of selectedEmojiIndex while no emoji is being edited; any other value is an index into
     * emojiViews.
     */
    static final int NO_SELECTION = -1;
    /**
     * Duration in milliseconds of the ValueAnimators that slide the move bar and fly the text
     * sticker into place.
     */
    static final int ANIM_DURATION = 300;
    static final int MAX_TEXT_LENGTH = 34;
    /**
     * Height of the move bar in pixels, converted from 40 dp once when the class is initialised.
     * It is subtracted when expandedY is computed and halved when collapsedY is computed.
     */
    static final int MOVE_LAYOUT_HEIGHT = MiscUtil.dpToPxApp(40.0F);
    /**
     * Holds the parent fragment cast in onAttach. It stays null when there is no parent or the
     * cast fails, so every use checks for null first.
     */
    DecorateCallback callback;
    FragmentManager fragmentManager;
    RelativeLayout contentLayout;
    RelativeLayout toolLayout;
    OrnamentLayout ornamentLayout;
    CanvasView canvasView;
    TextTouchView textTouchView;
    ColorPicker colorPicker;

    String getTimeString() {
        return "0";
    }

    abstract void applyThemeStyle(boolean nightMode);

    CommonButton paintButton, paintUndoButton;
    CommonButton textButton;
    CommonButton paintBackButton, chartletButton;
    TextDecorateFragment textFragment;
    String textContent;
    /**
     * -1 is 0xFFFFFFFF, opaque white in ARGB, until onTextResult or createTextBitmap stores a
     * chosen color. It is passed to TextDecorateFragment as "colorStr".
     */
    int textColor = -1;
    /**
     * List order is both the list index and the drawing order inside emojiLayout.
     * refreshEmojiListeners keeps each view's stored list index equal to its position.
     */
    ArrayList<EmojiView> emojiViews;
    RelativeLayout emojiLayout;
    ArrayList<Button> toolButtons;
    ImageView paintIcon, undoIcon;
    RelativeLayout toolsLayout;
    FrameLayout galleryLayout;
    Animation subtitleFadeoutAnim;
    /**
     * Read from the "decorate_type" argument and forwarded unchanged to TextDecorateFragment.
     */
    int decorateType;
    boolean instanceStateSaved;
    /**
     * Width over height of the content area. It starts as the screen ratio and is replaced by the
     * "content_ratio" argument in onCreate when arguments exist; layoutContentArea divides the
     * screen width by it.
     */
    float contentRatio = (float) MiscUtil.getScreenWidth() / MiscUtil.getScreenHeight();
    /**
     * collapsedY places the centre of the move bar at this fraction of contentHeight.
     */
    float GOLDEN_RATIO = 0.618F;

    /**
     * Color from the previous canvas color change; canvasColorListener skips re-tinting the undo
     * bitmap when the new color equals it.
     */
    int lastPaintColor;

    /**
     * Implemented by the parent fragment. It receives edit and paint lock changes, entering and
     * leaving editing, the end of a tool interaction, the start of any user action, and onStart of
     * this fragment.
     */
    public interface DecorateCallback {
        void onEditLockChanged(boolean isEdit);
        void onPaintLockChanged(boolean isLocked);
        void onEditingChanged(boolean show);
        void onInteractionDone();
        void onActionStart();
        void onFragmentStarted();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The child fragment manager holds TextDecorateFragment and GalleryFragment. The
        // animations are loaded once here and reused on every toggle.
        fragmentManager = getChildFragmentManager();
        galleryShowAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_gallery_show);
        galleryHideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_gallery_hide);
        colorBarShowAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_color_bar_show);
        colorBarHideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_color_bar_hide);
        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        subtitleFadeoutAnim = AnimationUtils.loadAnimation(AppCore.getInstance().getContext(), R.anim.subtitle_fadeout);
        emojiViews = new ArrayList<>();
        // Without arguments, decorateType stays 0 and contentRatio keeps the screen-ratio default.
        if (getArguments() != null) {
            decorateType = getArguments().getInt("decorate_type");
            contentRatio = getArguments().getFloat("content_ratio");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceStateSaved = true;
    }

    @Override
    public void onDestroyView() {
        // keyboardListener may still be registered if the keyboard was never measured. The fields
        // are then nulled, and the animation end handlers check them, because those handlers can
        // fire after the view is destroyed.
        if (contentLayout != null) {
            contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
        canvasView = null;
        if (ornamentLayout != null) {
            ornamentLayout.removeAllViews();
            ornamentLayout.setOnClkScreen(null);
            ornamentLayout = null;
        }
        if (moveLayout != null) {
            moveLayout.setOnEditContent(null);
            moveLayout = null;
        }
        moveEditText.setOnEditorActionListener(null);
        moveEditText.removeTextChangedListener(textWatcher);
        moveEditText = null;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A parent that is not a DecorateCallback throws ClassCastException, which is logged
            // here. A missing parent casts to null. In both cases callback stays null.
            callback = (DecorateCallback) getParentFragment();
        } catch (Exception e) {
            Logger.e("onAttach error", e.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores ADJUST_RESIZE on the host window, undoing the ADJUST_NOTHING that setupViews
        // and keyboardListener set once a keyboard height is known.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_dec_extra_content_base, container, false);
        setupViews(rootView);
        return rootView;
    }

    /**
     * Order matters. findViews fills the fields that bindViews and the rest use. initBrushBitmap
     * needs canvasView and fills brushPixels, which the color picker listener set in setListeners
     * re-tints. layoutContentArea sets contentTopOffset, which the expandedY formula below depends
     * on.
     */
    public void setupViews(View view) {
        findViews(view);
        bindViews(view);
        initBrushBitmap();
        initUndoBitmap();
        setListeners();
        layoutContentArea();
        // Key 20002 holds the saved input mode. Key 20003 holds the keyboard height that
        // keyboardListener wrote in an earlier session; 0 means it has never been measured.
        savedInputMode = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20002, MODE_SHOW);
        keyboardHeight = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20003, 0);
        // With a known keyboard height, the move bar is placed directly above the keyboard, and
        // the window switches to ADJUST_NOTHING so that opening the keyboard does not resize the
        // layout. Example: screen 2400, keyboard 1000, bar 120 px, offset 0 gives expandedY = 2400
        // - 1000 - 120 - 0 = 1280.
        if (keyboardHeight != 0) {
            expandedY = MiscUtil.getScreenHeightCompat(getActivity()) - keyboardHeight - MOVE_LAYOUT_HEIGHT - contentTopOffset;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MOVE_LAYOUT_HEIGHT);
            layoutParams.setMargins(0, expandedY, 0, 0);

            moveLayout.setYLocation(expandedY);
            moveLayout.setLayoutParams(layoutParams);
            moveLayout.invalidate();
            layoutAdjusted = true;

            if (getActivity() != null) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // After recreation, child fragments already exist in the manager. textFragment is looked
        // up again by its container and is null when none was restored.
        FragmentManager fragmentManager = getChildFragmentManager();
        textFragment = (TextDecorateFragment) fragmentManager.findFragmentById(R.id.fl_frag_decorate_text);
        // If no gallery is attached, an instance is kept or created and galleryAdded is cleared so
        // showGallery adds it. Otherwise the restored instance is adopted and shown or hidden to
        // match galleryVisible, and the chartlet button selection is set to match.
        if (fragmentManager.findFragmentById(R.id.fl_frag_decorate_gallery) == null) {
            if (galleryFragment == null) {
                galleryFragment = new GalleryFragment();
            }
            galleryAdded = false;
        } else {
            galleryAdded = true;
            FragmentTransaction ft = this.fragmentManager.beginTransaction();
            galleryFragment = (GalleryFragment) fragmentManager.findFragmentById(R.id.fl_frag_decorate_gallery);
            if (galleryVisible) {
                chartletButton.setSelected(true);
                ft.show(galleryFragment);
            } else {
                chartletButton.setSelected(false);
                ft.hide(galleryFragment);
            }
            ft.commit();
        }
        notifyFragmentStarted();
    }

    /**
     * A new GalleryFragment is created here on every view creation; onStart swaps in the restored
     * instance when the manager still holds one.
     */
    protected void findViews(View rootView) {
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root_view);
        toolsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_frag_decorate_tools);
        textButton = (CommonButton) rootView.findViewById(R.id.btn_frag_decorate_dialog);
        chartletButton = (CommonButton) rootView.findViewById(R.id.btn_frag_decorate_chartlet);
        paintButton = (CommonButton) rootView.findViewById(R.id.btn_frag_decorate_paint);
        paintUndoButton = (CommonButton) rootView.findViewById(R.id.btn_frag_decorate_paint_undo);
        paintBackButton = (CommonButton) rootView.findViewById(R.id.btn_frag_decorate_paint_back);
        moveLayout = (MoveRelativeLayout) rootView.findViewById(R.id.rl_frag_decorate_move);
        moveEditText = (KeyDownEditText) rootView.findViewById(R.id.et_frag_decorate_move);
        moveTextView = (TextView) rootView.findViewById(R.id.tv_frag_decorate_move);

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_frag_decorate_content);

        ornamentLayout = (OrnamentLayout) rootView.findViewById(R.id.rl_frag_decorate_ornament);
        colorPicker = (ColorPicker) rootView.findViewById(R.id.iv_frag_decorate_colorview);
        canvasView = (CanvasView) rootView.findViewById(R.id.dt_frag_decorate_canvas);
        textTouchView = (TextTouchView) rootView.findViewById(R.id.iv_frag_decorate_text);
        emojiLayout = (RelativeLayout) rootView.findViewById(R.id.rl_frag_decorate_emoji);
        toolLayout = (RelativeLayout) rootView.findViewById(R.id.rl_frag_decorate_tool);
        galleryLayout = (FrameLayout) rootView.findViewById(R.id.fl_frag_decorate_gallery);
        paintIcon = (ImageView) rootView.findViewById(R.id.iv_frag_decorate_paint);
        undoIcon = (ImageView) rootView.findViewById(R.id.iv_frag_decorate_undo);

        // keyDownListener sends the Enter key to confirmTextInput.
        moveEditText.setKeyDownLsn(keyDownListener);
        // Tab indices used elsewhere follow this order: TAB_INDEX_0 with paint in togglePaint,
        // TAB_INDEX_1 with the chartlet in toggleChartlet, and TAB_INDEX_2 with text.
        toolButtons = new ArrayList<>();
        toolButtons.add(paintButton);
        toolButtons.add(chartletButton);
        toolButtons.add(textButton);

        galleryFragment = new GalleryFragment();
    }

    abstract public void bindViews(View rootView);

    public void setListeners() {
        // The watcher is kept in a field so that onDestroyView can remove it again.
        textWatcher = TextLengthUtils.limitInputLength(moveEditText, MAX_TEXT_LENGTH);
        moveEditText.addTextChangedListener(textWatcher);

        chartletButton.setOnClickListener(emojiClickListener);
        textButton.setOnClickListener(textClickListener);
        paintButton.setOnClickListener(paintClickListener);
        paintUndoButton.setOnClickListener(undoClickListener);
        paintBackButton.setOnClickListener(backClickListener);
        ornamentLayout.setOnClkScreen(ornamentListener);

        moveLayout.setOnEditContent(new MoveRelativeLayout.OnEditContentListener() {
            @Override
            public void onEditContent() {
                startTextEdit();
            }
        });
        textTouchView.setTouchOnClk(textTouchListener);

        colorPicker.setColorPickerCallBack(new ColorPicker.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                canvasView.setPaintColor(color);

                // Re-tints the brush icon by keeping each pixel's alpha byte and replacing its RGB
                // with the picked color. Example: pixel 0x80123456 with color 0xFF00FF00 gives
                // 0x80000000 + 0x00FF00 = 0x8000FF00.
                for (int i = 0; i < brushPixels.length; i++) {
                    brushPixels[i] &= 0xff000000;
                    brushPixels[i] += 0xffffff & color;
                }
                brushBitmap = Bitmap.createBitmap(brushPixels, brushWidth, brushHeight, Bitmap.Config.ARGB_8888);
                paintButton.setBackgroundDrawable(new BitmapDrawable(getResources(), brushBitmap));
            }
        });

        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME Done action or to a key-down Enter event. For IME actions the
                // event can be null, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    notifyActionStart();
                    KeyboardUtil.hideKeyboard(getActivity(), moveEditText);

                    // Non-empty text moves into moveTextView, and the bar slides back to
                    // collapsedY through collapseInputLayout. MODE_SHOW is saved so the next new
                    // caption opens inline again.
                    if (!StringUtils.isEmpty(moveEditText.getText().toString())) {
                        moveTextView.setText(moveEditText.getText().toString());
                        moveTextView.setVisibility(View.VISIBLE);
                        moveEditText.setVisibility(View.INVISIBLE);
                        collapseInputLayout();

                        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20002, MODE_SHOW);
                        textState = STATE_IDLE;
                        textSubState = INPUT_CONFIRMED;
                        setEmojiTouchAble(true);
                    } else {
                        // Empty text discards the caption. textState returns to STATE_EDITING, so
                        // the next text tap starts fresh. transitioning is cleared here because no
                        // collapse animation will run to clear it.
                        moveLayout.setVisibility(View.INVISIBLE);
                        editState = STATE_IDLE;
                        textState = STATE_EDITING;
                        textSubState = INPUT_CONFIRMED;
                        ButtonSwitchAnimator.expandButtons(toolButtons, ButtonSwitchAnimator.TAB_INDEX_2);
                        setEmojiTouchAble(true);
                        transitioning = false;
                    }

                    // Both branches bring back the paint and chartlet buttons and the toolbar;
                    // returning true consumes the action.
                    paintButton.setVisibility(View.VISIBLE);
                    chartletButton.setVisibility(View.VISIBLE);
                    setToolbarVisible(true);

                    return true;
                }
                return false;
            }
        };
        moveEditText.setOnEditorActionListener(editorActionListener);

        // These three listeners hide the toolbar while a stroke is drawn, re-tint and show the
        // undo button when the color changes, and toggle undo visibility with the path count.
        canvasView.setListeners(canvasActionListener, canvasColorListener, canvasUndoListener);
    }


    /**
     * Returns null when hasDecorateContent is false. Otherwise it draws contentLayout, with its
     * paint, emoji and text layers, into an ARGB bitmap of screen width by contentHeight. The draw
     * filter turns on anti-aliasing and bitmap filtering. A height above the screen is only
     * logged.
     */
    public Bitmap captureContent() {
        if (hasDecorateContent()) {
            if (contentHeight > MiscUtil.getScreenHeight()) {
                Logger.e(TAG, "decorate layout height:%d", contentHeight);
            }
            Bitmap decorateContent = Bitmap.createBitmap(MiscUtil.getScreenWidth(), contentHeight,
                                        Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(decorateContent);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                    Paint.FILTER_BITMAP_FLAG));
            contentLayout.draw(canvas);
            return decorateContent;
        }
        return null;
    }

    /**
     * With an inline caption (STATE_IDLE), the edit text is read, since it keeps its text after
     * confirmation. With a sticker (STATE_GALLERY), textContent is returned. With no caption, the
     * result is "".
     */
    public String getTextContent() {
        String content = "";
        if (textState == STATE_IDLE) {
            if (moveEditText != null) {
                content = moveEditText.getText().toString();
            }
        } else if (textState == STATE_GALLERY) {
            content = textContent;
        }
        Logger.d("testLog", content);
        return content;
    }

    /**
     * Hides the keyboard, expands the tool buttons and animates the bar's top margin from
     * expandedY to collapsedY. Bar and ornament touch stay off until the animation ends, and
     * editState becomes STATE_IDLE only at the end.
     */
    public void collapseInputLayout() {
        notifyActionStart();
        setEmojiTouchAble(false);

        KeyboardUtil.hideKeyboard(getActivity(), moveEditText);
        //资源按钮可以编辑
        ButtonSwitchAnimator.expandButtons(toolButtons, ButtonSwitchAnimator.TAB_INDEX_2);
        moveLayout.setTouchAble(false);
        ornamentLayout.setTouchAble(false);

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setTarget(moveLayout);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (moveLayout != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moveLayout.getLayoutParams();
                    // The margin runs linearly from expandedY at fraction 0 to collapsedY at
                    // fraction 1. Example: expandedY 1280, collapsedY 1126, fraction 0.5 gives
                    // 1280 - 0.5 * 154 = 1203.
                    params.setMargins(0, (int) (expandedY - (float) animation.getAnimatedValue() * (expandedY - collapsedY)), 0, 0);
                    moveLayout.setLayoutParams(params);
                    moveLayout.setYLocation(collapsedY);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ornamentLayout.setClickable(false);
                setEmojiTouchAble(false);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A null context means the fragment was detached while the animation ran, so the
                // views are not touched.
                if (getContext() == null) {
                    return;
                }
                transitioning = false;
                moveLayout.setTouchAble(true);
                ornamentLayout.setClickable(true);
                ornamentLayout.setTouchAble(true);
                editState = STATE_IDLE;
                setEmojiTouchAble(true);
            }
        });
        animator.setDuration(ANIM_DURATION).start();
    }

    void notifyActionStart() {
        if (callback != null) {
            callback.onActionStart();
        }
    }

    /**
     * 文字贴纸从起始位置移动到目标位置的动画
     */
    float lastAnimFraction = 0;
    /**
     * Moves the sticker from the start location by fraction deltas: each frame moves it by
     * distance × (fraction − previous fraction), so the steps add up to the full distance at
     * fraction 1. Example: distanceX 300 with fractions 0.2 then 0.5 moves 60, then 90. The
     * distances are read after setStartLocation has been set up.
     */
    public void animateTextTouchIn() {
        notifyActionStart();
        setEmojiTouchAble(false);

        textTouchView.setStartLocation(contentTopOffset);
        textTouchView.setVisibility(View.VISIBLE);
        final float distanceX = textTouchView.getDistanceX();
        final float distanceY = textTouchView.getDistanceY();

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setTarget(textTouchView);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Frames with no forward progress, such as the first at fraction 0, move nothing,
                // but lastAnimFraction is still updated.
                if ((float) valueAnimator.getAnimatedValue() - lastAnimFraction > 0 && (float) valueAnimator.getAnimatedValue() - lastAnimFraction < 1) {
                    translateX = distanceX * ((float) valueAnimator.getAnimatedValue() - lastAnimFraction);
                    translateY = distanceY * ((float) valueAnimator.getAnimatedValue() - lastAnimFraction);
                    textTouchView.moveBy(translateX, translateY);
                }
                lastAnimFraction = (float) valueAnimator.getAnimatedValue();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ornamentLayout.setClickable(false);
                textTouchView.setTouchAble(false);
                setEmojiTouchAble(false);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getContext() == null) {
                    return;
                }
                ornamentLayout.setClickable(true);
                // Reset so the next call starts its deltas from 0 again.
                lastAnimFraction = 0;
                editState = STATE_IDLE;
                setEmojiTouchAble(true);
                textTouchView.setTouchAble(true);
            }
        });
        animator.setDuration(ANIM_DURATION).start();
    }

    @Override
    public void onTextResult(boolean isConfirmed, String contentStr, int colorValue, Bitmap textBitmap) {
        notifyActionStart();

        // The keyboard height is read again because keyboardListener may have stored it after
        // setupViews ran. expandedY is then recomputed, and the bar is placed once if that has not
        // happened yet.
        keyboardHeight = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20003, 0);
        expandedY = MiscUtil.getScreenHeightCompat(getActivity()) - keyboardHeight - MOVE_LAYOUT_HEIGHT - contentTopOffset;
        if (!layoutAdjusted && keyboardHeight != 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(moveLayout.getWidth(),
                    moveLayout.getHeight());
            layoutParams.setMargins(0, expandedY, 0, 0);
            moveLayout.setYLocation(expandedY);
            moveLayout.setLayoutParams(layoutParams);
            moveLayout.invalidate();
            layoutAdjusted = true;
        }

        // The text fragment is removed before the result is applied; removal does nothing while
        // state is saved.
        removeTextFragment();
        textContent = contentStr;

        // Confirmed and empty means no caption: textState goes back to STATE_EDITING. Confirmed
        // with text shows textBitmap as the sticker, places it with initLocation only the first
        // time, animates it in and saves MODE_EDIT so later text taps reopen the fragment.
        if (isConfirmed) {
            if (StringUtils.isEmpty(contentStr)) {
                textTouchView.setVisibility(View.GONE);
                moveLayout.setVisibility(View.INVISIBLE);
                editState = STATE_IDLE;
                textState = STATE_EDITING;
                textSubState = INPUT_TYPING;
                setEmojiTouchAble(true);
                ornamentLayout.setClickable(true);
            } else {
                moveLayout.setVisibility(View.INVISIBLE);

                textColor = colorValue;
                textTouchView.setBitmap(textBitmap);
                if (firstTextShow) {
                    textTouchView.initLocation();
                    firstTextShow = false;
                }
                animateTextTouchIn();

                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20002, MODE_EDIT);

                textState = STATE_GALLERY;
                textSubState = INPUT_CONFIRMED;
            }

            chartletButton.setVisibility(View.VISIBLE);
            paintButton.setVisibility(View.VISIBLE);
            textButton.setVisibility(View.VISIBLE);
            setToolbarVisible(true);

            ButtonSwitchAnimator.expandButtons(toolButtons, ButtonSwitchAnimator.TAB_INDEX_2);
            if (callback != null) {
                callback.onEditingChanged(false);
            }
            editActive = false;
        } else {
            moveEditText.setText(textContent);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(moveLayout.getWidth(), moveLayout.getHeight());
            layoutParams.setMargins(0, expandedY, 0, 0);
            moveLayout.setLayoutParams(layoutParams);
            KeyboardUtil.showKeyboard(moveEditText);
            textTouchView.setVisibility(View.GONE);
            moveLayout.setVisibility(View.VISIBLE);
            moveTextView.setVisibility(View.INVISIBLE);
            moveEditText.setVisibility(View.VISIBLE);

            chartletButton.setVisibility(View.GONE);
            paintButton.setVisibility(View.GONE);
            setToolbarVisible(false);
            setEmojiTouchAble(false);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textButton.getLayoutParams();
            params.rightMargin = 0;
            textButton.setLayoutParams(params);
            textColor = colorValue;

            AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20002, MODE_SHOW);
            textState = STATE_IDLE;
            textSubState = INPUT_TYPING;
            editState = STATE_EDITING;
            if (callback != null) {
                callback.onEditingChanged(true);
            }
            editActive = true;
        }
    }

    /**
     * Returns null for empty text. Up to 18 counted chars gives one line whose bitmap is the text
     * width by the font bottom minus top. Longer text is split at findSplitIndex into two lines;
     * the bitmap takes the first line's width and twice the height, and the second line is centred
     * at x = (w1 − w2) / 2, for example (300 − 200) / 2 = 50.
     */
    public Bitmap createTextBitmap(String contentStr, int colorValue) {
        notifyActionStart();
        if (!StringUtils.isEmpty(contentStr)) {
            textColor = colorValue;

            int textSize = TextLengthUtils.getTextSizeForLength(contentStr);
            Paint paint = new Paint();
            paint.setColor(colorValue);
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            paint.setShadowLayer(5, 0, 0, 0x26000000);

            Paint.FontMetrics contentFontMetrics = paint.getFontMetrics();
            Bitmap contentBitmap;
            if (TextLengthUtils.getCharCount(contentStr) <= 18) {
                contentBitmap = Bitmap.createBitmap(TextLengthUtils.getTextWidth(paint, contentStr),
                                (int) (contentFontMetrics.bottom - contentFontMetrics.top), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(contentBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                        Paint.FILTER_BITMAP_FLAG));
                canvas.drawText(contentStr, 0, textSize, paint);
            } else {
                int index = TextLengthUtils.findSplitIndex(contentStr);
                String firstPart = contentStr.substring(0, index),
                        lastPart = contentStr.substring(index);
                contentBitmap = Bitmap.createBitmap(TextLengthUtils.getTextWidth(paint, firstPart),
                        2 * (int) (contentFontMetrics.bottom - contentFontMetrics.top), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(contentBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                        Paint.FILTER_BITMAP_FLAG));
                canvas.drawText(firstPart, 0, TextLengthUtils.getTextHeight(paint), paint);
                canvas.drawText(lastPart, (TextLengthUtils.getTextWidth(paint, firstPart) -
                        TextLengthUtils.getTextWidth(paint, lastPart)) / 2,
                        TextLengthUtils.getTextHeight(paint) + (int) (contentFontMetrics.descent - contentFontMetrics.ascent), paint);
            }
            return contentBitmap;
        }
        return null;
    }

    /**
     * Removes the child fragment, shows the tool layer again, releases the edit lock and leaves
     * editing. It returns early after state is saved or when no text fragment exists.
     */
    public void removeTextFragment() {
        if (isInstanceStateSaved()) {
            return;
        }
        if (textFragment == null) {
            Logger.i(TAG, "TextDecorateFragment is null");
            return;
        }
        notifyActionStart();
        transitioning = false;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(textFragment);
        ft.commit();
        textFragment = null;
        toolLayout.setVisibility(View.VISIBLE);
        notifyEditLock(true);

        if (callback != null) {
            callback.onEditingChanged(false);
        }
        editActive = false;
    }

    /**
     * Passes the caption, color and position to a new TextDecorateFragment. y is content-relative
     * and converted to root coordinates by adding contentTopOffset, for example 200 + 150 = 350;
     * (0, 0) is passed through as 0. It uses commitAllowingStateLoss, so it does not check
     * instanceStateSaved.
     */
    public void showTextFragment(float x, float y, boolean show) {
        notifyActionStart();
        transitioning = true;
        setEmojiTouchAble(false);
        editState = STATE_EDITING;

        ornamentLayout.setClickable(false);
        // Editing state is set even when a fragment already exists. A second call does nothing
        // else, so only one TextDecorateFragment is ever added.
        if (textFragment != null) {
            return;
        }
        textFragment = new TextDecorateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("textContent", textContent);
        bundle.putInt("colorStr", textColor);
        bundle.putFloat("locationX", x);
        bundle.putFloat("locationY", x == 0 && y == 0 ? 0 : y + contentTopOffset);
        bundle.putBoolean("anim", show);
        bundle.putBoolean("audioShowed", audioShowed);
        bundle.putString("time", getTimeString());
        bundle.putInt("decorate_type", decorateType);
        bundle.putBoolean("is_align_top", alignTop);

        textFragment.setArguments(bundle);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fl_frag_decorate_text, textFragment);
        ft.commitAllowingStateLoss();

        // The tool layer stays hidden while the fragment is shown; removeTextFragment makes it
        // visible again.
        toolLayout.setVisibility(View.INVISIBLE);
        notifyEditLock(false);
        if (callback != null) {
            callback.onEditingChanged(true);
        }
        editActive = true;
    }

    /**
     * Runs when the move bar asks to edit its content. The bar is expanded first, then the
     * displayed text is copied into the edit text with the cursor placed at the end.
     */
    public void startTextEdit() {
        notifyActionStart();
        expandInputLayout();

        String contentStr = moveTextView.getText().toString();
        moveEditText.setText(contentStr);
        moveEditText.setSelection(moveEditText.getText().toString().length());
        moveEditText.setVisibility(View.VISIBLE);
        moveTextView.setVisibility(View.INVISIBLE);

        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20002, MODE_SHOW);
        textState = STATE_IDLE;
        textSubState = INPUT_TYPING;
    }

    /**
     * Records the bar's current Y as collapsedY, so collapseInputLayout later returns it to where
     * the user left it. The top margin is animated from collapsedY to expandedY, and the keyboard
     * opens only when the animation ends.
     */
    public void expandInputLayout() {
        notifyActionStart();
        setEmojiTouchAble(false);
        if (callback != null) {
            callback.onEditingChanged(true);
        }
        editActive = true;
        editState = STATE_EDITING;
        //资源按钮不可以编辑
        ButtonSwitchAnimator.collapseButtons(toolButtons, ButtonSwitchAnimator.TAB_INDEX_2);
        collapsedY = (int) moveLayout.getY();
        moveLayout.setTouchAble(false);
        ornamentLayout.setTouchAble(false);

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setTarget(moveLayout);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (moveLayout != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moveLayout.getLayoutParams();
                    params.setMargins(0, (int) (collapsedY + (float) animation.getAnimatedValue() * (expandedY - collapsedY)), 0, 0);
                    moveLayout.setLayoutParams(params);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ornamentLayout.setClickable(false);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Skips the end step when the view was destroyed during the animation, because
                // onDestroyView nulls both layouts.
                if (getContext() == null || moveLayout == null || ornamentLayout == null) {
                    return;
                }
                transitioning = true;
                ornamentLayout.setClickable(true);
                moveLayout.setTouchAble(true);
                ornamentLayout.setTouchAble(true);
                KeyboardUtil.showKeyboard(moveEditText);
            }
        });
        animator.setDuration(ANIM_DURATION).start();
    }

    /**
     * Acts only while the inline text is still being typed. Empty text hides the bar and leaves no
     * caption. Other text is collapsed into moveTextView as a confirmed inline caption. Both paths
     * hide the keyboard and leave editing.
     */
    public void confirmTextInput() {
        if (textSubState == INPUT_TYPING) {
            if (StringUtils.isEmpty(moveEditText.getText().toString())) {
                moveLayout.setVisibility(View.INVISIBLE);
                editState = STATE_IDLE;
                textState = STATE_EDITING;
                textSubState = INPUT_TYPING;
                ButtonSwitchAnimator.expandButtons(toolButtons, ButtonSwitchAnimator.TAB_INDEX_2);
                setEmojiTouchAble(true);
            } else {
                collapseInputLayout();
                moveTextView.setText(moveEditText.getText().toString());
                moveTextView.setVisibility(View.VISIBLE);
                moveEditText.setVisibility(View.INVISIBLE);

                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20002, MODE_SHOW);
                textState = STATE_IDLE;
                textSubState = INPUT_CONFIRMED;
            }

            KeyboardUtil.hideKeyboard(getActivity(), moveEditText);
            chartletButton.setVisibility(View.VISIBLE);
            paintButton.setVisibility(View.VISIBLE);
            setToolbarVisible(true);
            transitioning = false;

            if (callback != null) {
                callback.onEditingChanged(false);
            }
            editActive = false;
        }
    }

    /**
     * Runs on the text button and branches on textState. With no caption, it starts one in the
     * saved mode. With an inline caption, it moves to the fragment or the sticker. With a
     * confirmed sticker, it moves back to the inline bar.
     */
    public void handleTextTool() {
        if (isInstanceStateSaved()) {
            return;
        }
        notifyActionStart();

        editState = STATE_EDITING;
        canvasView.setTouchAble(false);
        moveLayout.setTouchAble(true);
        chartletButton.setSelected(false);
        paintButton.setSelected(false);

        // No caption yet. MODE_EDIT opens the text fragment with the show animation. Otherwise the
        // inline edit text opens; if the keyboard height is unknown, the window is set to resize
        // and keyboardListener is registered to measure it.
        if (textState == STATE_EDITING) {
            savedInputMode = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20002, MODE_SHOW);
            if (savedInputMode == MODE_EDIT) {
                showTextFragment(0, 0, true);
                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20002, MODE_EDIT);
                textState = STATE_GALLERY;
                textSubState = INPUT_TYPING;
            } else {
                ButtonSwitchAnimator.collapseButtons(toolButtons, ButtonSwitchAnimator.TAB_INDEX_2);
                setEmojiTouchAble(false);

                moveLayout.setVisibility(View.VISIBLE);
                moveEditText.setVisibility(View.VISIBLE);
                moveTextView.setVisibility(View.GONE);

                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20002, MODE_SHOW);
                textState = STATE_IDLE;
                textSubState = INPUT_TYPING;

                if (keyboardHeight == 0 && getActivity() != null) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
                }
                KeyboardUtil.showKeyboard(moveEditText);

                if (callback != null) {
                    callback.onEditingChanged(true);
                }
                editActive = true;
            }
        } else if (textState == STATE_IDLE) {
            moveLayout.setVisibility(View.INVISIBLE);

            if (textSubState == INPUT_TYPING) {
                textContent = moveEditText.getText().toString();
                showTextFragment(0, 0, false);

                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20002, MODE_EDIT);
                textState = STATE_GALLERY;
                textSubState = INPUT_TYPING;
            } else if (textSubState == INPUT_CONFIRMED) {
                textContent = moveTextView.getText().toString();
                Bitmap textBitmap = createTextBitmap(textContent, textColor);
                textTouchView.setVisibility(View.VISIBLE);
                textTouchView.setBitmap(textBitmap);
                firstTextShow = false;
                textTouchView.setLocation(moveLayout.getY());
                textTouchView.setTouchAble(true);
                moveLayout.setVisibility(View.INVISIBLE);

                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20002, MODE_EDIT);
                textState = STATE_GALLERY;
                textSubState = INPUT_CONFIRMED;
                editState = STATE_IDLE;
            }
        } else if (textState == STATE_GALLERY && textSubState == INPUT_CONFIRMED) {
            textTouchView.setVisibility(View.GONE);

            moveLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(moveLayout.getWidth(), moveLayout.getHeight());
            layoutParams.setMargins(0, (int) textTouchView.getLeftPoint().y, 0, 0);
            moveLayout.setYLocation((int) textTouchView.getLeftPoint().y);
            moveLayout.setLayoutParams(layoutParams);
            moveTextView.setText(textContent);
            moveEditText.setVisibility(View.INVISIBLE);
            moveTextView.setVisibility(View.VISIBLE);

            AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20002, MODE_SHOW);
            textState = STATE_IDLE;
            textSubState = INPUT_CONFIRMED;
            editState = STATE_IDLE;
        }
    }

    /**
     * Applies to every emoji view; the list holds all emojis added so far.
     */
    public void setEmojiTouchAble(boolean able) {
        for (TouchableView emojiView : emojiViews) {
            emojiView.setTouchAble(able);
        }
    }

    /**
     * Moves the text into the emoji layer first. If there is no gallery instance, one is created
     * and added. If the instance is already added, it is shown in expanded mode when no emoji is
     * selected, or in compact mode with the content offset and height otherwise. If it exists but
     * has not been added yet, it is added.
     */
    public void showGallery() {
        galleryVisible = true;
        switchDecorateParent(true);
        setEmojiTouchAble(false);
        textTouchView.setTouchAble(false);
        editState = STATE_GALLERY;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (galleryFragment == null) {
            galleryFragment = new GalleryFragment();
            ft.add(R.id.fl_frag_decorate_gallery, galleryFragment);
            galleryAdded = true;
        } else if (galleryAdded) {
            ft.show(galleryFragment);
            if (selectedEmojiIndex == NO_SELECTION) {
                galleryFragment.enterExpandedMode();
            } else {
                galleryFragment.enterCompactMode(contentTopOffset, contentHeight);
            }
        } else {
            ft.add(R.id.fl_frag_decorate_gallery, galleryFragment);
            galleryAdded = true;
        }
        ft.commit();
        notifyEditLock(false);
    }

    public void hideGallery() {
        if (isInstanceStateSaved()) {
            return;
        }

        // Puts the text back into the ornament layer and restores touch on the emojis and the
        // sticker before the fragment is hidden.
        galleryVisible = false;
        switchDecorateParent(false);
        setEmojiTouchAble(true);
        textTouchView.setTouchAble(true);
        editState = STATE_IDLE;

        if (galleryFragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.hide(galleryFragment);
            ft.commit();

            // After hiding, the gallery gets a false visibility hint and refreshPasters is called
            // on it.
            galleryFragment.setUserVisibleHint(false);
            galleryFragment.refreshPasters();
            notifyEditLock(true);
        }
    }

    /**
     * True until the sticker is first placed. onTextResult calls initLocation only while it is
     * set, and handleTextTool clears it when placing the sticker from the bar's position.
     */
    boolean firstTextShow = true;

    /**
     * 贴图按钮点击
     */
    View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reportSourceEvent("emoji");
            reportEditEvent("click_publish_edit_page_emoji");
            toggleChartlet();
            if (callback != null) {
                callback.onInteractionDone();
            }
        }
    };

    /**
     * 贴图被点击时的处理
     */
    TouchableView.OnTouchClickListener emojiTouchListener = new TouchableView.OnTouchClickListener() {
        @Override
        public void onItemClick(int favoriteIndex) {
            if (transitioning) {
                return;
            }

            notifyActionStart();
            // 点击的贴图移至列表最后的位置
            EmojiView currentEmoji = emojiViews.get(favoriteIndex);
            emojiViews.remove(favoriteIndex);
            emojiViews.add(currentEmoji);

            emojiLayout.removeView(currentEmoji);
            emojiLayout.addView(currentEmoji);
            refreshEmojiListeners();

            selectedEmojiIndex = emojiViews.size() - 1;
            currentEmoji.setEditing(true);
            currentEmoji.startEditing();

            toggleChartlet();

            currentEmoji.setTouchAble(true);
            if (callback != null) {
                callback.onEditingChanged(true);
            }
            editActive = true;
        }

        @Override
        public void onItemDown() {
            notifyActionStart();
        }
    };

    /**
     * Each view's list index must equal its position, because click callbacks use that index with
     * emojiViews.get.
     */
    public void refreshEmojiListeners() {
        for (int i = 0; i < emojiViews.size(); i++) {
            emojiViews.get(i).setListIndex(i);
            emojiViews.get(i).setTouchOnClk(emojiTouchListener);
        }
    }

    /**
     * 切换贴图面板的显示
     */
    public void toggleChartlet() {
        if (isInstanceStateSaved()) {
            return;
        }

        if (selectedEmojiIndex == NO_SELECTION) {
            if (chartletButton.isSelected()) {
                chartletButton.setSelected(false);
                if (galleryVisible) {
                    hideGallery();
                }

                ButtonSwitchAnimator.expandButtons(toolButtons, ButtonSwitchAnimator.TAB_INDEX_1);
                moveLayout.setTouchAble(true);
                notifyEditLock(true);
                if (callback != null) {
                    callback.onEditingChanged(false);
                }
                editActive = false;
            } else {
                if (!galleryVisible) {
                    showGallery();
                }

                moveLayout.setTouchAble(false);
                ButtonSwitchAnimator.collapseButtons(toolButtons, ButtonSwitchAnimator.TAB_INDEX_1);
                chartletButton.setSelected(true);
                notifyEditLock(false);
                if (callback != null) {
                    callback.onEditingChanged(true);
                }
                editActive = true;
            }
        } else {
            if (chartletButton.isSelected()) {
                emojiViews.get(selectedEmojiIndex).setEditing(false);
                chartletButton.setSelected(false);
                if (galleryVisible) {
                    hideGallery();
                }

                emojiViews.get(selectedEmojiIndex).stopEditing();
                ButtonSwitchAnimator.expandButtons(toolButtons, ButtonSwitchAnimator.TAB_INDEX_1);
                moveLayout.setTouchAble(true);
                notifyEditLock(true);
                if (callback != null) {
                    callback.onEditingChanged(false);
                }
                editActive = false;
                selectedEmojiIndex = NO_SELECTION;
            } else {
                if (!galleryVisible) {
                    showGallery();
                }

                ButtonSwitchAnimator.collapseButtons(toolButtons, ButtonSwitchAnimator.TAB_INDEX_1);
                chartletButton.setSelected(true);
                moveLayout.setTouchAble(false);
                emojiViews.get(selectedEmojiIndex).setTouchAble(true);
                notifyEditLock(false);
                if (callback != null) {
                    callback.onEditingChanged(true);
                }
                editActive = true;
            }
        }
        // Every branch ends with painting off and the text and paint buttons deselected; the paint
        // button gets its plain brush background back.
        canvasView.setTouchAble(false);
        textButton.setSelected(false);
        paintButton.setSelected(false);
        paintButton.setBackgroundResource(brushResId);
    }

    /**
     * 切换贴图的归属，需要保证贴图放在正确的层级
     */
    void switchDecorateParent(boolean isAttach) {
        if (isAttach) {
            if (moveLayout.getVisibility() == View.VISIBLE) {
                if (moveLayout.getParent() != null) {
                    ornamentLayout.removeView(moveLayout);
                }

                if (selectedEmojiIndex == NO_SELECTION) {
                    if (moveLayout.getParent() == null) {
                        emojiLayout.addView(moveLayout);
                    }
                } else {
                    if (moveLayout.getParent() == null) {
                        emojiLayout.addView(moveLayout, emojiViews.size() - 1);
                    }
                }
            } else {
                if (textTouchView.getParent() != null) {
                    ornamentLayout.removeView(textTouchView);
                }

                if (selectedEmojiIndex == NO_SELECTION) {
                    if (textTouchView.getParent() == null) {
                        emojiLayout.addView(textTouchView);
                    }
                } else {
                    if (textTouchView.getParent() == null) {
                        emojiLayout.addView(textTouchView, emojiViews.size() - 1);
                    }
                }
            }
        } else {
            if (moveLayout.getVisibility() == View.VISIBLE) {
                if (moveLayout.getParent() != null) {
                    emojiLayout.removeView(moveLayout);
                }

                if (moveLayout.getParent() == null) {
                    ornamentLayout.addView(moveLayout, 3);
                }
            } else {
                if (textTouchView.getParent() != null) {
                    emojiLayout.removeView(textTouchView);
                }

                if (textTouchView.getParent() == null) {
                    ornamentLayout.addView(textTouchView, 2);
                }
            }
        }
    }

    /**
     * 贴图拖动时清除选中并切换贴图面板
     */
    EmojiView.OnTouchMoveListener emojiMoveListener = new EmojiView.OnTouchMoveListener() {
        @Override
        public void onEmojiRelease() {
            selectedEmojiIndex = NO_SELECTION;
            toggleChartlet();
        }
    };

    /**
     * 贴图按下时的处理
     */
    EmojiView.OnDownMoveListener emojiDownListener = new EmojiView.OnDownMoveListener() {
        @Override
        public void onEmojiDown(int index) {
            notifyActionStart();
            if (index != -1) {
                emojiViews.get(index).stopEditing();
                selectedEmojiIndex = NO_SELECTION;
            } else {
                toggleChartlet();
            }
        }
    };

    /**
     * With no selection, a new EmojiView is appended to the list and the layer, becomes selected
     * and gets its list index. With a selection, that emoji's bitmap and first location are
     * replaced instead. editState becomes STATE_GALLERY either way.
     */
    @Override
    public void onPasterBitmapReady(final EmojiInfo emoji, Bitmap emojiBitmap, int isShow) {
        notifyActionStart();
        if (selectedEmojiIndex == NO_SELECTION) {
            final EmojiView emojiImageView = new EmojiView(getActivity(), contentTopOffset, contentHeight);
            emojiImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emojiImageView.setBitmap(emojiBitmap);
            emojiImageView.setEmojiId(emoji.getId());
            emojiImageView.setFirstLocation(emojiBitmap);
            emojiImageView.setEditing(true);
            emojiImageView.setTouchAble(true);
            emojiImageView.setTouchOnClk(emojiTouchListener);
            emojiImageView.setTouchMoveLsn(emojiMoveListener);
            emojiImageView.setDownMoveLsn(emojiDownListener);
            emojiViews.add(emojiImageView);
            emojiLayout.addView(emojiImageView);
            selectedEmojiIndex = emojiViews.size() - 1;
            emojiImageView.setListIndex(selectedEmojiIndex);
            editState = STATE_GALLERY;
        } else {
            emojiViews.get(selectedEmojiIndex).setEditing(true);
            emojiViews.get(selectedEmojiIndex).setBitmap(emojiBitmap);
            emojiViews.get(selectedEmojiIndex).setFirstLocation(emojiBitmap);
            editState = STATE_GALLERY;
        }

        // An isShow of 0 runs toggleChartlet. With the chartlet button selected and the new emoji
        // selected, this closes the panel and ends the selection.
        if (isShow == 0) {
            toggleChartlet();
        }
    }


    @Override
    public void onPasterPictureReady(EmojiInfo emoji, Picture emojiPicture, int isShow) {
        notifyActionStart();
        editState = STATE_GALLERY;
        if (selectedEmojiIndex == NO_SELECTION) {
            final EmojiView animatedEmojiView = new EmojiView(getActivity(), contentTopOffset, contentHeight);
            animatedEmojiView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            animatedEmojiView.setPicture(emojiPicture);
            animatedEmojiView.setEmojiId(emoji.getId());
            animatedEmojiView.setFirstLocation(emojiPicture);
            animatedEmojiView.setEditing(true);
            animatedEmojiView.setTouchAble(true);
            animatedEmojiView.setTouchOnClk(emojiTouchListener);
            animatedEmojiView.setTouchMoveLsn(emojiMoveListener);
            animatedEmojiView.setDownMoveLsn(emojiDownListener);
            emojiViews.add(animatedEmojiView);
            emojiLayout.addView(animatedEmojiView);
            selectedEmojiIndex = emojiViews.size() - 1;
            animatedEmojiView.setListIndex(selectedEmojiIndex);
        } else {
            emojiViews.get(selectedEmojiIndex).setEditing(true);
            emojiViews.get(selectedEmojiIndex).setPicture(emojiPicture);
            emojiViews.get(selectedEmojiIndex).setFirstLocation(emojiPicture);
        }

        if (isShow == 0) {
            toggleChartlet();
        }
    }

    @Override
    public void onDeleteClicked() {
        notifyActionStart();
        // The view at the selected index leaves the layer, while the last list entry is dropped. A
        // click selection and a newly added emoji both sit at the end of the list.
        if (selectedEmojiIndex != NO_SELECTION) {
            emojiLayout.removeView(emojiViews.get(selectedEmojiIndex));
            emojiViews.remove(emojiViews.size() - 1);
        }
        selectedEmojiIndex = NO_SELECTION;
        toggleChartlet();
    }

    @Override
    public void onReturnClicked() {
        toggleChartlet();
    }

    /**
     * Decodes the brush icon, stores its pixels and size for later re-tinting, and tints it white
     * while keeping each pixel's alpha, matching the white canvas paint color set first.
     */
    public void initBrushBitmap() {
        canvasView.setPaintColor(Color.WHITE);
        brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_btn_brush_color);
        brushWidth = brushBitmap.getWidth();
        brushHeight = brushBitmap.getHeight();
        brushPixels = new int[brushWidth * brushHeight];
        brushBitmap.getPixels(brushPixels, 0, brushBitmap.getWidth(), 0, 0, brushBitmap.getWidth(), brushBitmap.getHeight());
        for (int i = 0; i < brushPixels.length; i++) {
            brushPixels[i] &= 0xff000000;
            brushPixels[i] += 0xffffff & Color.WHITE;
        }
        brushBitmap = Bitmap.createBitmap(brushPixels, brushWidth, brushHeight, Bitmap.Config.ARGB_8888);
    }

    int[] brushPixels, undoPixels;
    Bitmap brushBitmap, undoBitmap;
    int brushWidth, brushHeight, brushResId;
    int undoWidth, undoHeight;

    /**
     * Stores the undo icon's pixels and size. The undo bitmap is tinted only later, when
     * canvasColorListener or undoClickListener sees a stroke color.
     */
    public void initUndoBitmap() {
        undoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_btn_undo_color);
        undoWidth = undoBitmap.getWidth();
        undoHeight = undoBitmap.getHeight();
        undoPixels = new int[undoWidth * undoHeight];
        undoBitmap.getPixels(undoPixels, 0, undoWidth, 0, 0, undoWidth, undoHeight);
    }

    /**
     * Toggles painting on the paint button's selected state. Turning it off hides the color bar
     * and undo controls and restores touch on the ornament, bar, sticker and emojis. Turning it on
     * enables canvas touch only, shows the tinted brush and collapses the other tools. The
     * keyboard is hidden in both cases.
     */
    public void togglePaint() {
        textButton.setSelected(false);
        chartletButton.setSelected(false);
        if (paintButton.isSelected()) {
            editState = STATE_IDLE;

            paintIcon.setVisibility(View.GONE);
            undoIcon.setVisibility(View.GONE);
            paintBackButton.setVisibility(View.GONE);
            colorPicker.startAnimation(colorBarHideAnim);
            colorPicker.setVisibility(View.INVISIBLE);
            paintUndoButton.setVisibility(View.GONE);
            ornamentLayout.setTouchAble(true);
            paintButton.setSelected(false);
            canvasView.setTouchAble(false);
            moveLayout.setTouchAble(true);
            textTouchView.setTouchAble(true);
            setEmojiTouchAble(true);
            paintButton.setBackgroundResource(brushResId);
            ButtonSwitchAnimator.expandButtons(toolButtons, ButtonSwitchAnimator.TAB_INDEX_0);
        } else {
            editState = STATE_PAINT;

            colorPicker.startAnimation(colorBarShowAnim);
            colorPicker.setVisibility(View.VISIBLE);
            paintIcon.setVisibility(View.VISIBLE);
            paintBackButton.setVisibility(View.VISIBLE);
            canvasView.setTouchAble(true);
            moveLayout.setTouchAble(false);
            textTouchView.setTouchAble(false);
            setEmojiTouchAble(false);
            ornamentLayout.setTouchAble(false);
            paintButton.setSelected(true);
            paintButton.setBackgroundDrawable(new BitmapDrawable(getResources(), brushBitmap));

            ButtonSwitchAnimator.collapseButtons(toolButtons, ButtonSwitchAnimator.TAB_INDEX_0);

            // With existing strokes, the undo controls appear after 300 ms. The delayed task does
            // nothing if painting was turned off meanwhile or the view was destroyed.
            if (canvasView.getDrawPath().size() > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (paintButton == null || !paintButton.isSelected())
                            return;
                        undoIcon.setVisibility(View.VISIBLE);
                        paintUndoButton.setVisibility(View.VISIBLE);
                    }
                }, 300);
            } else {
                paintUndoButton.setVisibility(View.GONE);
            }
        }
        KeyboardUtil.hideKeyboard(getActivity(), moveEditText);
    }

    /**
     * True when the inline bar or the sticker is visible, any stroke exists, or any emoji exists.
     * False before the views exist or after they are destroyed.
     */
    public boolean hasDecorateContent() {
        if (moveLayout == null || textTouchView == null || canvasView == null || emojiViews == null) {
            return false;
        }
        return moveLayout.getVisibility() == View.VISIBLE || textTouchView.getVisibility()
                == View.VISIBLE || canvasView.getDrawPath().size() > 0 ||
                emojiViews.size() > 0;
    }

    View.OnClickListener paintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatsHelper.track("decorate_color");
            reportSourceEvent("painting");
            reportEditEvent("click_publish_edit_page_painting");
            togglePaint();
            if (callback != null) {
                callback.onInteractionDone();
            }
        }
    };

    /**
     * Hides the tool layer while a stroke is drawn and takes the paint lock; canvasColorListener
     * releases it.
     */
    CanvasView.OnDrawStartListener canvasActionListener = new CanvasView.OnDrawStartListener() {
        @Override
        public void onDrawStart() {
            notifyActionStart();
            toolLayout.startAnimation(fadeOutAnim);
            toolLayout.setVisibility(View.INVISIBLE);
            notifyPaintLock(true);
        }
    };

    /**
     * Shows the tool layer again and releases the paint lock. A color of 0 hides the undo
     * controls. Otherwise the undo icon is re-tinted only when the color differs from
     * lastPaintColor, then shown.
     */
    CanvasView.OnColorChangedListener canvasColorListener = new CanvasView.OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            notifyActionStart();
            if (toolLayout.getVisibility() == View.INVISIBLE) {
                toolLayout.startAnimation(fadeInAnim);
                toolLayout.setVisibility(View.VISIBLE);
                notifyPaintLock(false);
            }

            if (color == 0) {
                paintUndoButton.setVisibility(View.GONE);
                undoIcon.setVisibility(View.GONE);
            } else {
                undoIcon.setVisibility(View.VISIBLE);

                // For example, after a red stroke a second red stroke keeps the existing undo
                // bitmap; a following blue stroke rebuilds it with each pixel's alpha and the new
                // RGB.
                if (lastPaintColor != color) {
                    for (int i = 0; i < undoPixels.length; i++) {
                        undoPixels[i] &= 0xff000000;
                        undoPixels[i] += 0xffffff & color;
                    }

                    undoBitmap = Bitmap.createBitmap(undoPixels, undoWidth, undoHeight, Bitmap.Config.ARGB_8888);
                    paintUndoButton.setBackgroundDrawable(new BitmapDrawable(getResources(), undoBitmap));
                }
                paintUndoButton.setVisibility(View.VISIBLE);
            }
            canvasView.paintColorChanged = true;
            lastPaintColor = color;
        }
    };

    /**
     * Undo is shown while the canvas reports a non-zero undo count.
     */
    CanvasView.OnUndoCountChangedListener canvasUndoListener = new CanvasView.OnUndoCountChangedListener() {
        @Override
        public void onUndoCountChanged(int size) {
            notifyActionStart();
            if (size == 0) {
                paintUndoButton.setVisibility(View.GONE);
            } else {
                paintUndoButton.setVisibility(View.VISIBLE);
            }
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePaint();
        }
    };

    /**
     * After undo, if strokes remain, the undo icon is tinted with the last remaining stroke's
     * color; with no strokes, it is hidden.
     */
    View.OnClickListener undoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifyActionStart();
            canvasView.undo();

            if (canvasView.getDrawPath().size() > 0) {
                int color = canvasView.getLastColor();

                for (int i = 0; i < undoPixels.length; i++) {
                    undoPixels[i] &= 0xff000000;
                    undoPixels[i] += 0xffffff & color;
                }

                undoBitmap = Bitmap.createBitmap(undoPixels, undoWidth, undoHeight, Bitmap.Config.ARGB_8888);
                paintUndoButton.setBackgroundDrawable(new BitmapDrawable(getResources(), undoBitmap));
                undoIcon.setVisibility(View.VISIBLE);
            } else {
                undoIcon.setVisibility(View.GONE);
            }
        }
    };

    public void setMediaSource(int sourceType) {
        mediaSource = sourceType;
    }

    public void reportEditEvent(String abtestInfo) {

    }

    /**
     * An empty event name sends nothing. A photo source reports PIC when this instance is a
     * PictureToolFragment and VIDEO otherwise; an album source reports ALBUM_PIC_AND_VIDEO.
     */
    public void reportSourceEvent(String abtestInfo) {
        if (StringUtils.isEmpty(abtestInfo)) {
            return;
        }

        DecorateReporter.MediaType decorateType = null;
        if (mediaSource == SOURCE_PHOTO) {
            if (this instanceof PictureToolFragment) {
                decorateType = DecorateReporter.MediaType.PIC;
            } else {
                decorateType = DecorateReporter.MediaType.VIDEO;
            }
        } else if (mediaSource == SOURCE_ALBUM) {
            decorateType = DecorateReporter.MediaType.ALBUM_PIC_AND_VIDEO;
        }

        if (decorateType != null) {
            DecorateReporter.report(abtestInfo, decorateType);
        }
    }

    /**
     * keyboardHeight 0 means unmeasured. collapsedY and expandedY are the bar's top margins when
     * resting and when sitting above the keyboard.
     */
    int keyboardHeight = 0;
    int collapsedY = 0;
    int expandedY = 0;

    /**
     * Initial state: no caption yet, and a first text starts in the typing sub-state.
     */
    int textState = STATE_EDITING, textSubState = INPUT_TYPING;
    int savedInputMode, selectedEmojiIndex = NO_SELECTION;

    /**
     * galleryAdded tells showGallery whether to add or only show the fragment; galleryVisible
     * tracks whether the panel is open.
     */
    boolean galleryAdded = false, galleryVisible = false;
    /**
     * Set once the bar has been placed above a known keyboard, so onTextResult does not place it
     * again.
     */
    boolean layoutAdjusted = false;
    /**
     * True when the content starts at the top of the screen; it picks the icon set and is passed
     * to TextDecorateFragment as "is_align_top".
     */
    boolean alignTop;

    MoveRelativeLayout moveLayout;
    KeyDownEditText moveEditText;
    TextView moveTextView;
    GalleryFragment galleryFragment;
    Animation galleryShowAnim, galleryHideAnim, fadeInAnim, fadeOutAnim, colorBarHideAnim, colorBarShowAnim;
    TextWatcher textWatcher;

    OrnamentLayout.OnScreenClickListener ornamentListener = new OrnamentLayout.OnScreenClickListener() {
        @Override
        public void onTap(boolean doubleTap) {
            // A double tap does nothing. A single tap acts according to editState: in idle it
            // opens text, in gallery it closes the panel, and while editing it confirms the
            // inline text.
            if (!doubleTap) {
                switch (editState) {
                    case STATE_IDLE:

                        // 编辑文字
                        if (textState == STATE_EDITING) {
                            savedInputMode = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20002, MODE_SHOW);
                            if (savedInputMode == MODE_EDIT) {
                                editState = STATE_EDITING;
                                showTextFragment(0, 0, true);
                                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20002, MODE_EDIT);
                                textState = STATE_GALLERY;
                                textSubState = INPUT_TYPING;
                            } else {
                                ButtonSwitchAnimator.collapseButtons(toolButtons, ButtonSwitchAnimator.TAB_INDEX_2);
                                editState = STATE_EDITING;

                                moveLayout.setVisibility(View.VISIBLE);
                                moveEditText.setVisibility(View.VISIBLE);
                                moveTextView.setVisibility(View.GONE);

                                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20002, MODE_SHOW);
                                textState = STATE_IDLE;
                                textSubState = INPUT_TYPING;

                                if (keyboardHeight == 0 && getActivity() != null) {
                                    // 软键盘高度记录为0
                                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                    contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
                                }
                                setEmojiTouchAble(false);

                                if (callback != null) {
                                    callback.onEditingChanged(true);
                                }
                                KeyboardUtil.showKeyboard(moveEditText);
                            }
                        } else {
                            // A caption already exists, so an idle tap only turns touch back on
                            // for the emojis, the sticker and the bar.
                            setEmojiTouchAble(true);
                            textTouchView.setTouchAble(true);
                            moveLayout.setTouchAble(true);
                        }
                        break;

                    case STATE_GALLERY:
                        toggleChartlet();
                        break;

                    case STATE_EDITING:
                        //确定当前编辑文字
                        if (textState == STATE_IDLE) {
                            confirmTextInput();
                        }

                        break;

                    default:
                        break;
                }

                // Every single tap reports onInteractionDone after its state change.
                if (callback != null) {
                    callback.onInteractionDone();
                }
            }
        }
    };

    /**
     * Set by showTextFragment and at the end of expandInputLayout, and cleared when text is
     * confirmed, discarded or removed; emoji clicks are ignored while it is set.
     */
    boolean transitioning;
    /**
     * Tracks whether an editing mode is open; isEditing also counts a selected paint button.
     */
    boolean editActive;
    /**
     * Both are set by layoutContentArea and then passed to new emoji views, the gallery's compact
     * mode and the bar position formulas.
     */
    int contentHeight;
    int contentTopOffset;
    private int mediaSource = -1;
    int editState = STATE_IDLE;
    float translateX = 0, translateY = 0;
    boolean audioShowed;

    View.OnClickListener textClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reportSourceEvent("text");
            reportEditEvent("click_publish_edit_page_text");
            handleTextTool();
            if (callback != null) {
                callback.onInteractionDone();
            }
        }
    };

    KeyDownEditText.OnKeyDownListener keyDownListener = new KeyDownEditText.OnKeyDownListener() {

        @Override
        public void onKeyEnter() {
            confirmTextInput();
        }

        @Override
        public void onKeyOther() {

        }
    };


    /**
     * Tapping the sticker hides it and reopens the text fragment at the sticker's left point with
     * the show animation, saving MODE_EDIT.
     */
    TouchableView.OnTouchClickListener textTouchListener = new TouchableView.OnTouchClickListener() {

        @Override
        public void onItemClick(int position) {
            notifyActionStart();
            setEmojiTouchAble(false);
            textTouchView.setVisibility(View.GONE);

            showTextFragment(textTouchView.getLeftPoint().x, textTouchView.getLeftPoint().y, true);
            AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20002, MODE_EDIT);
            editState = STATE_EDITING;
            textState = STATE_GALLERY;
            textSubState = INPUT_TYPING;
            if (callback != null) {
                callback.onInteractionDone();
            }
        }

        @Override
        public void onItemDown() {
            notifyActionStart();
        }
    };

    /**
     * True when the inline bar or the sticker is visible.
     */
    public boolean hasTextContent() {
        if (moveLayout == null || textTouchView == null) {
            return false;
        }
        return moveLayout.getVisibility() == View.VISIBLE || textTouchView.getVisibility()
                == View.VISIBLE;
    }

    public boolean hasPaintContent() {
        return canvasView != null && canvasView.getDrawPath().size() > 0;
    }

    public boolean hasEmojiContent() {
        return emojiViews != null && emojiViews.size() > 0;
    }

    /**
     * IDs follow list order, which is also the drawing order after clicks bring an emoji to the
     * end; the result is empty when there are no emojis.
     */
    public ArrayList<String> getEmojiIds() {
        ArrayList<String> ids = new ArrayList<>();
        if (emojiViews == null || emojiViews.size() <= 0) {
            return ids;
        }
        for (EmojiView emojiView : emojiViews) {
            ids.add(emojiView.getEmojiId());
        }
        return ids;
    }

    /**
     * Measures the keyboard as root height minus visible frame height, and counts it only above a
     * quarter of the root height. Example: root 2400, visible 1400 gives 1000 > 600, which is
     * recorded; visible 2300 gives 100, which is ignored. On success the listener removes itself,
     * places the bar, saves the height under key 20003 and switches to ADJUST_NOTHING.
     */
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // r will be populated with the coordinates of your view
            // that area still visible.
            Rect r = new Rect();
            contentLayout.getWindowVisibleDisplayFrame(r);

            int screenHeight = contentLayout.getRootView().getHeight();
            int keypadHeight = screenHeight - (r.bottom - r.top);
            if (keypadHeight > screenHeight / 4) {
                contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                keyboardHeight = keypadHeight;
                expandedY = MiscUtil.getScreenHeightCompat(getActivity()) - keyboardHeight - MOVE_LAYOUT_HEIGHT - contentTopOffset;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MOVE_LAYOUT_HEIGHT);
                layoutParams.setMargins(0, expandedY, 0, 0);

                moveLayout.setYLocation(expandedY);
                moveLayout.setLayoutParams(layoutParams);
                moveLayout.invalidate();
                layoutAdjusted = true;
                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20003, keypadHeight);

                if (getActivity() != null) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }
        }
    };

    /**
     * Sizes the content area to screen width × (screen width / contentRatio), capped at the screen
     * height, and sets its top offset. Example: width 1080 with ratio 0.75 gives 1440. It then
     * derives collapsedY, alignTop and the icon set.
     */
    void layoutContentArea() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.width = MiscUtil.getScreenWidth();
        // 其中容器部分高度为:屏幕宽度 / 内容部分的比例
        contentHeight = (int) (MiscUtil.getScreenWidth() / contentRatio);

        FragmentActivity activity = getActivity();
        int screenHeight;
        if (activity == null) {
            screenHeight = MiscUtil.getScreenHeight();
        } else {
            screenHeight = MiscUtil.getRealScreenHeight(activity);
        }

        if (contentHeight > screenHeight) {
            Logger.e(TAG, "large size, content ratio:%f, height:%d", contentRatio, contentHeight);
            contentHeight = screenHeight;
        }

        // Only half the status bar height is used as the offset.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext()) / 2;
        // Ratio 1 sits below the top bar. Ratio 0.75 does the same only when the status bar height
        // is non-zero, and otherwise keeps the previous offset. Other ratios below 1 start at 0.
        // Ratios above 1 are centred: height 608 on screen 2400 gives (2400 − 608) / 2 = 896.
        if (contentRatio == 1.0f) {
            contentTopOffset = CameraFilterBase.topBarMarginPx + statusBarHeight;
        } else if (contentRatio < 1.0f) {
            if (contentRatio == 0.75) {
                if (statusBarHeight > 0) {
                    contentTopOffset = CameraFilterBase.topBarMarginPx + statusBarHeight;
                }
            } else {
                contentTopOffset = 0;
            }
        } else {
            // 内容比例大于1时，高度方向居中展示
            contentTopOffset = (screenHeight - contentHeight) / 2;
        }
        textTouchView.setUpLayoutHeight(contentHeight);

        layoutParams.height = contentHeight;
        layoutParams.topMargin = contentTopOffset;
        contentLayout.setLayoutParams(layoutParams);

        if (statusBarHeight > 0) {
            RelativeLayout.LayoutParams rlpTool = (RelativeLayout.LayoutParams) toolLayout.getLayoutParams();
            rlpTool.topMargin = statusBarHeight;
            toolLayout.setLayoutParams(rlpTool);
        }

        moveLayout.setParentHeight(contentHeight);
        // Centres the bar at GOLDEN_RATIO of the content height. Example: height 1920 with a bar
        // of 120 px gives 1920 × 0.618 − 60 = 1126.56, truncated to 1126.
        collapsedY = (int) (contentHeight * GOLDEN_RATIO - MOVE_LAYOUT_HEIGHT / 2);

        // A zero offset selects the white icons; any other offset selects the black ones. The same
        // flag is passed to applyThemeStyle.
        alignTop = contentTopOffset == 0;
        brushResId = alignTop ? R.drawable.camera_btn_brush_normal : R.drawable.camera_btn_brush_normal_black;
        paintButton.setBackgroundResource(brushResId);
        chartletButton.setBackgroundResource(alignTop ? R.drawable.camera_btn_maps_normal : R.drawable.camera_btn_maps_normal_black);
        textButton.setBackgroundResource(alignTop ? R.drawable.camera_btn_text_normal : R.drawable.camera_btn_text_normal_black);
        undoIcon.setBackgroundResource(alignTop ? R.drawable.camera_btn_undo : R.drawable.camera_btn_undo_black);
        paintIcon.setBackgroundResource(alignTop ? R.drawable.camera_btn_brush_normal : R.drawable.camera_btn_brush_normal_black);
        paintBackButton.setBackgroundResource(alignTop ? R.drawable.edit_ic_pen_back_white : R.drawable.edit_ic_pen_back_black);
        applyThemeStyle(alignTop);
    }

    /**
     * Passes the same limit flag to both the inline bar and the sticker.
     */
    public void setMoveLimited(boolean limited) {
        moveLayout.setLimit(limited);
        textTouchView.setLimit(limited);
    }

    /**
     * Back closes an open gallery and is consumed. Any other key, or back with the gallery closed,
     * returns false.
     */
    public boolean handleKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (galleryVisible) {
                toggleChartlet();
                return true;
            }
        }

        return false;
    }

    /** called when the decorate page hosting this tool becomes visible */
    public void onFragmentVisible() {
    }

    /**
     * Buttons whose alpha is exactly 0 keep it, so buttons hidden by alpha stay hidden.
     */
    public void setToolAlpha(float alpha) {

        if (paintButton != null && paintButton.getAlpha() != 0) {
            paintButton.setAlpha(alpha);
        }

        if (textButton != null && textButton.getAlpha() != 0) {
            textButton.setAlpha(alpha);
        }

        if (chartletButton != null && chartletButton.getAlpha() != 0) {
            chartletButton.setAlpha(alpha);
        }

        if (paintBackButton != null && paintBackButton.getAlpha() != 0) {
            paintBackButton.setAlpha(alpha);
        }
    }

    public void setToolsClickable(boolean clickable) {

        if (paintButton != null) {
            paintButton.setClickable(clickable);
        }

        if (textButton != null) {
            textButton.setClickable(clickable);
        }

        if (chartletButton != null) {
            chartletButton.setClickable(clickable);
        }

        if (paintBackButton != null) {
            paintBackButton.setClickable(clickable);
        }
    }

    /**
     * Disables undo, the tool buttons and the ornament layer, which blocks all tap-driven editing;
     * enableEditing reverses each step.
     */
    public void disableEditing() {
        if (paintUndoButton != null) paintUndoButton.setEnabled(false);
        setToolsClickable(false);

        if (ornamentLayout != null) {
            ornamentLayout.setClickable(false);
            ornamentLayout.setTouchAble(false);
            ornamentLayout.setEnabled(false);
        }

    }

    public void enableEditing() {
        if (paintUndoButton != null) paintUndoButton.setEnabled(true);
        setToolsClickable(true);

        if (ornamentLayout != null) {
            ornamentLayout.setClickable(true);
            ornamentLayout.setTouchAble(true);
            ornamentLayout.setEnabled(true);
        }
    }

    /**
     * True while an editing mode is active or the paint tool is selected.
     */
    public boolean isEditing() {
        return editActive || (paintButton != null && paintButton.isSelected());
    }

    /**
     * True only while editState is STATE_GALLERY, which showGallery and the paster callbacks set.
     */
    public boolean isDrawing() {
        return editState == STATE_GALLERY;
    }
}
