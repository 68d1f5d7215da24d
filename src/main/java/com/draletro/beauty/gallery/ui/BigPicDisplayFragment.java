/*
 * Shows gallery images and videos in a full-screen pager that opens at a given position. It has a
 * header with a back button, a share button, and a footer with a delete button; tapping an image
 * hides or shows both bars. The item list comes from the host activity when it implements
 * ItemListProvider, and from the arguments otherwise. It is handed to BigPicPreviewAdapter, which
 * keeps its own list. A confirmed delete asks ThreadHub's workers to delete the item, scrolls to a
 * neighbouring page with swiping locked, and removes the item from the adapter only after a delay;
 * onDestroyView cancels a removal that is still pending.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.config.StoragePaths;
import com.draletro.beauty.gallery.GalleryResources;
import com.draletro.beauty.share.ShareIntents;
import com.draletro.beauty.gallery.cache.GalleryItems.GalleryItem;
import com.draletro.beauty.gallery.cache.ThreadHub;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.fragment.BaseFragment;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.draletro.beauty.uimodule.fragment.FuActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示单个文件的界面
 */
public class BigPicDisplayFragment extends BaseFragment
        implements GalleryViewPager.PageChangeListener, BigPicPreviewAdapter.PreviewListener {
    /**
     * Passed to setOffscreenPageLimit, so the pager keeps this many pages alive on each side of
     * the current one.
     */
    static final int PAGE_LIMIT = 3;
    static final String TAG = "BigPicDisplayFragment";

    GalleryViewPager viewPager;
    BigPicPreviewAdapter previewAdapter;
    ArrayList<GalleryItem> mediaItems;
    String albumName;

    RelativeLayout processingCover;
    View headerView;
    ImageView backButton;
    ImageView shareButton;

    Animation headerShowAnim, headerHideAnim;
    boolean animationsInitialized = false;

    View footerView, deleteConfirmView;
    FooterAnimator footerAnimator, deleteConfirmAnimator;

    View deleteButton, cancelDeleteView;
    TextView confirmDeleteText;
    View mediaDeleteMask;
    boolean headerHidden;
    boolean isPaused = false;

    /**
     * Defaults here are replaced by the "query_biz_type" and "crop_save_folder" arguments when
     * those are present.
     */
    int queryBizType = 1;
    String cropSaveFolder = StoragePaths.DEFAULT_CROP_SAVE_FOLDER;
    /**
     * Updated only by onPageSelected.
     */
    int currentPosition = 0;
    /**
     * Non-null only from a confirmed delete in a list of two or more items until the delayed
     * removal runs; onDestroyView uses it to cancel that removal.
     */
    Runnable pendingDeleteTask = null;

    @Override
    protected void onEnter() {
        super.onEnter();
        // Full-screen mode is set on entering and cleared again in onExit on the same host
        // activity.
        FuActivity faceuActivity = (FuActivity) getHostActivity();
        FuActivity.setFullscreen(faceuActivity);
    }

    @Override
    protected void onExit(FragmentHost newHost) {
        super.onExit(newHost);
        FuActivity faceuActivity = (FuActivity) getHostActivity();
        FuActivity.clearFullscreen(faceuActivity);
    }

    @Override
    protected boolean allowsBackPress() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return GalleryResources.Layout.big_pic_preview;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        viewPager = (GalleryViewPager) view.findViewById(GalleryResources.Id.image_previews);
        viewPager.setPageChangeListener(this);

        Bundle args = getArguments();
        albumName = args.getString("media_album_name", "");
        FragmentActivity context = (FragmentActivity) getHostActivity();
        // The activity's list wins over the parcelled "media_item_parcel" list, so the parcel is
        // read only when the host is not an ItemListProvider.
        if (context != null && context instanceof ItemListProvider) {
            mediaItems = ((ItemListProvider) context).getItemList();
        } else {
            mediaItems = args.getParcelableArrayList("media_item_parcel");
        }
        currentPosition = args.getInt("media_item_position", 0);

        // The adapter copies the references into its own list, so the adapter's list, not
        // mediaItems, is what share and delete read from.
        previewAdapter = new BigPicPreviewAdapter(mediaItems, this);
        viewPager.setAdapter(previewAdapter);

        queryBizType = args.getInt("query_biz_type", queryBizType);
        cropSaveFolder = args.getString("crop_save_folder", cropSaveFolder);

        processingCover = (RelativeLayout) view.findViewById(GalleryResources.Id.rl_processing_cover);
        headerView = view.findViewById(GalleryResources.Id.gallery_image_header);
        backButton = (ImageView) view.findViewById(GalleryResources.Id.gallery_image_goback);
        shareButton = (ImageView) view.findViewById(GalleryResources.Id.gallery_image_share);
        // The start position is applied only after setAdapter, so the pager can clamp it against
        // the adapter's count.
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOffscreenPageLimit(PAGE_LIMIT);
        viewPager.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.discardEvent("share_gallery_pic_video");

                // Guards an empty list, a position outside the adapter's list or a null item.
                final List<GalleryItem> shownItems = previewAdapter.getItems();
                final int position = viewPager.getCurrentItem();
                if (shownItems == null || position < 0 || position >= shownItems.size() || shownItems.get(position) == null) {
                    return;
                }

                GalleryItem item = shownItems.get(position);
                ArrayList<String> items = new ArrayList<String>();
                items.add(item.getFilePath());

                Intent intent;
                // Type 2 is treated as a video here, the same check the adapter uses to show the
                // play button; anything else is shared as an image.
                if (item.getType() == 2) {
                    intent = ShareIntents.createMultiImageIntent(getResources()
                            .getString(GalleryResources.Strings.video_share), "video/*", null, items);
                } else {
                    intent = ShareIntents.createMultiImageIntent(getResources()
                            .getString(GalleryResources.Strings.image_share), "image/*", null, items);
                }
                startActivity(intent);
            }
        });

        mediaDeleteMask = view.findViewById(GalleryResources.Id.media_delete_mask);
        deleteConfirmView = view.findViewById(GalleryResources.Id.gallery_footer_delete_confirm);
        deleteButton = view.findViewById(GalleryResources.Id.iv_delete);
        confirmDeleteText = (TextView) view.findViewById(GalleryResources.Id.tv_confirm_delete);
        cancelDeleteView = view.findViewById(GalleryResources.Id.tv_cancel_delete);

        footerView = view.findViewById(GalleryResources.Id.gallery_image_footer);
        // Each animator loads its own Animation instances, so the normal footer and the
        // delete-confirmation footer can animate independently.
        footerAnimator = new FooterAnimator(footerView,
                AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_footer_show),
                AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_footer_hide));

        deleteConfirmAnimator = new FooterAnimator(deleteConfirmView,
                AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_footer_show),
                AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_footer_hide));

        // Initial state: the normal footer is visible and usable, while the confirmation footer
        // and the full-screen mask start hidden and unclickable.
        mediaDeleteMask.setClickable(false);
        mediaDeleteMask.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
        deleteConfirmView.setVisibility(View.GONE);
        deleteConfirmView.setClickable(false);
        deleteButton.setClickable(true);

        // Clickability of delete and share follows the footer: it is turned off only once hiding
        // finishes and turned on again once showing finishes.
        footerAnimator.setCallback(new FooterAnimator.Callback() {
            @Override
            public void onHideStart() {}

            @Override
            public void onHidden() {
                footerView.setVisibility(View.GONE);
                deleteButton.setClickable(false);
                shareButton.setClickable(false);
            }

            @Override
            public void onShowStart() {
            }

            @Override
            public void onShown() {
                footerView.setVisibility(View.VISIBLE);
                deleteButton.setClickable(true);
                shareButton.setClickable(true);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConfirmAnimator.show(true);
            }
        });

        deleteConfirmAnimator.setCallback(new FooterAnimator.Callback() {
            @Override
            public void onHideStart() {
                // Everything is hidden and disabled as soon as the hide starts, so a second tap on
                // confirm or cancel can't fire while the animation runs.
                mediaDeleteMask.setClickable(false);
                mediaDeleteMask.setVisibility(View.GONE);
                deleteConfirmView.setVisibility(View.GONE);
                cancelDeleteView.setClickable(false);
                confirmDeleteText.setClickable(false);
            }

            @Override
            public void onHidden() {
            }

            @Override
            public void onShowStart() {
            }

            @Override
            public void onShown() {
                // The prompt is chosen when the confirmation has finished showing; a local item
                // gets the "delete one video" string, and a null or non-local item gets the
                // "delete one pic" string.
                GalleryItem item = previewAdapter.getItem(viewPager.getCurrentItem());
                int stringRes;
                if (item != null && item.isLocal()) {
                    stringRes = GalleryResources.Strings.gallery_delete_one_video;
                } else {
                    stringRes = GalleryResources.Strings.gallery_delete_one_pic;
                }
                String displayText = getResources().getString(stringRes);
                confirmDeleteText.setText(displayText);
                mediaDeleteMask.setClickable(true);
                mediaDeleteMask.setVisibility(View.VISIBLE);
                deleteConfirmView.setVisibility(View.VISIBLE);
                cancelDeleteView.setClickable(true);
                confirmDeleteText.setClickable(true);
            }
        });

        // Tapping the mask outside the confirmation footer dismisses it the same way cancel does.
        mediaDeleteMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConfirmAnimator.hide(true);
            }
        });

        cancelDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConfirmAnimator.hide(true);
            }
        });

        confirmDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.discardEvent("delete_gallery_pic_video");
                final int index = viewPager.getCurrentItem();
                final int count = previewAdapter.getCount();
                final List<GalleryItem> items = previewAdapter.getItems();
                // An empty adapter or a null list ends the tap without deleting or closing
                // anything.
                if (count == 0 || items == null) {
                    return;
                }

                final GalleryItem item = items.get(index);

                // The delete is requested before the pager or the adapter changes.
                ThreadHub.getWorkers().deleteItem(albumName, item);
                if (count > 1) {
                    // directly switch page
                    final int nextPosition = index + 1 >= count ? 0 : index + 1;
                    viewPager.scrollToPage(nextPosition, true);
                    // Swiping stays locked until the delayed task runs, because that task removes
                    // the captured index and item and the page must not move under it.
                    viewPager.setScrollable(false);
                    // 在滑到下一页之后再删除当前项
                    pendingDeleteTask = new Runnable() {
                        @Override
                        public void run() {
                            // The adapter removes by item, and during that notify pass
                            // getItemPosition moves the shown page down by one if it came after
                            // the deleted item.
                            previewAdapter.removeItem(index, item);
                            viewPager.setScrollable(true);
                            pendingDeleteTask = null;
                        }
                    };
                    // The delay is the scroll duration plus 40 ms, so the removal starts only
                    // after the scroll to nextPosition has ended.
                    ThreadHub.getThread().postToMainDelayed(pendingDeleteTask, FixedDurationScroller.scrollDuration + 40);
                    deleteConfirmAnimator.hide(true);
                } else {
                    // Deleting the only item leaves nothing to show, so the fragment closes
                    // instead of scrolling.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onFragmentPause() {
        isPaused = true;
        super.onFragmentPause();
    }

    @Override
    public void onPageSelected(int position) {
        // Share and delete read viewPager.getCurrentItem() directly rather than this field.
        currentPosition = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do-nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do-nothing
    }

    @Override
    public void onVideoClicked(GalleryItem item) {
        // The video screen gets the item's file path, with looping turned off.
        Bundle args = new Bundle();
        args.putString("video_path", item.getFilePath());
        args.putBoolean("video_loop", false);

        FragmentHost videoFragment = new GalleryVideoFragment();
        videoFragment.setArguments(args);
        commitFragment(videoFragment);
    }

    @Override
    public void onImageClicked(GalleryItem item) {
        toggleChrome();
    }

    /**
     * The header animations are loaded once, on the first toggle. fillAfter keeps the header at
     * the end state of the last animation, for example hidden after the hide animation.
     */
    private void initAnimations() {
        if (animationsInitialized) {
            return;
        }
        animationsInitialized = true;
        headerShowAnim = AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_header_show);
        headerHideAnim = AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_header_hide);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // This runs at the start of both the show and the hide animation, so the back
                // button becomes clickable in either case.
                backButton.setClickable(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                backButton.setClickable(false);
            }
        };
        headerHideAnim.setFillAfter(true);
        headerShowAnim.setFillAfter(true);
        headerHideAnim.setAnimationListener(animationListener);
        headerShowAnim.setAnimationListener(animationListener);
    }

    /**
     * The headerHidden guard makes repeated hide calls do nothing. clearAnimation cancels any
     * running show before the hide starts, and the footer hides through its own animator.
     */
    private void hideChrome() {
        if (headerHidden) {
            return;
        }
        initAnimations();
        headerHidden = !headerHidden;
        headerView.clearAnimation();
        headerView.startAnimation(headerHideAnim);

        footerAnimator.hide(true);
    }

    private void showChrome() {
        if (!headerHidden) {
            return;
        }
        initAnimations();
        headerHidden = !headerHidden;
        headerView.clearAnimation();
        headerView.startAnimation(headerShowAnim);

        footerAnimator.show(true);
    }

    /**
     * Image taps come here through onImageClicked and flip between the two states based on
     * headerHidden.
     */
    private void toggleChrome() {
        if (headerHidden) {
            showChrome();
        } else {
            hideChrome();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a delayed removal that has not run yet by taking it off ThreadHub's main
        // handler, so it cannot touch the adapter or pager after the view is gone.
        if (pendingDeleteTask != null) {
            ThreadHub.getThread().getMainHandler().removeCallbacks(pendingDeleteTask);
            pendingDeleteTask = null;
        }
    }
}
