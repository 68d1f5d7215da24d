/*
 * Shows a sticker gallery with a banner in a collapsing app bar, a group tab list and a vertical
 * item list, and switches between an expanded full-screen layout and a compact one. App bar offset
 * changes fade in the title background, swap the divider and return icon, and move the tab list up
 * with the banner. Scrolling the items selects the tab of the group on top, and picking a tab
 * scrolls to that group's first row. Previews and return or delete taps go to the parent fragment,
 * cast to GalleryCallback in onAttach.
 */
package com.draletro.beauty.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.io.StatusBarHelper;
import com.lemon.faceu.common.storage2.EmojiInfo;
import com.lemon.faceu.sdk.image.ImageLoadCallback;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.uimodule.view.AppDividerBar;

import java.util.List;

public class GalleryFragment extends Fragment {

    static final String TAG = "FragmentGallery";

    /**
     * While false, previews from the item adapter are dropped: the callback is not called and
     * galleryState stays as it is.
     */
    public void setCallbackEnabled(boolean enabled) {
        callbackEnabled = enabled;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;

        try {
            callback = (GalleryCallback) getParentFragment();
        } catch (Exception ex) {
            Logger.e("onAttach error", ex.toString());
        }
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    public static final int STATE_EXPANDED = 0;
    public static final int STATE_COLLAPSED = 1;

    /**
     * Picks the branch of the offset listener and whether list touches dispatch a fling; set by
     * the two mode methods, and forced to collapsed after each forwarded preview.
     */
    int galleryState = STATE_EXPANDED;

    static final int BANNER_RATIO_WIDTH = 750;
    static final int BANNER_RATIO_HEIGHT = 270;
    static final int TOOLBAR_HEIGHT_DP = 48;
    RecyclerView secondPasterList;
    RecyclerView thirdPasterList;
    LinearLayoutManager secondPasterLayoutManager;
    LinearLayoutManager thirdPasterLayoutManager;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    CoordinatorLayout rootLayout;
    CollapsingToolbarLayout collapsingToolbar;
    ImageView bannerImage;
    /**
     * Banner bitmap that finished loading while detached; onCreateView applies it once the views
     * exist.
     */
    Bitmap pendingBitmap;
    RelativeLayout galleryRoot;
    RelativeLayout galleryContent;
    ImageView upButton;
    ImageView returnButton;
    ImageView deleteButton;
    ImageView dividerImage;
    ImageView shadowImage;
    ImageView titleBgImage;

    int toolbarHeight;
    int bannerHeight;
    int contentTopMargin;
    /**
     * Tab list top margin at zero scroll; the offset listener and enterExpandedMode both subtract
     * scrollOffset from it.
     */
    int secondPasterTopMargin;

    private View contentView;
    AppDividerBar colorDivider;
    TextView networkStatusText;
    RelativeLayout loadingLayout;
    List<ImageGroup> imageGroups;
    List<MediaItem> mediaItems;
    SecondPasterAdapter groupAdapter;
    ThirdPasterAdapter pasterAdapter;
    /**
     * Bound to the main looper so image results are applied on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    GalleryCallback callback;

    /**
     * Computed once at class initialization; enterCompactMode subtracts it and another 42 dp from
     * the screen height.
     */
    static final int RESERVED_HEIGHT_PX = MiscUtil.dpToPxApp(340f);

    boolean callbackEnabled = true;
    /**
     * Bounds of the title fade: banner height minus two toolbar heights up to banner height minus
     * one, so the ramp is one toolbar height long.
     */
    int collapseStartOffset;
    int collapseEndOffset;
    /**
     * Current collapse distance in px, kept by the offset listener and read by the mode methods
     * and dispatchFling.
     */
    int scrollOffset = 0;
    /**
     * Lets the offset listener skip relaying out the tab list when the offset has not moved.
     */
    int lastScrollOffset = 0;
    boolean attached = false;

    /**
     * The item list's behavior from the layout, restored by enterExpandedMode after
     * enterCompactMode clears it.
     */
    CoordinatorLayout.Behavior savedScrollBehavior;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_gallery, container, false);
        contentView = view;
        galleryRoot = view.findViewById(R.id.rl_gallery_root_view);
        galleryContent = view.findViewById(R.id.rl_gallery_content);
        upButton = view.findViewById(R.id.iv_gallery_up);
        returnButton = view.findViewById(R.id.iv_gallery_return);
        deleteButton = view.findViewById(R.id.iv_gallery_delete);
        dividerImage = view.findViewById(R.id.iv_gallery_divider);
        shadowImage = view.findViewById(R.id.iv_gallery_shadow);
        bannerImage = view.findViewById(R.id.iv_banner_bg);
        titleBgImage = view.findViewById(R.id.iv_title_bg);
        colorDivider = view.findViewById(R.id.iv_gallery_color_divider);
        networkStatusText = view.findViewById(R.id.tv_gallery_network_status);
        loadingLayout = view.findViewById(R.id.rl_gallery_loading);

