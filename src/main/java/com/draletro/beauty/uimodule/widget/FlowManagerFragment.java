/*
 * Hosts a chain of FlowPage fragments inside one overlay and animates a confirmation panel out of
 * the current page. onCreateView builds the first page from the "class" argument. Pages then call
 * showPage, popPage and hideCurrentPage to move through a stack of earlier pages, and
 * currentFragment tracks the page on screen. showConfirm morphs a white rounded background from
 * the content area into the confirm panel while darkening the root. OK or cancel runs hideConfirm,
 * which morphs it back and then calls the request's listeners when the animation ends.
 * pendingConfirm and scaleFactor are shared between the two halves, so hideConfirm only works
 * after showConfirm.
 */
package com.draletro.beauty.uimodule.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.draletro.beauty.uimodule.statusbar.StatusBarUtil;

import java.util.Stack;

/**
 * 流程管理fragment.<br>
 * 作用:用于管理一序列关联的fragment，并展示页面发起的确认请求.<br>
 */
public class FlowManagerFragment extends FragmentHost implements FlowPage.FlowHost {
    static final String TAG = "FlowManagerFragmentlic ";

    /** 为true时不显示阴影背景 */
    public static final String HIDE_SHADOW_KEY = "hide_shadow";
    /**
     * Length in milliseconds of both the panel morph and the background fade.
     */
    public static final int ANIM_DURATION = 300;

    /**
     * Corner radius of the animated background at full strength: 10 dp, converted to pixels once
     * when the class loads.
     */
    public static final int CORNER_RADIUS = StringUtils.dip2px(AppCore.getInstance().getContext(), 10);

    /**
     * Implemented by the parent fragment or, when there is none, by the activity. It receives the
     * results passed to onConfirmOk and onConfirmCancel.
     */
    public interface FlowListener {
        void onConfirmResult(boolean ok);
    }

    RelativeLayout rootLayout;
    View rootView;
    View contentContainer;
    LinearLayout confirmContainer;
    View dividerView;
    TextView contentView;
    Button okButton;
    Button cancelButton;
    FlowListener listener;

    FlowPage currentFragment;
    /**
     * Pages pushed as prev by showPage, with the most recent on top. popPage returns to them in
     * reverse order.
     */
    Stack<FlowPage> fragmentStack = new Stack<>();
    /**
     * The request currently on screen. showConfirm sets it, and it is cleared when the hide
     * animation ends.
     */
    FlowPage.ConfirmRequest pendingConfirm;
    View animBackground;
    /**
     * Records which button closed the panel. hideAnimListener reads it to choose between the OK
     * path and the cancel path.
     */
    boolean confirmed = false;
    /**
     * Size of the content area, captured when the panel opens and used to size animBackground.
     */
    Point contentSize = new Point();
    /**
     * Ratio of the confirm panel's size to the content area. showConfirm sets it, and both
     * background animators use it to counter-scale the corner radii.
     */
    PointF scaleFactor = new PointF();
    GradientDrawable backgroundDrawable;


