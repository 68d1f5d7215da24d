/*
 * Briefly shows a filter, group or effect name. It sets the text, optionally slides it in from the
 * left or right according to the switch direction, then schedules hideRunnable, which fades the
 * text out and sets it GONE. A filter name stays 800 ms and an effect name 1500 ms. Each show
 * cancels the pending hide, so quick successive switches keep the text up; hideNow hides it at
 * once.
 */
package com.draletro.beauty.effect2;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.event.FilterSwitchEvent;
import com.lemon.faceu.common.io.MiscUtil;

public class FilterTextView extends TextView {

    public FilterTextView(Context context) {
        this(context, null);
    }

    public FilterTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Loaded once in init and reused by every hide.
     */
    private Animation fadeOutAnimation;

    private void init(){
        setShadowLayer(MiscUtil.dpToPxApp(3.0f), 0f, 0f,
                        ContextCompat.getColor(getContext(), R.color.black_twenty_percent));
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        // A fixed 200 ms replaces whatever duration the fadeout resource declares.
        fadeOutAnimation.setDuration(200);
    }

    public void showFilterAndGroupName(String filterName, String groupName, String gotoDirection) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(filterName).append(" | ").append(groupName);
        // The span starts one past the name. For "Warm" (4 chars), "Warm | Film" has length 11, so
        // the 15dp size covers "| Film", indices 5 to 11.
        builder.setSpan(new AbsoluteSizeSpan(MiscUtil.dpToPxApp(15.0f)),
                filterName.length()+1, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setText(builder);
        final Animation animation;
        // equals is called on the constant, so a null or unknown direction simply gets no slide
        // animation.
        if(FilterSwitchEvent.PREV_DIRECTION.equals(gotoDirection)) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_left_in);
        } else if (FilterSwitchEvent.NEXT_DIRECTION.equals(gotoDirection)) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_right_in);
        } else {
            animation = null;
        }
        // Clearing first stops a running fade-out or slide, so the new text starts from a still,
        // visible state.
        clearAnimation();
        setVisibility(VISIBLE);
        if (animation != null) {
            startAnimation(animation);
        }
        // Cancelling before posting keeps one pending hide. Example: two switches 500 ms apart
        // keep the text up until 800 ms after the second.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 800);
    }

    public void showFilterName(String filterName, String gotoDirection) {
        setText(filterName);
        final Animation animation;
        if(FilterSwitchEvent.PREV_DIRECTION.equals(gotoDirection)) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_left_in);
        } else if (FilterSwitchEvent.NEXT_DIRECTION.equals(gotoDirection)) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_right_in);
        } else {
            animation = null;
        }
        clearAnimation();
        setVisibility(VISIBLE);
        if (animation != null) {
            startAnimation(animation);
        }
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 800);
    }

    /**
     * No slide animation here, and the text stays longer than a filter name does.
     */
    public void showEffectName(String effectName) {
        setText(effectName);
        setVisibility(VISIBLE);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 1500);
    }

    public void hideNow() {
        removeCallbacks(hideRunnable);
        clearAnimation();
        setVisibility(GONE);
    }

    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // The fade starts and the visibility becomes GONE in the same call.
            startAnimation(fadeOutAnimation);
            setVisibility(GONE);
        }
    };
}
