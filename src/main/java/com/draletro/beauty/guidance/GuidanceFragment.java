/*
 * Shows a guidance overlay: a background panel holding one line of text with optional left and
 * right icons, all configured from the fragment's argument Bundle. onCreate reads the arguments
 * and prepares 200 ms fade-in and fade-out animations. onCreateView inflates the layout, finds the
 * views and measures the status bar, and then applyConfig sets the images, text, position and
 * margins. show and hide switch the root view between VISIBLE and INVISIBLE, using the hidden flag
 * so that repeated calls do nothing.
 */
package com.draletro.beauty.guidance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.StringUtils;

public class GuidanceFragment extends Fragment {

    /**
     * Argument keys read in onCreate. An icon id of -1 hides that icon, and the two location keys
     * choose the layout variants in applyConfig.
     */
    public static final String KEY_BACKGROUND = "guidance_background";
    public static final String KEY_TEXT = "guidance_text";
    public static final String KEY_ICON_LEFT = "guidance_icon_left";
    public static final String KEY_ICON_RIGHT = "guidance_icon_right";
    public static final String KEY_LOCATION = "guidance_location";
    public static final String KEY_CONTENT_LOCATION = "guidance_content_location";
    public static final String KEY_ADD_MARGIN = "guidance_add_marging";

    RelativeLayout backgroundLayout;
    RelativeLayout contentLayout;
    ImageView iconLeftView;
    ImageView iconRightView;
    TextView textView;
    int backgroundRes;
    int iconLeftRes;
    int iconRightRes;
    int location;
    int contentLocation;
    String text;
    int statusBarHeight;
    View rootView;
    /**
     * Starts true, so the first show() call is the one that makes the root view visible.
     */
    boolean hidden = true;
    boolean addMargin = false;
    /**
     * Computed once when the class loads and shared by every instance.
     */
    static final int marginLeftPx = MiscUtil.dpToPxApp(4f);
    Animation fadeInAnimation;
    Animation fadeOutAnimation;

    /**
     * Attaching a listener makes the content clickable, so taps on it are consumed and do not
     * reach views beneath it. It is attached only for location 0.
     */
    View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // do nothing
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must be set before the fragment is created. getBoolean falls back to false,
        // and getInt returns 0 for a missing key.
        Bundle arguments = getArguments();
        backgroundRes = arguments.getInt(KEY_BACKGROUND);
        iconLeftRes = arguments.getInt(KEY_ICON_LEFT);
        iconRightRes = arguments.getInt(KEY_ICON_RIGHT);
        location = arguments.getInt(KEY_LOCATION);
        contentLocation = arguments.getInt(KEY_CONTENT_LOCATION);
        text = arguments.getString(KEY_TEXT);
        addMargin = arguments.getBoolean(KEY_ADD_MARGIN, false);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        // setFillAfter keeps the end alpha after the animation finishes, so a faded-out view stays
        // transparent.
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setDuration(200);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setDuration(200);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_guidance, container, false);
        backgroundLayout = rootView.findViewById(R.id.rl_frag_guidance_bg);
        contentLayout = rootView.findViewById(R.id.rl_frag_guidance_content);
        iconLeftView = rootView.findViewById(R.id.iv_frag_guidance_left);
        iconRightView = rootView.findViewById(R.id.iv_frag_guidance_right);
        textView = rootView.findViewById(R.id.tv_frag_guidance_text);
        // Needed before applyConfig, which adds this height to the top margin for locations 0 and
        // 2.
        statusBarHeight = StringUtils.getStatusBarHeight(rootView.getContext());

        applyConfig();

        return rootView;
    }

    public void show() {
        if (this.hidden) {
            this.hidden = false;

            // Before onCreateView runs, rootView is null, so only the flag changes.
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hide() {
        if (!this.hidden) {
            this.hidden = true;

            if (rootView != null) {
                // INVISIBLE keeps the view's space in the layout, unlike GONE.
                rootView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Requires the views found in onCreateView. It changes each view's existing layout params in
     * place and then sets them again so the new rules take effect.
     */
    void applyConfig() {
        backgroundLayout.setBackgroundResource(backgroundRes);
        textView.setText(this.text);

        if (iconLeftRes != -1) {
            iconLeftView.setImageResource(iconLeftRes);
            iconLeftView.setVisibility(View.VISIBLE);
        } else {
            iconLeftView.setVisibility(View.GONE);
        }

        if (iconRightRes != -1) {
            iconRightView.setImageResource(iconRightRes);
            iconRightView.setVisibility(View.VISIBLE);
        } else {
            iconRightView.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();

        // contentLocation 0 pins the content to the parent top, and 1 does the same with a 15 dp
        // top margin. Any other value adds no rule.
        if (contentLocation == 0) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        }else if(contentLocation == 1){
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = MiscUtil.dpToPxApp(15);
        }

        contentLayout.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams)backgroundLayout.getLayoutParams();

        // Location 0 puts the background below the status bar plus 55 dp; if the status bar is 63
        // px and dpToPxApp(55f) gives 165, the top margin is 228 px. Location 1 centres it, and
        // location 2 uses a 41 dp offset. Both 1 and 2 also fix the content height at 46 dp.
        if (location == 0) {
            layoutParams.setMargins(0, statusBarHeight + MiscUtil.dpToPxApp(55f), 0, 0);
            contentLayout.setOnClickListener(noopClickListener);

        }else if(location == 1){
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // This is the same params object adjusted above for contentLocation, so both the top
            // rule and this height apply.
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
            contentParams.height= MiscUtil.dpToPxApp(46);
            contentLayout.setLayoutParams(contentParams);

        }else if(location == 2){
            layoutParams.topMargin = statusBarHeight + MiscUtil.dpToPxApp(41f);

            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
            contentParams.height= MiscUtil.dpToPxApp(46);
            contentLayout.setLayoutParams(contentParams);
        }

        backgroundLayout.setLayoutParams(layoutParams);

        // Gives the text and the right icon a left margin of marginLeftPx; the left icon is not
        // changed.
        if (addMargin) {
            layoutParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
            layoutParams.leftMargin = marginLeftPx;
            this.textView.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams)iconRightView.getLayoutParams();
            layoutParams.leftMargin = marginLeftPx;
            this.iconRightView.setLayoutParams(layoutParams);
        }
    }
}