    @Override
    public void onAttach(Activity activity){
        android.support.v4.app.Fragment parent = getParentFragment();
        if (parent != null){
            // The cast throws ClassCastException if the host does not implement FlowListener, so
            // the host must implement it.
            listener = (FlowListener) parent;
        } else {
            listener = (FlowListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(UiResources.LayoutRes.fragment_flow_manager, container, false);
        rootLayout = (RelativeLayout) rootView.findViewById(UiResources.IdRes.rl_flow_manager_root_ctn);
        // Consumes every touch on the root, so nothing beneath the overlay receives it.
        rootView.setOnTouchListener(blockTouchListener);
        Bundle args = getArguments();
        // The "class" argument must name a FlowPage subclass with an accessible no-argument
        // constructor. "extra_data" is optional and becomes that page's arguments.
        Class firstClass = (Class) args.getSerializable("class");
        Bundle firstData = args.getBundle("extra_data");

        boolean hideShadow = args.getBoolean(HIDE_SHADOW_KEY, false);
        if (hideShadow) {
            rootLayout.setBackgroundResource(0);
        }

        // 根据参数设置是否隐藏状态栏
        boolean isHideStatusBar = args.getBoolean("hide_status_bar", false);
        // Applies the "hide_status_bar" argument, which is false when absent.
        StatusBarUtil.setStatusBarMode(isHideStatusBar);
        try {
            FlowPage firstPage = (FlowPage) firstClass.newInstance();
            if (firstData != null) {
                firstPage.setArguments(firstData);
            }
            // The first page has no previous page, so the stack stays empty and a later popPage
            // finishes the whole flow.
            showPage(false, null, firstPage);
        } catch (java.lang.InstantiationException e) {
            // Instantiation failures are rethrown unchecked, carrying only the message, so view
            // creation fails outright.
            throw new RuntimeException("new Instance failed,  " + e.getMessage());
        } catch (IllegalAccessException e) {
            throw new RuntimeException("new Instantce failed,  " + e.getMessage());
        }
        contentContainer = rootView.findViewById(UiResources.IdRes.rl_flow_manager_content);
        animBackground = rootView.findViewById(UiResources.IdRes.v_anim_background);
        confirmContainer = (LinearLayout) rootView.findViewById(UiResources.IdRes.ll_flow_manager_confirm_ctn);
        contentView = (TextView) confirmContainer.findViewById(UiResources.IdRes.tv_flow_manager_content);
        okButton = (Button) confirmContainer.findViewById(UiResources.IdRes.btn_flow_manager_ok);
        cancelButton = (Button) confirmContainer.findViewById(UiResources.IdRes.btn_flow_manager_cancel);
        dividerView = confirmContainer.findViewById(UiResources.IdRes.v_prompt_divider);
        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        // One white rectangle drawable is shared by every animation, and its corner radii are
        // rewritten on each frame.
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(Color.WHITE);
        return rootView;
    }

    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            confirmed = true;
            hideConfirm();
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            confirmed = false;
            // Clears the request's OK listener before the hide animation; on this path only the
            // cancel listener is called.
            pendingConfirm.okListener = null;
            hideConfirm();
        }
    };

