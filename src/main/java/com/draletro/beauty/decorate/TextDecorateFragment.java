/*
 * A text-entry overlay for decorating. It reads the starting text, colour, position and mode flags
 * from its arguments and shows an edit field with a colour picker and toolbar buttons. Text size
 * shrinks with a weighted length, and input is capped at 30 units. A global layout listener
 * measures the keyboard height and saves it under key 20003 for later sessions. When a prior
 * position is given, a TickTimer waits until the field is laid out, then animates it from that
 * spot to just above the keyboard. The text, colour and a bitmap snapshot go once to the parent
 * fragment through TextResultCallback.
 */
package com.draletro.beauty.decorate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.KeyboardUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.faceu.sdk.utils.TickTimer;
import com.draletro.beauty.uimodule.view.common.CommonButton;
import com.draletro.beauty.view.ColorPicker;
import com.draletro.beauty.view.KeyDownEditText;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextDecorateFragment extends Fragment {

    /**
     * Sizes are in dip: 62 for up to 10 units, then 4 less per extra unit, never below 36.
     */
    static final int TEXT_SIZE_MAX = 62;
    static final int TEXT_SIZE_MIN = 36;
    static final int ANIM_DURATION = 300;
    KeyDownEditText textEditText;
    RelativeLayout rootLayout;
    CommonButton textDialogButton;
    String textContent;
    Button chartletButton, paintButton, timeButton, soundButton, audioButton;
    ColorPicker colorPicker;
    ArrayList<Button> buttonList;
    /**
     * Starting position in pixels, taken from the arguments. A locationY of 0 means there is no
     * prior position, so the move animation is skipped.
     */
    float locationX = 0.0f, locationY = 0.0f;
    /**
     * Top margin the move animation ends at, set by keyboardStateListener just before it starts.
     */
    int moveTargetY = 0;
    /**
     * keyboardHeight starts as the value stored under key 20003 (0 until first measured) and is
     * replaced when globalLayoutListener measures the keyboard.
     */
    int textColor = Color.WHITE, keyboardHeight;
    boolean alignTop, audioShowed;
    Animation colorBarShowAnim;
    ButtonSwitchAnimator decorateDialogListener;
    /**
     * Set from getBoolean in onCreate and auto-unboxed in onCreateView.
     */
    Boolean animFlag;
    /**
     * Polls keyboardStateListener on the main looper until the edit field has a height.
     */
    TickTimer softKeyboardHelper;
    ValueAnimator moveAnimator;
    public interface TextResultCallback {
        void onTextResult(boolean validate, String text, int textColor, Bitmap bitmap);
    }
    /**
     * Filled in onAttach from the parent fragment. While it is null, results are dropped.
     */
    TextResultCallback resultCallback;
    /**
     * Picks the toolbar buttons: types 1 and 3 use the time button, all others use the audio and
     * sound buttons.
     */
    int decorateType;
    String timeText;
    int screenWidth, screenHeight;

    /**
     * In the fragment lifecycle this runs after onDestroyView, which has already unhooked these
     * listeners from the views.
     */
    @Override
    public void onDestroy() {
        textContent = null;
        decorateDialogListener = null;
        softKeyboardHelper = null;
        colorBarShowAnim = null;
        textWatcher = null;
        globalLayoutListener = null;
        keyboardStateListener = null;
        dialogClickListener = null;
        rootClickListener = null;
        colorPickerCallback = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() must not be null here. Missing keys give 0, false or null, so a missing
        // colour becomes 0.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        textContent = bundle.getString("textContent");
        textColor = bundle.getInt("colorStr");
        locationY = bundle.getFloat("locationY");
        locationX = bundle.getFloat("locationX");
        animFlag = bundle.getBoolean("anim");
        audioShowed = bundle.getBoolean("audioShowed");
        timeText = bundle.getString("time");
        decorateType = bundle.getInt("decorate_type");
        alignTop = bundle.getBoolean("is_align_top");
        // Field initialisers run before onCreate, so keyboardStateListener is already set when it
        // is passed to the timer.
        softKeyboardHelper = new TickTimer(Looper.getMainLooper(), keyboardStateListener);
        colorBarShowAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_color_bar_show);
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        keyboardHeight = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20003, 0);
    }

    /**
     * After each edit, works out a weighted length in which every character in U+4E00 to U+9FA5
     * counts 2 and every other character counts 1, so "ab" plus two such characters gives 6. It
     * updates the text size and, above 30 units, cuts the text to the longest prefix that fits.
     * Calling setText runs this watcher again, and the shortened text is then within the limit, so
     * it is not cut a second time.
     */
    TextWatcher textWatcher = new TextWatcher() {
        String newLimitContent;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int befor, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            String content= s.toString();
            // CJK characters count as two units
            int length = 0;
            for(int i = 0; i < content.length(); i++) {
                String strTemp = content.substring(i,i + 1);
                Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]+");
                Matcher m = p.matcher(strTemp);
                if (m.matches()) {
                    length = length + 2;
                } else{
                    length = length + 1;
                }
            }
            updateTextSize(length);
            int curLength = 0;
            int MAX_NUM = 30;
            if (length > MAX_NUM) {
                newLimitContent = "";
                for(int j = 0; j < content.length(); j++) {
                    String strTemp = content.substring(j,j + 1);
                    Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]+");
                    Matcher m = p.matcher(strTemp);
                    if (m.matches()) {
                        curLength = curLength + 2;
                    } else{
                        curLength = curLength + 1;
                    }
                    // A 2-unit character that would take the total from 29 to 31 is dropped and
                    // the loop stops, so a cut text can end at 29 units.
                    if(curLength <= MAX_NUM){
                        newLimitContent += strTemp;
                    } else {
                        break;
                    }
                }
                textEditText.setText(newLimitContent);
                // Moves the cursor to the end, because setText would otherwise leave it at the
                // start.
                textEditText.setSelection(newLimitContent.length());
            }
        }
    };

    /**
     * Example: length 12 gives 62 - 8 = 54 dip, 16 gives 38, and 17 gives 34, which is clamped to
     * 36.
     */
    public void updateTextSize(int length) {
        if (length <= 10) {
            textEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_MAX);
        }else if (length > 10) {
            int size = TEXT_SIZE_MAX - (length - 10) * 4;
            if (size < TEXT_SIZE_MIN) {
                size = TEXT_SIZE_MIN;
            }
            textEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            resultCallback = (TextResultCallback) getParentFragment();
        } catch (Exception e) {}
    }

    @Override
    public void onDetach() {
        resultCallback = null;
        if (moveAnimator != null) {
            moveAnimator.removeUpdateListener(animatorUpdateListener);
            moveAnimator.removeListener(animatorListener);
            moveAnimator.removeAllListeners();
            moveAnimator.cancel();
        }
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        if (rootLayout != null) {
            rootLayout.setOnClickListener(null);
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            rootLayout = null;
        }
        if (textDialogButton != null) {
            textDialogButton.setOnClickListener(null);
            textDialogButton = null;
        }
        paintButton = null;
        chartletButton = null;
        if (colorPicker != null) {
            colorPicker.setColorPickerCallBack(null);
            colorPicker = null;
        }
        if (textEditText != null) {
            textEditText.clearFocus();
            textEditText.removeTextChangedListener(textWatcher);
            textEditText.setOnEditorActionListener(null);
            textEditText = null;
        }
        super.onDestroyView();
    }

    /**
     * Done, or an Enter key-down, hides the keyboard and reports the text with validate set to
     * true. It returns true to consume the event, and false lets other keys through.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction()
                    == KeyEvent.ACTION_DOWN)) {
                KeyboardUtil.hideKeyboard(getActivity(), textEditText);
                String content = textEditText.getText().toString();
                Bitmap bitmap = captureTextBitmap();
                notifyTextResult(true, content, textColor, bitmap);
                return true;
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.frag_text, container, false);
        textEditText = (KeyDownEditText) mView.findViewById(R.id.et_frag_text);
        rootLayout = (RelativeLayout) mView.findViewById(R.id.rl_frag_text);
        textDialogButton = (CommonButton) mView.findViewById(R.id.btn_frag_text_dialog);
        chartletButton = (Button) mView.findViewById(R.id.btn_frag_text_chartlet);
        paintButton = (Button) mView.findViewById(R.id.btn_frag_text_paint);
        audioButton = (Button) mView.findViewById(R.id.btn_frag_text_audio);
        colorPicker = (ColorPicker) mView.findViewById(R.id.iv_frag_text_paint_colorview);
        timeButton = (Button) mView.findViewById(R.id.btn_frag_decorate_pick_time);
        soundButton = (Button) mView.findViewById(R.id.btn_frag_text_sound);

        colorPicker.setColorPickerCallBack(colorPickerCallback);
        textDialogButton.setOnClickListener(dialogClickListener);
        // The paint and chartlet buttons are shown but cannot be clicked on this screen.
        chartletButton.setClickable(false);
        paintButton.setClickable(false);

        rootLayout.setOnClickListener(rootClickListener);
        textEditText.addTextChangedListener(textWatcher);
        textEditText.setOnEditorActionListener(editorActionListener);
        textEditText.setText(textContent);
        textEditText.setTextColor(textColor);
        textEditText.setKeyDownLsn(keyDownListener);

        // The root stays unclickable until the keyboard is up (after the delayed runnable or the
        // move animation ends), so an early tap cannot close the overlay.
        rootLayout.setClickable(false);

        updateButtonBackgrounds();

        // audioShowed sets the first visibility, but the switch below overrides it for decorate
        // types 0 to 3. Only other values keep this choice.
        if (audioShowed) {
            timeButton.setVisibility(View.GONE);
            audioButton.setVisibility(View.VISIBLE);
            soundButton.setVisibility(View.VISIBLE);
        }
        else {
            timeButton.setVisibility(View.VISIBLE);
            audioButton.setVisibility(View.GONE);
            soundButton.setVisibility(View.GONE);
        }

        switch (decorateType) {
            case 0:
                audioButton.setVisibility(View.VISIBLE);
                soundButton.setVisibility(View.VISIBLE);
                timeButton.setVisibility(View.GONE);
                break;
            case 1:
                audioButton.setVisibility(View.GONE);
                soundButton.setVisibility(View.GONE);
                timeButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                audioButton.setVisibility(View.VISIBLE);
                soundButton.setVisibility(View.VISIBLE);
                timeButton.setVisibility(View.GONE);
                break;
            case 3:
                audioButton.setVisibility(View.GONE);
                soundButton.setVisibility(View.GONE);
                timeButton.setVisibility(View.GONE);
                break;
        }
        // Order is paint, chartlet, text dialog, then the buttons for the type. This list is what
        // collapseButtons receives.
        buttonList = new ArrayList<>();
        buttonList.add(paintButton);
        buttonList.add(chartletButton);
        buttonList.add(textDialogButton);
        if (decorateType == 1 || decorateType == 3) {
            buttonList.add(timeButton);
        }else {
            buttonList.add(audioButton);
            buttonList.add(soundButton);
        }
        timeButton.setText(timeText);
        // With animFlag, the toolbar collapses and the colour bar animates in. Without it, the
        // text button moves to the right edge (rightMargin 0) and every other toolbar button is
        // hidden.
        if (animFlag) {
            ButtonSwitchAnimator.collapseButtons(buttonList, ButtonSwitchAnimator.TAB_INDEX_2);
            colorPicker.startAnimation(colorBarShowAnim);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textDialogButton.getLayoutParams();
            layoutParams.rightMargin = 0;
            textDialogButton.setLayoutParams(layoutParams);
            textDialogButton.invalidate();
            paintButton.setVisibility(View.GONE);
            chartletButton.setVisibility(View.GONE);
            timeButton.setVisibility(View.GONE);
            audioButton.setVisibility(View.GONE);
            soundButton.setVisibility(View.GONE);
        }

        // ADJUST_RESIZE makes the visible frame shrink when the keyboard opens, which
        // globalLayoutListener needs in order to measure it. It switches to ADJUST_NOTHING once
        // measured.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // Puts the field at its prior spot. rightMargin = 32dp - left and bottomMargin = -top keep
        // the margin sums at 32dp and 0, the same as the final layout's 16dp on each side.
        if (locationY != 0.0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int)locationX;
            params.topMargin = (int)locationY;
            params.rightMargin = 2 * MiscUtil.dpToPxApp(16) - (int)locationX;
            params.bottomMargin = - (int)locationY;
            textEditText.setLayoutParams(params);
            softKeyboardHelper.start(0, 10);
        } else {
            // For new text, the stored keyboard height places the field above the keyboard before
            // a new measurement arrives.
            if (keyboardHeight != 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEditText.getLayoutParams();
                layoutParams.bottomMargin = keyboardHeight;
                textEditText.setLayoutParams(layoutParams);
            }

            // Opens the keyboard after 220 ms and only then enables root clicks. The null check
            // covers a view destroyed during the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(textEditText);
                    if (rootLayout != null) {
                        rootLayout.setClickable(true);
                    }
                }
            }, 220);
        }
        return mView;
    }

    /**
     * Keyboard height is the root view height minus the visible frame height. For example, root
     * 1920 and visible 1100 give 820, which is more than 1920/4 = 480, so it counts as the
     * keyboard. The listener removes itself after the first match, so it measures only once. It
     * then stores the height and stops resizing.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootLayout.getRootView().getHeight();
            int heightDifference = screenHeight - (r.bottom - r.top);
            // soft keyboard is considered shown once it covers more than a quarter of the screen
            if (heightDifference > screenHeight / 4) {
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                // Only new text is repositioned here. With a prior position, the move animation
                // places the field.
                if (locationY == 0.0f) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEditText.getLayoutParams();
                    layoutParams.bottomMargin = heightDifference;
                    textEditText.setLayoutParams(layoutParams);
                    textEditText.setVisibility(View.VISIBLE);
                }

                KeyboardUtil.setPendingFlags(heightDifference);
                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20003, heightDifference);
                keyboardHeight = heightDifference;
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        }
    };

    /**
     * Animates a fraction from 0 to 1 over ANIM_DURATION ms. animatorUpdateListener turns that
     * fraction into margins.
     */
    public void startMoveAnimation() {
        moveAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        moveAnimator.setTarget(textEditText);
        moveAnimator.setDuration(ANIM_DURATION). start();
        moveAnimator.addUpdateListener(animatorUpdateListener);
        moveAnimator.addListener(animatorListener);
    }

    /**
     * Moves left from locationX to 16dp and top from locationY to moveTargetY, mirroring them into
     * right and bottom. For example, at fraction 0.5 with locationX 200 and 16dp = 48px, left =
     * 200 - 0.5 * 152 = 124 and right = 96 - 124 = -28.
     */
    ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEditText.getLayoutParams();
            int left = (int) (locationX - (float) animation.getAnimatedValue() * (locationX - MiscUtil.dpToPxApp(16)));
            final int right = MiscUtil.dpToPxApp(16) * 2 - left;
            int top = (int) (locationY + (float) animation.getAnimatedValue() * (moveTargetY - locationY));
            layoutParams.setMargins(left, top, right, - top);
            textEditText.setLayoutParams(layoutParams);
            textEditText.invalidate();
        }
    };

    AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            rootLayout.setClickable(false);
        }

        // Swaps in fresh params anchored to the bottom, above the keyboard, with 16dp side
        // margins, so the field ends up in the same layout used for new text.
        @Override
        public void onAnimationEnd(Animator animation) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.bottomMargin = keyboardHeight;
            layoutParams.leftMargin = MiscUtil.dpToPxApp(16);
            layoutParams.rightMargin = MiscUtil.dpToPxApp(16);
            textEditText.setLayoutParams(layoutParams);
            textEditText.invalidate();

            KeyboardUtil.showKeyboard(textEditText);
            rootLayout.setClickable(true);
        }
    };

    /**
     * Renders the entered text into a bitmap.
     * @return null when the text is empty
     */
    public Bitmap captureTextBitmap() {
        // Returns null for empty text. Otherwise it hides the cursor so it is not in the snapshot,
        // and the cursor stays hidden after. The drawing cache is copied into a mutable ARGB_8888
        // bitmap because the cache is destroyed right after.
        String text = textEditText.getText().toString();
        if (!StringUtils.isNullOrEmpty(text)) {
            // setText runs textWatcher again, which only recomputes the size, since the text is
            // already within the limit.
            textEditText.setText(text);
            textEditText.setCursorVisible(false);
            textEditText.invalidate();
            textEditText.setDrawingCacheEnabled(true);
            textEditText.buildDrawingCache();
            Bitmap bitmap = textEditText.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
            textEditText.destroyDrawingCache();
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * The only trigger that reports with validate set to false.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bitmap bitmap  = captureTextBitmap();
            notifyTextResult(false, textEditText.getText().toString(), textColor, bitmap);
        }
    };

    /**
     * alignTop picks the light drawables and white time text, otherwise the black variants and a
     * black time text at alpha 0x99.
     */
    void updateButtonBackgrounds() {
        paintButton.setBackgroundResource(alignTop ? R.drawable.camera_btn_brush_normal : R.drawable.camera_btn_brush_normal_black);
        chartletButton.setBackgroundResource(alignTop ? R.drawable.camera_btn_maps_normal : R.drawable.camera_btn_maps_normal_black);
        textDialogButton.setBackgroundResource(alignTop ? R.drawable.camera_btn_text_normal : R.drawable.camera_btn_text_normal_black);
        timeButton.setBackgroundResource(alignTop ? R.drawable.camera_btn_readcount_normal : R.drawable.camera_btn_readcount_normal_black);
        timeButton.setTextColor(alignTop ? Color.WHITE : 0x99000000);
        audioButton.setBackgroundResource(alignTop ? R.drawable.camera_btn_audio : R.drawable.camera_btn_audio_black);
        soundButton.setBackgroundResource(alignTop ? R.drawable.bg_sound : R.drawable.bg_sound_black);
    }

    /**
     * Waits until the field has a height, then stops polling and sets the target top so the
     * field's bottom meets the keyboard, for example 1920 - 800 - 150 = 970. If no keyboard height
     * was ever stored, keyboardHeight is 0 and the target is the screen bottom.
     */
    TickTimer.TickListener keyboardStateListener = new TickTimer.TickListener() {
        @Override
        public void onTick() {
            if (textEditText.getHeight() > 0) {
                softKeyboardHelper.stop();
                moveTargetY = screenHeight - keyboardHeight - textEditText.getHeight();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                startMoveAnimation();
            }
        }
    };

    /**
     * One-shot: the callback is cleared after the first call, so later triggers such as a back
     * press after Done report nothing.
     */
    void notifyTextResult(boolean validate, String text, int textColor, Bitmap bitmap) {
        if (resultCallback != null) {
            resultCallback.onTextResult(validate, text, textColor, bitmap);
            resultCallback = null;
        }
    }

    /**
     * Tapping outside the field reports the text with validate set to true, then hides the
     * keyboard.
     */
    View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = textEditText.getText().toString();
            Bitmap bitmap = captureTextBitmap();
            notifyTextResult(true, text, textColor, bitmap);
            KeyboardUtil.hideKeyboard(getActivity(), textEditText);
        }
    };

    /**
     * Updates both the stored colour that is reported and the colour shown in the field.
     */
    ColorPicker.OnColorPickedListener colorPickerCallback = new ColorPicker.OnColorPickedListener() {
        @Override
        public void onColorPicked(int color) {
            textColor = color;
            textEditText.setTextColor(color);
        }
    };

    KeyDownEditText.OnKeyDownListener keyDownListener = new KeyDownEditText.OnKeyDownListener() {

        @Override
        public void onBackPressed() {
            String text = textEditText.getText().toString();
            Bitmap bitmap  = captureTextBitmap();
            notifyTextResult(true, text, textColor, bitmap);
            KeyboardUtil.hideKeyboard(getActivity(), textEditText);
        }

        @Override
        public void onComposingFinished() {

        }
    };
}