        upButton.setOnClickListener(upClickListener);
        returnButton.setOnClickListener(returnClickListener);
        deleteButton.setOnClickListener(deleteClickListener);
        bannerImage.setOnClickListener(bannerClickListener);

        thirdPasterList = view.findViewById(R.id.recyclerview_third_paster);
        secondPasterList = view.findViewById(R.id.recyclerview_second_paster);
        thirdPasterList.setHasFixedSize(false);


        thirdPasterLayoutManager = new LinearLayoutManager(AppCore.getInstance().getContext(), LinearLayoutManager.VERTICAL, false);
        thirdPasterList.setLayoutManager(thirdPasterLayoutManager);

        appBarLayout = view.findViewById(R.id.abl_emoji_title_layout);
        collapsingToolbar = view.findViewById(R.id.collapsingToolbarLayout);
        rootLayout = view.findViewById(R.id.rootLayout);
        toolbar = view.findViewById(R.id.toolbar);

        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        appBarLayout.setTargetElevation(0);
        toolbar.setOnTouchListener(toolbarTouchListener);

        toolbarHeight = MiscUtil.dpToPxApp(TOOLBAR_HEIGHT_DP);

        // Screen width scaled to the 750:270 ratio with integer division; a 1080 px wide screen
        // gives 1080*270/750 = 388 px.
        bannerHeight = getActivity().getWindowManager().getDefaultDisplay().getWidth() * BANNER_RATIO_HEIGHT / BANNER_RATIO_WIDTH;
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.height = bannerHeight;
        appBarLayout.setLayoutParams(params);

        // Tab list sits 20 dp below the banner; with a 388 px banner at 3x density that is 388 +
        // 60 = 448 px.
        secondPasterTopMargin = bannerHeight + MiscUtil.dpToPxApp(20);
        // With toolbarHeight 144 px (48 dp at 3x) and banner 388, the fade runs from offset 388 -
        // 288 = 100 to 388 - 144 = 244.
        collapseStartOffset = bannerHeight - 2 * toolbarHeight;
        collapseEndOffset = bannerHeight - toolbarHeight;
        // Must be captured before enterExpandedMode, which sets the list's behavior to
        // savedScrollBehavior and would otherwise set it to null.
        savedScrollBehavior = ((CoordinatorLayout.LayoutParams)thirdPasterList.getLayoutParams()).getBehavior();