    Animation.AnimationListener hideAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation){
        }

        @Override
        public void onAnimationEnd(Animation animation){
            // On OK with keepPage set, the current page gets setHidden(false) and the white
            // background stays. Without keepPage the background is removed. In both cases the OK
            // listener runs afterwards.
            if (confirmed){
                if (pendingConfirm.keepPage){
                    currentFragment.setHidden(false);
                } else {
                    animBackground.setBackgroundDrawable(null);
                    animBackground.setVisibility(View.GONE);
                }
                if (pendingConfirm.okListener != null){
                    pendingConfirm.okListener.onClick(null);
                }
            } else {
                // On cancel, the current page gets setHidden(true) and the background is removed
                // before the cancel listener runs.
                currentFragment.setHidden(true);
                animBackground.setBackgroundDrawable(null);
                animBackground.setVisibility(View.GONE);
                if (pendingConfirm.cancelListener != null){
                    pendingConfirm.cancelListener.onClick(null);
                }
            }

            // showConfirm made the content area invisible. It is restored here on both paths,
            // after the listeners have run.
            contentContainer.setVisibility(View.VISIBLE);
            pendingConfirm = null;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation){

        }

        @Override
        public void onAnimationEnd(Animation animation){
            // Once the morph finishes, the real confirm panel replaces the animated background.
            animBackground.setVisibility(View.GONE);
            confirmContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event){
            // Returning true marks every event as handled.
            return true;
        }
    };


    void hideConfirm() {
        // Reverses showConfirm: the background starts at the panel's size and position and grows
        // back to the content area's size. For example, a content area 1000 by 800 px, 6 dp as 18
        // px and a panel 800 by 391 make the scale run from 0.8 and 391 / 782 = 0.5 back to 1.
        AnimationSet confirmAnim = new AnimationSet(false);
        ScaleAnimation scaleAnim = new ScaleAnimation(
                confirmContainer.getWidth() * 1.0f / contentContainer.getWidth(), 1,
                confirmContainer.getHeight() * 1.0f / (contentContainer.getHeight() - StringUtils.dip2px(getContext(),6)), 1,
                Animation.ABSOLUTE, 0.5f, Animation.ABSOLUTE, 0.5f);

        // The scale pivots are absolute 0.5 px, which is the top-left corner. So this translation
        // alone moves the shape, from the panel's position back to 0,0.
        TranslateAnimation translateAnim = new TranslateAnimation(Animation.ABSOLUTE, confirmContainer.getX(), Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, confirmContainer.getY(), Animation.ABSOLUTE, 0);
        ValueAnimator backgroundAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
        backgroundAnim.setDuration(ANIM_DURATION);
        backgroundAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                // Sets the alpha byte of a black background, fading from 143 to 0. At an animated
                // value of 1.0 the color is 0x8F000000.
                rootView.setBackgroundColor(((int) (alpha * 143)) << 24);
                float modify = alpha * CORNER_RADIUS;
                // The radii are divided by scaleFactor because the view starts out drawn at that
                // scale. With modify 30 px and scaleFactor.x 0.5, the drawable uses 60 px, which
                // appears as 30 px on screen.
                backgroundDrawable.setCornerRadii(new float[]{
                        modify / scaleFactor.x, modify  / scaleFactor.y,
                        modify / scaleFactor.x, modify  / scaleFactor.y,
                        modify / scaleFactor.x, modify  / scaleFactor.y,
                        modify / scaleFactor.x, modify  / scaleFactor.y});
                animBackground.setBackgroundDrawable(backgroundDrawable);
            }
        });

        confirmAnim.addAnimation(scaleAnim);
        confirmAnim.addAnimation(translateAnim);
        confirmAnim.setDuration(ANIM_DURATION);
        confirmAnim.setAnimationListener(hideAnimListener);
        // Keeps the final transform after the animation, so the shape does not jump back before
        // the end listener runs.
        confirmAnim.setFillAfter(true);
        // The real panel is hidden while the animated background takes its place.
        confirmContainer.setVisibility(View.INVISIBLE);
        backgroundAnim.start();
        animBackground.setVisibility(View.VISIBLE);
        animBackground.startAnimation(confirmAnim);
    }

    @Override
    public void showConfirm(final FlowPage.ConfirmRequest request) {
        pendingConfirm = request;
        if (!StringUtils.isEmpty(request.message)){
            contentView.setText(request.message);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.INVISIBLE);
        }

        if (!StringUtils.isEmpty(request.okText)){
            okButton.setText(request.okText);
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(request.cancelText)){
            cancelButton.setText(request.cancelText);
            cancelButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.INVISIBLE);
        }

        contentSize.x = contentContainer.getWidth();
        contentSize.y = contentContainer.getHeight();

        AnimationSet confirmAnim = new AnimationSet(false);
        // Shrinks from the content area's size to the panel's. A content area 1000 by 800 px, 18
        // px for 6 dp and a panel 800 by 391 give 0.8 and 391 / 782 = 0.5. The 6 dp taken off the
        // height matches the height given to animBackground below.
        ScaleAnimation scaleAnim = new ScaleAnimation(
                1, confirmContainer.getWidth() * 1.0f / contentContainer.getWidth(),
                1, confirmContainer.getHeight() * 1.0f / (contentContainer.getHeight() - StringUtils.dip2px(getContext(),6)),
                Animation.ABSOLUTE, 0.5f, Animation.ABSOLUTE, 0.5f);

        // Moves the top-left corner, which the 0.5 px absolute pivots keep fixed while scaling,
        // from the content area's position to the panel's.
        TranslateAnimation translateAnim = new TranslateAnimation(Animation.ABSOLUTE, contentContainer.getX(), Animation.ABSOLUTE, confirmContainer.getX(),
                Animation.ABSOLUTE, contentContainer.getY(), Animation.ABSOLUTE, confirmContainer.getY());
        ValueAnimator backgroundAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        backgroundAnim.setDuration(ANIM_DURATION);
        backgroundAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                rootView.setBackgroundColor(((int) (alpha * 143)) << 24);
                float modify = alpha * CORNER_RADIUS;
                backgroundDrawable.setCornerRadii(new float[]{
                        modify / scaleFactor.x, modify  / scaleFactor.y,
                        modify / scaleFactor.x, modify  / scaleFactor.y,
                        modify / scaleFactor.x, modify  / scaleFactor.y,
                        modify / scaleFactor.x, modify  / scaleFactor.y});
                animBackground.setBackgroundDrawable(backgroundDrawable);
            }
        });

        confirmAnim.addAnimation(scaleAnim);
        confirmAnim.addAnimation(translateAnim);
        confirmAnim.setDuration(ANIM_DURATION);
        confirmAnim.setAnimationListener(showAnimListener);
        confirmAnim.setFillAfter(true);

        // Uses the same ratios as the scale animation. They are stored for the per-frame radius
        // correction in this animator and in hideConfirm's.
        scaleFactor.set(confirmContainer.getWidth() * 1.0f / contentContainer.getWidth(),
                confirmContainer.getHeight() * 1.0f / (contentContainer.getHeight() - StringUtils.dip2px(getContext(),6)));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) animBackground.getLayoutParams();
        lp.width = contentSize.x;
        lp.height = contentSize.y - StringUtils.dip2px(getContext(),6);
        animBackground.setLayoutParams(lp);
        // Plain white until the first animator frame replaces it with the rounded drawable.
        animBackground.setBackgroundColor(0xffffffff);
        // The real content is hidden while the white background morphs, and hideAnimListener makes
        // it visible again.
        contentContainer.setVisibility(View.INVISIBLE);
        animBackground.setVisibility(View.VISIBLE);
        backgroundAnim.start();
        animBackground.startAnimation(confirmAnim);
    }

    @Override
    public void onConfirmOk() {
        listener.onConfirmResult(true);
    }

    @Override
    public void onConfirmCancel() {
        listener.onConfirmResult(false);
    }

    /**
     * Returns true on every back press, whatever the page stack holds.
     */
    @Override
    protected boolean handleBackPressed() {
        return true;
    }

    @Override
    public void showPage(boolean popAll, FlowPage prev, FlowPage next) {
        // With popAll, every stacked page is finished first, so afterwards the stack holds only
        // prev, if one is given.
        if (popAll){
            while (fragmentStack.size() > 0){
                fragmentStack.pop().finish();
            }
        }
        if (prev != null) {
            fragmentStack.push(prev);
        }

        // next is added on top in the content area without replacing earlier pages. It is recorded
        // on the fragment back stack under its toString().
        FragmentTransaction ftrans = getFragmentManager().beginTransaction();
        ftrans.add(UiResources.IdRes.rl_flow_manager_content, next);
        ftrans.addToBackStack(next.toString());
        ftrans.commit();
        currentFragment = next;
    }

    @Override
    public void hideCurrentPage() {
        // Calls setHidden(false) on the page at the top of the stack, if there is one, and removes
        // the animated background. currentFragment and the stack are left unchanged.
        if (fragmentStack.size() != 0) {
            FlowPage page = fragmentStack.peek();
            page.setHidden(false);
        }
        animBackground.setVisibility(View.GONE);
        animBackground.setBackgroundDrawable(null);
    }

    @Override
    public void popPage() {
        // With no earlier page, the whole flow finishes. Otherwise the top page is popped, given
        // setHidden(true) and made current.
        if (fragmentStack.size() == 0){
            currentFragment = null;
            finish();
        } else {
            FlowPage prev = fragmentStack.pop();
            prev.setHidden(true);
            currentFragment = prev;
        }
    }
}
