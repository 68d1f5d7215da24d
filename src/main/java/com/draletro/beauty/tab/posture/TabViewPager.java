/*
 * Vertical widget with a top row, holding an optional original button and a scrollable TabLayout,
 * above a ContentPager that shows the pages. addTabs stores the view model and adapter, attaches
 * the adapter to the pager, links the TabLayout, and then loads the tabs so the TabLayout fills
 * itself from the adapter's titles. Selecting a tab reports it through the adapter. The original
 * button sets the key_posture_original_click flag on the view model.
 */
package com.draletro.beauty.tab.posture;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.posture.PostureViewModel;
import com.draletro.beauty.basic.filter.posture.b.PostureStatistics;
import com.draletro.beauty.basic.filter.posture.c.PostureTouchButton;
import com.draletro.beauty.uimodule.widget.ContentPager;

import java.util.List;

public class TabViewPager extends LinearLayout {

    /**
     * Both heights are read from the TabViewPager styleable in initAttributes, default to 0, and
     * are set before initViews uses them.
     */
    private float tabHeight;
    private float indicatorHeight;

    private ContentPager tabContent;
    private TabLayout tabLayout;

    private TabPagerAdapter tabAdapter;

    /**
     * Handed once to the content pager's setEnable, in initViews.
     */
    private boolean contentEnabled = false;

    private ImageView originalButton;

    private PostureViewModel postureViewModel;
    /**
     * initViews reads this during construction, while it is still 1, so the non-zero branch's
     * colours apply then. setCameraRatio stores a new value without rebuilding any views.
     */
    private int cameraRatio = 1;
    /**
     * Always true when initViews runs, so the original button is created.
     */
    private boolean showOriginal = true;

    public TabViewPager(Context context) {
        this(context, null);
    }

    public TabViewPager(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabViewPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray arr = context.obtainStyledAttributes(attrs, com.draletro.beauty.R.styleable.TabViewPager);
        tabHeight = arr.getDimension(1, 0f);
        indicatorHeight = arr.getDimension(0, 0f);

        arr.recycle();

        initViews();
    }

    public void setCameraRatio(int camera) {
        this.cameraRatio = camera;
    }

    /**
     * Builds the layout once: the top row (button, then tabs at tabHeight), then the pager below
     * it. A cameraRatio of 0 picks the first set of text colours, background and button drawable;
     * any other value picks the second set.
     */
    private void initViews() {
        setOrientation(VERTICAL);

        LinearLayout topContainer = new LinearLayout(getContext());
        topContainer.setOrientation(HORIZONTAL);
        topContainer.setGravity(Gravity.CENTER);

        int textColor, selectTextColor, backgroundColor, origBgColor;

        if (cameraRatio == 0) {
            textColor = getResources().getColor(R.color.white_fifty_percent);
            selectTextColor = getResources().getColor(R.color.white);
            backgroundColor = getResources().getColor(R.color.translucent_background);
            origBgColor = R.drawable.ic_pos_none_n;
        } else {
            textColor = getResources().getColor(R.color.main_not_fullscreen_color);
            selectTextColor = getResources().getColor(R.color.app_color);
            backgroundColor = getResources().getColor(R.color.white);
            origBgColor = R.drawable.ic_pos_none_n_w;
        }

        LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (showOriginal) {
            this.originalButton = new PostureTouchButton(getContext());
            // origBgColor holds a drawable resource ID, not a colour.
            setOriginalButtonBackground(origBgColor);
            // Every click reports a cancel statistic, but the flag is set only after addTabs has
            // supplied a view model.
            this.originalButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostureStatistics.reportCancel();
                    if (TabViewPager.this.postureViewModel != null) {
                        TabViewPager.this.postureViewModel.setFlag("key_posture_original_click", true);
                    }
                }
            });
        }
        topContainer.addView(this.originalButton);

        // Inflated without a parent, so its size comes from the params given when it is added
        // below.
        this.tabLayout = (TabLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, null);
        this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // indicatorHeight and tabHeight are already pixel values from getDimension.
        this.tabLayout.setSelectedTabIndicatorHeight((int) indicatorHeight);
        this.tabLayout.addOnTabSelectedListener(new TabSelectedListener());
        setTabColors(textColor, selectTextColor);
        setContainerColor(backgroundColor);

        // The tab strip spans the full row width at height tabHeight, while the row's own height
        // wraps its content.
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) tabHeight);
        topContainer.addView(this.tabLayout, params);
        addView(topContainer, contentLp);

        this.tabContent = new ContentPager(getContext());
        this.tabContent.setEnable(contentEnabled);
        addView(this.tabContent);
    }

    /**
     * With autoRefresh set to true, the TabLayout rebuilds its tabs whenever the adapter reports a
     * data change, which setTabs does.
     */
    private void setAdapter(PagerAdapter adapter) {
        this.tabContent.setAdapter(adapter);
        this.tabLayout.setupWithViewPager(this.tabContent, true);
    }


    /**
     * Order matters: the adapter is attached before setTabs, so the TabLayout is already listening
     * when notifyDataSetChanged fires. tabs must be non-null, since its size is logged first.
     */
    public <T> void addTabs(List<TabPagerAdapter.Tab<T>> tabs, TabPagerAdapter<T> tabPagerAdapter, PostureViewModel viewModel) {
        Logger.i("TabViewPager", "TabViewPager addTabs count " + tabs.size());
        this.postureViewModel = viewModel;
        this.tabAdapter = tabPagerAdapter;
        setAdapter(tabPagerAdapter);
        tabPagerAdapter.setTabs(tabs, viewModel);
    }

    /**
     * Only a new selection is reported; unselecting a tab or reselecting the current one does
     * nothing.
     */
    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (TabViewPager.this.tabAdapter != null) {
                TabViewPager.this.tabAdapter.onTabClicked(tab.getPosition());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    /**
     * Has no effect until addTabs has set an adapter; reuses the view model stored by addTabs.
     */
    public <T> void updateTabs(List<TabPagerAdapter.Tab<T>> tabs) {
        if (tabAdapter != null) {
            tabAdapter.setTabs(tabs, postureViewModel);
        }
    }

    public void setTabColors(int defaultColor, int selectedColor) {
        this.tabLayout.setTabTextColors(defaultColor, selectedColor);
    }

    public void setContainerColor(int color) {
        setBackgroundColor(color);
    }

    public void setOriginalButtonBackground(int drawable) {
        if (this.originalButton != null) {
            this.originalButton.setBackgroundResource(drawable);
        }
    }

    /**
     * Selecting the tab reports it through onTabSelected if it was not already selected, and the
     * pager smooth-scrolls to the same page. Positions with no tab are ignored.
     */
    public void setSelectPosition(int position) {
        Logger.i("Widget", "default select position:" + position);
        if (this.tabContent != null) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
                this.tabContent.setCurrentItem(position, true);
            }
        }
    }
}