        // Every new view starts expanded, whatever galleryState was before.
        enterExpandedMode();
        if (pendingBitmap != null) {
            bannerImage.setImageBitmap(pendingBitmap);
        }
        thirdPasterList.setOnTouchListener(listTouchListener);
        return view;
    }

    /**
     * Only when the app bar rests part-way, offset strictly between 0 and collapseEndOffset, does
     * it hand the root layout a zero-velocity nested fling marked consumed; at either end nothing
     * is sent.
     */
    void dispatchFling() {
        float velocity = 0.0f;
        boolean consumed = true;
        if (scrollOffset < collapseEndOffset && scrollOffset > 0) {
            rootLayout.onNestedFling(rootLayout, 0.0f, velocity, consumed);
        }
    }

    View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Expanded mode only, on finger lift; returning false leaves the list's own touch
            // handling untouched.
            if (galleryState == STATE_EXPANDED && event.getAction() == MotionEvent.ACTION_UP) {
                dispatchFling();
            }
            return false;
        }
    };

    AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {

        private static final int STATE_TOP = 1;
        private static final int STATE_PINNED = 2;
        private static final int STATE_SCROLLING = 3;

        // Last position class reached, so status-bar padding changes only when the bar reaches the
        // top or gets pinned, not on every offset.
        private int lastState = STATE_SCROLLING;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // The offset is 0 when fully expanded and goes negative as the bar collapses; its
            // absolute value is the collapse distance.
            scrollOffset = Math.abs(verticalOffset);
            float alpha;

            if (galleryState == STATE_EXPANDED) {
                // With start 100 and toolbar 144, offset 172 gives (172 - 100) / 144 = 0.5; below
                // 100 gives 0 and past 244 gives 1.
                if (scrollOffset >= collapseStartOffset && scrollOffset <= collapseEndOffset) {
                    alpha = (scrollOffset * 1.0f - collapseStartOffset) / toolbarHeight;
                } else if (scrollOffset < collapseStartOffset) {
                    alpha = 0.0f;
                } else {
                    alpha = 1.0f;
                }

                // Divider and dark back icon appear only at full opacity; checking current
                // visibility limits the swap to the moment that boundary is crossed.
                if (alpha == 1.0f && colorDivider.getVisibility() == View.GONE) {
                    colorDivider.setVisibility(View.VISIBLE);
                    returnButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
                } else if (alpha != 1.0f && colorDivider.getVisibility() == View.VISIBLE) {
                    colorDivider.setVisibility(View.GONE);
                    returnButton.setImageDrawable(getResources().getDrawable(R.drawable.gallery_return_white));
                }

                titleBgImage.setAlpha(alpha);

                int topMargin = secondPasterTopMargin;
                // The tab list rides up with the banner: at offset 172 its margin becomes 448 -
                // 172 = 276 px.
                if (scrollOffset != lastScrollOffset) {
                    topMargin -= scrollOffset;
                    //底色方块动
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) secondPasterList.getLayoutParams();
                    params.topMargin = topMargin;
                    secondPasterList.setLayoutParams(params);
                }
                lastScrollOffset = scrollOffset;
            } else {
                // Compact mode: the shadow shows whenever the offset is above zero, and the
                // divider stays hidden.
                if (scrollOffset > 0) {
                    shadowImage.setVisibility(View.VISIBLE);
                } else {
                    shadowImage.setVisibility(View.GONE);
                }

                colorDivider.setVisibility(View.GONE);
            }

            int statusBarHeight = StatusBarHelper.getStatusBarHeight(getContext());
            // With no status bar height nothing is padded; otherwise the root gets top padding
            // equal to the status bar only once fully collapsed, and loses it once fully expanded.
            if (statusBarHeight > 0) {
                if (verticalOffset == 0) {
                    //当前状态为全部展开
                    if (lastState != STATE_TOP) {
                            contentView.setPadding(0,0,0,0);

                    }
                    lastState = STATE_TOP;
                } else if (scrollOffset >= appBarLayout.getTotalScrollRange()) {
                    //当前状态为完全折叠
                    if (lastState != STATE_PINNED) {
                            contentView.setPadding(0,statusBarHeight,0,0);
                    }
                    lastState = STATE_PINNED;

                } else {
                    //其他情况为滚动中
                    int prevLastStatus = lastState;
                    if (prevLastStatus != STATE_SCROLLING) {
                        lastState = STATE_SCROLLING;
                    }
                }
            }
        }
    };

    /**
     * Scroll state goes to the item adapter, and each scroll selects and reveals the tab of the
     * group owning the first visible row.
     */
    RecyclerView.OnScrollListener pasterScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            pasterAdapter.setScrollState(newState);
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int position = getGroupIndexForPosition(thirdPasterLayoutManager.findFirstVisibleItemPosition());
            // A first row past every group yields the group count, pulled back to the last tab; an
            // empty tab list ends at 0.
            if (position >= groupAdapter.getSize()) {
                position = groupAdapter.getSize() - 1;
            }
            if (position < 0) {
                position = 0;
            }
            groupAdapter.selectItem(position);
            secondPasterLayoutManager.scrollToPosition(position);
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Posts to the main thread and checks attached when the runnable runs; a bitmap arriving while
     * detached is kept for the next onCreateView.
     */
    ImageLoadCallback.LoadListener imageLoadListener = new ImageLoadCallback.LoadListener() {

        @Override
        public void onImageLoaded(final String path, final Bitmap bitmap) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (attached) {
                        bannerImage.setImageBitmap(bitmap);
                    } else {
                        pendingBitmap = bitmap;
                    }
                }
            });
        }
    };

    /**
     * Puts the chosen group's first row flush with the top of the item list.
     */
    SecondPasterAdapter.SelectListener tabSelectListener = new SecondPasterAdapter.SelectListener() {
        @Override
        public void onPasterSelected(int position) {
            int startPos = getGroupStartPosition(position);
            thirdPasterLayoutManager.scrollToPositionWithOffset(startPos, 0);
        }
    };

    /**
     * Adds item counts until the sum exceeds position; with counts 3 and 5, positions 0-2 give 0,
     * 3-7 give 1, and 8 or more give 2, one past the last group.
     */
    int getGroupIndexForPosition(int position) {
        int counter = 0;
        int groupIndex = 0;

        for (int i = 0; i < imageGroups.size(); ++i) {
            counter += imageGroups.get(i).getItemCount();
            if (position < counter) {
                break;
            } else {
                ++groupIndex;
            }
        }

        return groupIndex;
    }

    /**
     * Sums the item counts of the groups before index; with counts 3 and 5, index 0 gives 0, 1
     * gives 3, and 2 or more gives 8.
     */
    int getGroupStartPosition(int index) {
        int position = 0;

        for (int i = 0; i < imageGroups.size(); ++i) {
            if (index > i) {
                position += imageGroups.get(i).getItemCount();
            } else {
                break;
            }
        }
        return position;
    }

    View.OnClickListener upClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enterExpandedMode();
        }
    };


    View.OnClickListener returnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.onReturnClicked();
        }
    };

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.onDeleteClicked();
        }
    };

    View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Hides the app bar, frees the item list from its coordinator behavior, pushes the content
     * down, shows up and delete buttons, and tells both adapters the collapsed mode.
     */
    public void enterCompactMode(int originX, int originY) {
        if (getContext() != null) {
            galleryRoot.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }

        // Leaves 340 dp plus 42 dp at the bottom; a 2340 px screen at 3x density gives 2340 - 1020
        // - 126 = 1194 px.
        contentTopMargin = MiscUtil.getScreenHeight() - RESERVED_HEIGHT_PX - MiscUtil.dpToPxApp(42);

        CoordinatorLayout.LayoutParams params;

        params = (CoordinatorLayout.LayoutParams) thirdPasterList.getLayoutParams();
        // With no behavior the list stops taking part in the app bar's coordinated scrolling;
        // enterExpandedMode puts the saved one back.
        params.setBehavior(null);
        thirdPasterList.setLayoutParams(params);

        appBarLayout.setVisibility(View.GONE);
        collapsingToolbar.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);

        // 中间栏
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams)galleryContent.getLayoutParams();
        relParams.topMargin = contentTopMargin;
        galleryContent.setLayoutParams(relParams);

        // 滚动的贴纸栏
        relParams = (RelativeLayout.LayoutParams) secondPasterList.getLayoutParams();
        // With the banner hidden the tab list moves to the top of the content area.
        relParams.topMargin = 0;
        secondPasterList.setLayoutParams(relParams);

        upButton.setVisibility(View.VISIBLE);
        upButton.setOnClickListener(upClickListener);
        deleteButton.setVisibility(View.VISIBLE);
        returnButton.setVisibility(View.GONE);
        dividerImage.setVisibility(View.VISIBLE);
        titleBgImage.setVisibility(View.GONE);
        colorDivider.setVisibility(View.GONE);

        galleryState = STATE_COLLAPSED;
        groupAdapter.setLayoutMode(STATE_COLLAPSED);
        pasterAdapter.setLayoutMode(STATE_COLLAPSED);

        relParams = (RelativeLayout.LayoutParams)shadowImage.getLayoutParams();
        relParams.topMargin = contentTopMargin + MiscUtil.dpToPxApp(82);
        shadowImage.setLayoutParams(relParams);

        // Uses the last offset the listener recorded, so the shadow matches it until the next
        // offset change.
        if (scrollOffset > 0) {
            shadowImage.setVisibility(View.VISIBLE);
        } else {
            shadowImage.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the full-screen layout and saved list behavior, placing the tab list, divider and
     * icon to match the current scrollOffset.
     */
    public void enterExpandedMode() {
        if (getContext() != null) {
            galleryRoot.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        }

        CoordinatorLayout.LayoutParams params;

        params = (CoordinatorLayout.LayoutParams) thirdPasterList.getLayoutParams();
        params.setBehavior(savedScrollBehavior);
        thirdPasterList.setLayoutParams(params);

        appBarLayout.setVisibility(View.VISIBLE);
        collapsingToolbar.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);

        // 中间栏
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams)galleryContent.getLayoutParams();
        relParams.topMargin = 0;
        galleryContent.setLayoutParams(relParams);

        // 滚动的贴纸栏
        relParams = (RelativeLayout.LayoutParams) secondPasterList.getLayoutParams();
        // Same margin the offset listener gives at this offset, so the tab list lines up with a
        // partly collapsed banner.
        relParams.topMargin = secondPasterTopMargin - scrollOffset;
        secondPasterList.setLayoutParams(relParams);

        upButton.setVisibility(View.GONE);
        upButton.setOnClickListener(upClickListener);
        deleteButton.setVisibility(View.GONE);
        returnButton.setVisibility(View.VISIBLE);
        dividerImage.setVisibility(View.GONE);
        titleBgImage.setVisibility(View.VISIBLE);
        shadowImage.setVisibility(View.GONE);

        galleryState = STATE_EXPANDED;
        groupAdapter.setLayoutMode(STATE_EXPANDED);
        pasterAdapter.setLayoutMode(STATE_EXPANDED);

        // Same test as full title opacity in the offset listener: alpha reaches 1 exactly when the
        // offset is at least collapseEndOffset.
        if (scrollOffset >= collapseEndOffset) {
            colorDivider.setVisibility(View.VISIBLE);
            returnButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        } else {
            colorDivider.setVisibility(View.GONE);
            returnButton.setImageDrawable(getResources().getDrawable(R.drawable.gallery_return_white));
        }
    }

    /**
     * A double tap scrolls the item list back to its first row and selects the first tab.
     */
    GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            thirdPasterLayoutManager.scrollToPosition(0);
            groupAdapter.selectItem(0);
            return super.onDoubleTap(e);
        }
    });

    View.OnTouchListener toolbarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Implemented by the parent fragment; the state passed with each preview is galleryState at
     * delivery time.
     */
    public static interface GalleryCallback {
        public void onPasterBitmapReady(EmojiInfo item, Bitmap bitmap, int galleryState);
        public void onPasterPictureReady(EmojiInfo item, Picture picture, int galleryState);
        public void onReturnClicked();
        public void onDeleteClicked();

    }

    public void refreshPasters() {
        if (pasterAdapter != null) {
            pasterAdapter.reset();
        }
    }

    ThirdPasterAdapter.PreviewListener pasterLoadListener = new ThirdPasterAdapter.PreviewListener() {

        @Override
        public void onPreviewReady(EmojiInfo itemInfo, Bitmap bitmap) {
            // Forwards only with a callback and forwarding enabled; galleryState then becomes
            // collapsed without enterCompactMode, so later previews report collapsed while the
            // views keep their layout.
            if (callback != null && callbackEnabled) {
                callback.onPasterBitmapReady(itemInfo, bitmap, galleryState);
                galleryState = STATE_COLLAPSED;
            }
        }

        @Override
        public void onPictureReady(EmojiInfo itemInfo, Picture picture) {
            if (callback != null && callbackEnabled) {
                callback.onPasterPictureReady(itemInfo, picture, galleryState);
                galleryState = STATE_COLLAPSED;
            }
        }
    };
}
