/*
 * Shows the media of one album as a three-column grid, lets the user switch albums through a
 * drop-down folder list, and in select mode lets them share or delete several items or, in pick
 * mode, hand one file path back to the calling activity. Loading goes through the shared worker
 * from ThreadHub. initMedias sets the query and registers this fragment for the worker's
 * callbacks. Whole folders then arrive through onKeyItems, single removals through onItem and new
 * items through onItemLoaded, and each one is posted to the main thread before it touches the
 * adapter. Flags read from the arguments in onViewReady (pick, crop, get-path, send-to-SNS) decide
 * what a thumbnail tap does: toggle a selection, check the file and pass it to another activity,
 * or open a crop or full-size fragment. setSelectMode and updateTitle keep the header, the two
 * animated footers and the title text in step.
 */
package com.draletro.beauty.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.io.ImageTypeDetector;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.gallery.GalleryResources;
import com.draletro.beauty.share.ShareIntents;
import com.draletro.beauty.gallery.cache.GalleryDataSource;
import com.draletro.beauty.gallery.cache.GalleryItems;
import com.draletro.beauty.gallery.cache.MediaQuery;
import com.draletro.beauty.gallery.cache.ThreadHub;
import com.draletro.beauty.gallery.ui.recycler.animator.ThumbItemAnimator;
import com.draletro.beauty.gallery.ui.decoration.SpacingItemDecoration;
import com.draletro.beauty.uimodule.fragment.BaseFragment;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.draletro.beauty.uimodule.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the worker's three callback interfaces so that folder results, item removals and
 * newly added items are delivered here; the host activity must implement QuitListener, because
 * onAttach casts it to that type.
 */
public class ThumbPreviewFragment extends BaseFragment implements GalleryDataSource.OnNodeItemCallback, GalleryDataSource.OnKeyItemCallback, GalleryDataSource.OnKeyItemsCallback {
    static final String TAG = "ThumbPreviewUI";
    /**
     * Converts the millisecond duration from MediaMetadataRetriever into seconds for the get-path
     * video limits.
     */
    private static final float MS_PER_SECOND = 1000.0f;
    /**
     * Event reported when the header text is tapped, just before quitListener.onQuit runs.
     */
    public static final String QUIT_OPTION_EVENT = "click_album_select_quit_option";

    /**
     * Vibration length in milliseconds for a long press that starts selecting.
     */
    static final long LONG_PRESS_VIBRATE_MS = 100;

    /**
     * Codes compared with the worker's getMediaType; updateTitle and onSelectionLimitReached also
     * test the value 3, which selects the combined picture-and-video title and limit text.
     */
    static final int MEDIA_ALL = 0;
    static final int MEDIA_PICTURE = 1;
    static final int MEDIA_VIDEO = 2;

    /**
     * Bundle key under which onSaveInstanceState stores the worker's current query type.
     */
    static final String SAVE_STATE_QUERY_SOURCE = "save_state_query_source";

    /**
     * Set just before the share chooser starts; cleared by onActivityResult for request code 1, or
     * by onStop, which then also leaves select mode.
     */
    private boolean waitingForResult;

    ThumbPreviewAdapter thumbAdapter;
    int folderType;
    RecyclerView thumbRecyclerView;
    private int queryBizType;

    MediaFolderListView folderListView;

    TextView titleText;
    ImageView folderArrow;

    /**
     * Path of the last item passed to onItemLoaded, used to drop an immediate repeat of the same
     * path.
     */
    String lastAddedPath;

    /**
     * Folder names handed to the worker in initMedias. The first entry depends on the send-to-SNS
     * and get-path flags, and the second entry is always an empty string.
     */
    ArrayList<String> titleList;

    /**
     * Key of the album on screen. While it is empty, updateTitle falls back to an all-media label;
     * resetFolder compares new nodes against it.
     */
    String albumName;

    TextView headerText;

    /**
     * Value of the "enter_page" argument; reportAlbumAction only sends an event when this equals
     * the import gallery page name.
     */
    String enterPage;

    public interface QuitListener {
        void onQuit();
    }
    /**
     * Selection cap passed to the adapter, read from "max_select_count" with a default of 100000.
     */
    int maxSelectCount;
    QuitListener quitListener;

    /**
     * Lower-case endings that isSupportedSuffix accepts; every folder result loses items whose
     * path ends any other way.
     */
    private List<String> supportedSuffixes = new ArrayList<String>(){
        {
            add(VIDEO_SUFFIX);
            add(PICTURE_SUFFIX);
            add(PNG_SUFFIX);
        }
    };

    View emptyView;
    View thumbFooter;
    ImageView shareButton;
    ImageView deleteButton;
    StateView selectAllState;
    TextView cancelText;

    View deleteFooter;

    View deleteMask;
    TextView confirmDeleteText;
    View cancelDeleteView;
    /**
     * Slides the delete confirmation footer in and out; its listener fills the confirmation text
     * and shows the blocking mask while it is up.
     */
    FooterAnimator deleteFooterController;

    /**
     * Slides the share/delete footer, which setSelectMode shows only outside pick mode.
     */
    FooterAnimator thumbFooterController;

    /**
     * Starts as the "query_source_type" argument (default 3) and is replaced by the worker's query
     * type when state is saved.
     */
    int querySourceType;
    boolean selectMode;

    boolean sendRawImage = false;
    boolean paused = false;
    /**
     * Turns true on the first onKeyItems; from then on onResume reloads the current album.
     */
    boolean folderLoaded = false;
    /**
     * False in crop or get-path mode unless pick mode turns it back on in onViewReady; long
     * presses, and taps in get-path pick mode, are ignored while it is false.
     */
    boolean selectable = true;

    boolean cropMode = false;
    boolean getPathMode = false;
    /**
     * Lets the get-path "choose another album" event be sent only for the first title click.
     */
    boolean firstAlbumClick = true;
    /**
     * From "send_to_sns_decorate". It picks the first folder name and the activity a get-path tap
     * opens, and it gates reportPublishAction.
     */
    boolean sendToSns = false;
    public static final String VIDEO_SUFFIX = ".mp4";
    public static final String PICTURE_SUFFIX = ".jpg";
    public static final String PNG_SUFFIX = ".png";
    /**
     * Passed through unchanged to CropImageFragment under "clipType".
     */
    int clipType = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement QuitListener.
        quitListener = (QuitListener) activity;
    }

    @Override
    protected int getLayoutId() {
        return GalleryResources.Layout.media_folder_preview;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        // All mode flags are read before any view is built, because the listeners and initial
        // visibility set up below branch on pick mode and on selectable.
        Bundle args = getArguments();
        maxSelectCount = args.getInt("max_select_count", 100000);

        enterPage = args.getString("enter_page");

        sendRawImage = args.getBoolean("send_raw_image", false);
        cropMode = args.getBoolean("crop_mode", false);
        getPathMode = args.getBoolean("get_path_mode", false);
        clipType = args.getInt("clipType", 0);
        sendToSns = args.getBoolean("send_to_sns_decorate");

        // Crop and get-path modes start non-selectable; for example crop_mode true gives
        // selectable false, unless pick mode below sets it back to true.
        selectable = !cropMode && !getPathMode;
        // Defaults to 2, and isPickMode tests for 2, so a caller that omits "query_biz_type" gets
        // pick mode.
        queryBizType = getArguments().getInt("query_biz_type", 2);

        if (isPickMode()) {
            setSelectable(true);
        }

        titleList = new ArrayList<>();
        if (sendToSns) {
            titleList.add(getString(GalleryResources.Strings.gallery_all_video));
        } else {
            if (getPathMode) {
                titleList.add("Camera");
            } else {
                titleList.add(MediaQuery.FACEU_DIR);
            }
        }
        titleList.add("");
        albumName = "";

        folderListView = (MediaFolderListView) view.findViewById(GalleryResources.Id.media_folder_view);
        folderListView.registerObservers();
        folderListView.setListener(folderListener);

        folderArrow = (ImageView) view.findViewById(GalleryResources.Id.iv_folder_name_arrow);
        headerText = (TextView) view.findViewById(GalleryResources.Id.tv_header);
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.reportEvent(QUIT_OPTION_EVENT);
                quitListener.onQuit();
            }
        });

        titleText = (TextView) view.findViewById(GalleryResources.Id.tv_title);
        titleText.setOnClickListener(titleClickListener);

        thumbRecyclerView = (RecyclerView) view.findViewById(GalleryResources.Id.thumb_preview_list_view);

        // The adapter reports selection changes here. Each callback enables share and delete only
        // while something is selected, and refreshes the title counts.
        thumbAdapter = new ThumbPreviewAdapter(getHostActivity(), thumbRecyclerView, new ThumbPreviewAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int selectedCount, int totalCount, int maskLevel) {
                shareButton.setEnabled(selectedCount > 0);
                deleteButton.setEnabled(selectedCount > 0);
                updateTitle();

                // A mask level of 1 resets select-all to state 0 in normal mode, and in pick mode
                // hides the send view with INVISIBLE so it keeps its space. Any other level shows
                // the send view in pick mode, in the app color.
                if (maskLevel == 1) {
                    if (!isPickMode()) {
                        selectAllState.setState(0);
                    } else {
                        if (selectAllState != null) {
                            selectAllState.setClickable(true);
                            selectAllState.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    if (isPickMode()) {
                        if (selectAllState != null) {
                            selectAllState.setClickable(true);
                            selectAllState.setVisibility(View.VISIBLE);
                            selectAllState.setTextColor(getResources().getColor(GalleryResources.CommonRes.app_color));
                        }
                    }
                }
            }

            @Override
            public void onSelectionLimitReached(int limit, int type) {
                // The message follows the worker's media type: the video plural for MEDIA_VIDEO,
                // the combined plural for 3, otherwise the picture plural. The limit is passed
                // both as the quantity and as the format argument, e.g. 9 gives the "9" form of
                // the plural.
                int stringPluralId = GalleryResources.Plurals.gallery_pic_limit;
                if (ThreadHub.getWorkers().getMediaType() == MEDIA_VIDEO) {
                    stringPluralId = GalleryResources.Plurals.gallery_video_limit;

                } else if (ThreadHub.getWorkers().getMediaType() == 3) {
                    stringPluralId = GalleryResources.Plurals.gallery_pic_or_video_limit;
                }

                String limitStr = getContext().getResources().getQuantityString(stringPluralId, limit, limit);
                CustomToast.makeText(getContext(), limitStr, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSelectAll() {
                if (!isPickMode()) {
                    selectAllState.setState(1);
                }
                updateTitle();

                shareButton.setEnabled(true);
                deleteButton.setEnabled(true);
            }

            @Override
            public void onClearAll() {
                if (!isPickMode()) {
                    selectAllState.setState(0);
                }
                updateTitle();

                shareButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
        });

        thumbAdapter.setItemClickListener(thumbClickListener);
        if (isPickMode()) {
            // Pick mode sends back only the first selected path, and the adapter is set to allow a
            // single selection to match.
            thumbAdapter.setSingleSelect(true);
        }

        // Three columns, matching the span count given to SpacingItemDecoration below.
        RecyclerView.LayoutManager layoutMgr = new GridLayoutManager(getContext(), 3);
        thumbRecyclerView.setLayoutManager(layoutMgr);

        thumbAdapter.setColumns(ThreadHub.getWorkers().getMediaType());
        thumbAdapter.setMaxSelectCount(maxSelectCount);
        Logger.i(TAG, "limit count = " + maxSelectCount);

        thumbRecyclerView.setAdapter(thumbAdapter);

        // A 2 dp gap between thumbnails, converted to pixels for this screen's density.
        int thumbSpacing = StringUtils.dpToPx(getContext(), 2.0f);
        thumbRecyclerView.addItemDecoration(new SpacingItemDecoration(3, thumbSpacing));

        // Adds and removes animate over 500 ms with this animator; deleteSelected's removals are
        // where this shows.
        thumbRecyclerView.setItemAnimator(new ThumbItemAnimator());
        thumbRecyclerView.getItemAnimator().setAddDuration(500L);
        thumbRecyclerView.getItemAnimator().setRemoveDuration(500L);

        cancelText = (TextView) view.findViewById(GalleryResources.Id.tv_header_cancel);
        cancelText.setVisibility(View.GONE);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectMode(false);
            }
        });
        selectAllState = (StateView) view.findViewById(GalleryResources.Id.tv_select_all);

        // In normal mode, state 0 is labelled select all and state 1 unselect all, and the click
        // handler below switches between them. In pick mode the view only has state 2, the send
        // label, and stays hidden until a selection callback shows it.
        if (!isPickMode()) {
            selectAllState.putLabel(0, getResources().getString(GalleryResources.Strings.str_select_all));
            selectAllState.putLabel(1, getResources().getString(GalleryResources.Strings.str_unselect_all));
            selectAllState.setState(0);

        } else {
            selectAllState.putLabel(2, getResources().getString(GalleryResources.Strings.str_cstm_send_img_chatting));
            selectAllState.setVisibility(View.GONE);
            selectAllState.setState(2);
            selectAllState.setClickable(false);
        }
        selectAllState.setClickable(true);

        selectAllState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thumbAdapter != null) {
                    ArrayList<String> resultPaths = thumbAdapter.getSelectedPaths();

                    // In pick mode this view works as send: the first selected path goes back to
                    // the host activity as "file_path" with RESULT_OK, and the activity finishes.
                    if (isPickMode() && resultPaths.size() > 0) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("file_path", thumbAdapter.getSelectedPaths().get(0));

                        getHostActivity().setResult(Activity.RESULT_OK, resultIntent);
                        getHostActivity().finish();

                        return;
                    }

                    // State 0 selects everything and state 1 clears; the adapter's onSelectAll and
                    // onClearAll callbacks then switch the label state.
                    if (selectAllState.getState() == 0) {
                        thumbAdapter.selectAll();
                    } else {
                        thumbAdapter.clearSelection();
                    }
                }
            }
        });

        confirmDeleteText = (TextView) view.findViewById(GalleryResources.Id.tv_confirm_delete);
        cancelDeleteView = view.findViewById(GalleryResources.Id.tv_cancel_delete);
        cancelDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteFooterController.hide(true);
            }
        });
        confirmDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.discardEvent("delete_selected_gallery_pic_video");

                // Deletion runs before the hide starts, while the adapter still holds the
                // selection that deleteSelected reads.
                deleteSelected();
                deleteFooterController.hide(true);
            }
        });
        deleteFooter = view.findViewById(GalleryResources.Id.gallery_footer_delete_confirm);
        deleteFooter.setVisibility(View.GONE);
        deleteFooterController = new FooterAnimator(deleteFooter, AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_footer_show)
                , AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_footer_hide));
        deleteFooterController.setListener(new FooterAnimator.StateListener() {
            @Override
            public void onShowStart() {
                // The text is built each time the footer opens so the counts match the current
                // selection. Two pictures and no videos give the picture plural for 2, three
                // videos give the video plural for 3, and one of each gives the combined string
                // with 2.
                String confirmStr = "";
                if (thumbAdapter != null) {
                    List<GalleryItems.GalleryItem> selectedItems = thumbAdapter.getSelectedItems();

                    int picSelected = 0;
                    int videoSelected = 0;
                    if (selectedItems != null) {
                        for (GalleryItems.GalleryItem item : selectedItems) {
                            // Any type with bit 2 set counts as a video here; every other type
                            // counts as a picture.
                            if ((item.getType() & 2) == 2) {
                                ++ videoSelected;
                            } else {
                                ++ picSelected;
                            }
                        }
                    }

                    if (picSelected != 0 && videoSelected == 0) {
                        confirmStr = getResources().getQuantityString(GalleryResources.Plurals.gallery_delete_pic, picSelected, picSelected);

                    } else if (picSelected == 0 && videoSelected != 0) {
                        confirmStr = getResources().getQuantityString(GalleryResources.Plurals.gallery_delete_video, videoSelected, videoSelected);

                    } else {
                        confirmStr = getResources().getString(GalleryResources.Strings.str_confirm_delete_pic_video, picSelected + videoSelected);
                    }
                }
                confirmDeleteText.setText(confirmStr);

                deleteFooter.setVisibility(View.VISIBLE);
                deleteFooter.setClickable(true);

                confirmDeleteText.setClickable(true);
                cancelDeleteView.setClickable(true);

                // The visible, clickable mask catches taps outside the footer, and its own click
                // listener cancels the delete.
                deleteMask.setVisibility(View.VISIBLE);
                deleteMask.setClickable(true);
            }

            @Override
            public void onShowEnd() {

            }

            @Override
            public void onHideStart() {
                // Clickability is removed when the hide starts, so taps during the slide-out do
                // nothing; the footer only becomes GONE in onHideEnd.
                deleteFooter.setClickable(false);
                confirmDeleteText.setClickable(false);
                cancelDeleteView.setClickable(false);

                deleteMask.setClickable(false);
                deleteMask.setVisibility(View.GONE);
            }

            @Override
            public void onHideEnd() {
                deleteFooter.setVisibility(View.GONE);
            }
        });
        // The mask is looked up after the delete footer's listener is attached; that listener only
        // touches it once the footer is shown.
        deleteMask = view.findViewById(GalleryResources.Id.media_delete_mask);
        deleteMask.setClickable(false);
        deleteMask.setVisibility(View.GONE);
        deleteMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteFooterController.hide(true);
            }
        });

        emptyView = view.findViewById(GalleryResources.Id.no_thumb_photo_container);
        emptyView.setVisibility(View.GONE);

        thumbFooter = view.findViewById(GalleryResources.Id.gallery_thumb_footer);
        thumbFooter.setVisibility(View.GONE);
        thumbFooter.setDrawingCacheEnabled(false);
        thumbFooterController = new FooterAnimator(thumbFooter, AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_footer_show)
                , AnimationUtils.loadAnimation(getContext(), GalleryResources.Anim.anim_video_footer_hide));
        thumbFooterController.setListener(new FooterAnimator.StateListener() {
            @Override
            public void onShowStart() {
                thumbFooter.setVisibility(View.VISIBLE);
                thumbFooter.setClickable(true);
            }

            @Override
            public void onShowEnd() {
                // Once the footer is fully in, the grid is laid out above it so the last row is
                // not covered. onHideStart clears the rule with anchor 0 before the footer slides
                // away.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbRecyclerView.getLayoutParams();
                params.addRule(RelativeLayout.ABOVE, GalleryResources.Id.gallery_thumb_footer);
                thumbRecyclerView.requestLayout();
            }

            @Override
            public void onHideStart() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbRecyclerView.getLayoutParams();
                params.addRule(RelativeLayout.ABOVE, 0);
                thumbRecyclerView.requestLayout();
            }

            @Override
            public void onHideEnd() {
                thumbFooter.setVisibility(View.GONE);
                thumbFooter.setClickable(false);
            }
        });

        deleteButton = (ImageView) view.findViewById(GalleryResources.Id.iv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              deleteFooterController.show(true);
            }
        });

        shareButton = (ImageView) view.findViewById(GalleryResources.Id.iv_share);
        // Hidden until setSelectMode(true) runs outside pick mode.
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.discardEvent("share_seleted_gallery_pic_video");

           // Sharing accepts one to nine items; with 0 or with 10 selected, a toast is shown and
           // nothing starts.
           if (thumbAdapter.getSelectedCount() <= 0) {
               CustomToast.makeText(getContext(), GalleryResources.Strings.share_tip_no_enough_media, Toast.LENGTH_SHORT).show();
               return;
           }

           if (thumbAdapter.getSelectedCount() > 9) {
               showToast(GalleryResources.Strings.share_tip_too_many_media);
               return;
           }

           ArrayList<GalleryItems.GalleryItem> selected = thumbAdapter.getSelectedItems();
           if (!StringUtils.isEmptyList(selected)) {
               Intent shareIntent = null;
               ArrayList<String> paths = new ArrayList<>();
               int picNum = 0;
               int videoNum = 0;
               for (GalleryItems.GalleryItem item : selected) {
                   paths.add(item.getFilePath());
                   if (item.getType() == 2) {
                       ++ videoNum;
                   } else {
                       ++ picNum;
                   }
               }

               if (picNum > 0 && videoNum > 0) {
                   shareIntent = ShareIntents.createMultiImageIntent(getContext().getResources().getString(GalleryResources.Strings.app_send), "*/*", null, paths);
               } else if (videoNum > 0) {
                   shareIntent = ShareIntents.createMultiImageIntent(getContext().getResources().getString(GalleryResources.Strings.app_send), "video/*", null, paths);
               } else if (picNum > 0) {
                   shareIntent = ShareIntents.createMultiImageIntent(getContext().getResources().getString(GalleryResources.Strings.app_send), "image/*", null, paths);
               }

               // Request code 1 identifies the share chooser in onActivityResult.
               waitingForResult = true;
               startActivityForResult(shareIntent, 1);
           }
            }
        });
        // Both buttons stay disabled until a selection callback enables them.
        shareButton.setEnabled(false);

        deleteButton.setEnabled(false);

        updateTitle();

        initMedias(savedInstanceState);
        // Leaving select mode last puts the header, footers and title into the browsing state.
        setSelectMode(false);
    }

    public ArrayList<GalleryItems.GalleryItem> getMediaList() {
        if (thumbAdapter != null) {
            // Returns the adapter's own list, or null before onViewReady has created the adapter.
            return thumbAdapter.getItems();
        }

        return null;
    }

    /**
     * 加载媒体
     */
    void initMedias(Bundle savedInstanceState) {
        Logger.d(TAG, "initMedias");

        // Sets the query before the callbacks are registered. onDestroy later removes the two
        // key-item callbacks and resets the query.
        initQuery(getArguments());

        ThreadHub.getWorkers().addKeyItemsCallback(this);
        ThreadHub.getWorkers().setFolderNames(titleList);
        ThreadHub.getWorkers().addKeyItemCallback(this);
        ThreadHub.getWorkers().setAlbumCallback(this);
    }

    /**
     * 根据参数设置查询来源和媒体类型
     */
    void initQuery(Bundle arguments) {
        // Both values default to 3 when the arguments do not carry them.
        int sourceType = arguments.getInt("query_source_type", 3);
        int queryType = arguments.getInt("query_media_type", 3);

        Logger.i(TAG, "query souce: " + sourceType + ", queryType: " + queryType);
        ThreadHub.getWorkers().setQuery(sourceType, queryType);
        querySourceType = sourceType;
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        Logger.d(TAG, "on resume");

        paused = false;
    }

    @Override
    protected void onFragmentPause(FragmentHost nextHost) {
        super.onFragmentPause(nextHost);

        paused = true;

        ThreadHub.getThread().pauseLoading();
        ThreadHub.getThread().resumeLoading();

        // An open folder list is collapsed on pause, so the fragment comes back showing the grid.
        if (folderListView.isExpanded()) {
            folderListView.collapse();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
        // The folder list is detached first, then this fragment's callbacks are removed from the
        // worker and its query is reset.
        folderListView.detach();

        ThreadHub.getWorkers().removeKeyItemsCallback(this);
        ThreadHub.getWorkers().removeKeyItemCallback(this);
        ThreadHub.getWorkers().resetQuery();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the worker's current query type, not the value originally read from the arguments.
        querySourceType = ThreadHub.getWorkers().getQueryType();
        outState.putInt(SAVE_STATE_QUERY_SOURCE, querySourceType);
    }

    void updateTitle() {
        // Outside select mode, the title is the album name, or an all-media label from the worker
        // type (3 for pictures and videos, MEDIA_PICTURE for pictures, anything else for videos).
        if (!isSelectMode() || thumbAdapter == null) {
            if (!StringUtils.isEmpty(albumName)) {
                titleText.setText(albumName);
            } else {
                if (ThreadHub.getWorkers().getMediaType() == 3) {
                    titleText.setText(GalleryResources.Strings.gallery_all_pic_and_video);

                } else if (ThreadHub.getWorkers().getMediaType() == MEDIA_PICTURE) {
                    titleText.setText(GalleryResources.Strings.gallery_all_pic);

                } else {
                    titleText.setText(GalleryResources.Strings.gallery_all_video);
                }
            }
            return;
        }

        String title = "";

        // In select mode with type 3, pictures and videos are counted separately; e.g. two type-1
        // items and one type-2 item format the string with (2, 1). Other types use the adapter's
        // total selected count.
        if (ThreadHub.getWorkers().getMediaType() == 3) {
            int picCount = 0;
            int videoCount = 0;
            List<GalleryItems.GalleryItem> selectedItems = thumbAdapter.getSelectedItems();
            for (GalleryItems.GalleryItem item : selectedItems) {
                // Items whose type is neither 1 nor 2 add to neither count.
                picCount += ((item.getType() == 1) ? 1 : 0);
                videoCount += ((item.getType() == 2) ? 1 : 0);
            }

            title = getContext().getResources().getString(GalleryResources.Strings.gallery_pic_or_video_selected, picCount, videoCount);

        } else if (ThreadHub.getWorkers().getMediaType() == MEDIA_PICTURE) {
            title = getContext().getResources().getString(GalleryResources.Strings.gallery_pic_selected, thumbAdapter.getSelectedCount());

        } else {
            title = getContext().getResources().getString(GalleryResources.Strings.gallery_video_selected, thumbAdapter.getSelectedCount());
        }

        titleText.setText(title);
    }

    /**
     * 切换当前显示的相册
     */
    void resetFolder(GalleryItems.ItemNode node) {
        // A null node, or the node for the album already on screen, is ignored, so choosing the
        // open album again does not clear and reload it.
        if (node == null) {
            return;
        }

        if (StringUtils.nullToEmpty(albumName).equals(node.key)) {
            Logger.w(TAG, "want to reset folder, same folder, return");
            return;
        }

        Logger.logFormat(TAG, "reset folder[%s], path[%s]", node.key, node.getDisplayName());
        albumName = node.key;
        folderType = node.getItem().getType();
        folderType = ThreadHub.getWorkers().getMediaType();
        // The grid is emptied at once; the new album's items arrive later through onKeyItems once
        // loadFolder has produced them.
        thumbAdapter.clear();
        thumbAdapter.notifyDataSetChanged();

        final String folderName = albumName;
        ThreadHub.getWorkers().loadFolder(folderName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This fragment only handles keys that BaseFragment did not consume.
        boolean handled = super.onKeyDown(keyCode, event);

        if (!handled) {
            // For back without repeat, an open folder list is collapsed first, or else select mode
            // ends. If neither applies, handled stays false and the key passes on.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                setResult(-2);

                if (folderListView.isExpanded()) {
                    folderListView.toggleExpanded();

                    folderArrow.setImageResource(GalleryResources.Drawables.ic_down);

                    headerText.setVisibility(View.VISIBLE);
                    handled = true;

                } else if (isSelectMode()) {
                    setSelectMode(false);
                    handled = true;
                }

                // In get-path mode a cancel event is reported on every back press, whether or not
                // the fragment consumed it.
                if (getPathMode) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("action", "back键返回");
                    StatsReporter.discardMap("1202_album_import_select_preview", map);

                    reportAlbumAction(enterPage, "cancel");
                }

            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                folderListView.toggleExpanded();
                handled = true;

            } else if (getPathMode) {
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "Home返回");
                StatsReporter.discardMap("1202_album_import_select_preview", map);

                reportAlbumAction(enterPage, "cancel");
            }
        }

        return handled;
    }

    @Override
    public void onKeyItems(final String folderName,final ArrayList<GalleryItems.GalleryItem> items) {
        // Filtering below changes the given list in place on the calling thread; the adapter then
        // gets that same filtered list on the main thread.
        Logger.i(TAG, "onQueryMediaFinished count: " + (items == null ? 0 : items.size()));

        //选图模式下去除gif
        if (isPickMode()) {
            // Pick mode drops .gif paths, matched without regard to case.
            filterGif(items);
        }

        //过滤不支持选择的格式
        filterSupportedMedia(items);

        // Only the first result sets the album name from the worker; later album switches set it
        // in resetFolder.
        if (!folderLoaded) {
            folderLoaded = true;

            ThreadHub.getThread().postToMain(new Runnable() {
                @Override
                public void run() {
                    albumName = folderName;
                    updateTitle();
                }
            });
        }

        if (thumbAdapter != null) {
            ThreadHub.getThread().postToMain(new Runnable() {
                @Override
                public void run() {
                    // Highlights the folder whose items were just loaded in the folder list.
                    if (folderListView.getAdaptor() != null) {
                        folderListView.getAdaptor().setSelectedPath(folderName);
                    }

                    thumbAdapter.setItems(items);
                    thumbAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(thumbAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }
            });

        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the header and the down arrow unless the folder list is open or select mode is
        // active.
        if (!folderListView.isExpanded() && !isSelectMode()) {
            folderArrow.setImageResource(GalleryResources.Drawables.ic_down);
            headerText.setVisibility(View.VISIBLE);
        }

        // After the first load, every resume asks the worker to load the current album again.
        if (folderLoaded && thumbAdapter != null) {
            ThreadHub.getWorkers().loadFolder(albumName);
        }
    }

    private void setSelectMode(boolean selectMode) {
        // Entering select mode hides the header and folder arrow, stops title clicks, and shows
        // cancel and the select-all/send view. Outside pick mode it also resets select-all to
        // state 0, shows share and slides in the footer. Leaving reverses all of this.
        if (selectMode) {
            headerText.setVisibility(View.GONE);

            cancelText.setVisibility(View.VISIBLE);
            selectAllState.setVisibility(View.VISIBLE);

            folderArrow.setVisibility(View.GONE);
            titleText.setClickable(false);
            if (!isPickMode()) {
                selectAllState.setState(0);
                shareButton.setVisibility(View.VISIBLE);

                thumbFooterController.show(true);
            }

        } else {
            headerText.setVisibility(View.VISIBLE);

            cancelText.setVisibility(View.GONE);
            selectAllState.setVisibility(View.GONE);

            shareButton.setVisibility(View.GONE);
            folderArrow.setVisibility(View.VISIBLE);
            titleText.setClickable(true);
            titleText.setClickable(true);

            thumbFooterController.hide(true);
        }
        thumbAdapter.setSelectMode(selectMode);
        shareButton.setEnabled(thumbAdapter.getSelectedCount() > 0);

        // Stored before updateTitle, which reads the mode through isSelectMode.
        this.selectMode = selectMode;
        updateTitle();
    }

    private boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the share chooser and is not passed to super. Code 16 is the get-path
        // hand-off, and an OK result from it also finishes the host with RESULT_OK.
        if (requestCode == 1) {
            waitingForResult = false;

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            getHostActivity().setResult(Activity.RESULT_OK);

            getHostActivity().finish();
        }
    }

    /**
     * 删除选择的媒体
     */
    private void deleteSelected() {
        // Each selected item is deleted through the worker under the current album name and
        // removed from the grid at once. If the grid ends up empty, the empty view shows and
        // select mode ends.
        if (thumbAdapter != null) {
            ArrayList<GalleryItems.GalleryItem> items = thumbAdapter.getSelectedItems();
            if (items != null) {
                for (GalleryItems.GalleryItem item : items) {
                    ThreadHub.getWorkers().deleteItem(albumName, item);
                }
            }

            thumbAdapter.removeItems(items);
            shareButton.setEnabled(false);
            deleteButton.setEnabled(false);

            updateTitle();
            emptyView.setVisibility(thumbAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            if (thumbAdapter.getItemCount() <= 0) {
                setSelectMode(false);
            }
        }
    }

    @Override
    public void onItem(String folderName, final GalleryItems.GalleryItem item) {
        // The removal runs on the main thread; a null item, or one the adapter's list does not
        // contain (compared with equals), changes nothing.
        ThreadHub.getThread().postToMain(new Runnable() {
            @Override
            public void run() {
                if (item == null) {
                    return ;
                }

                if (thumbAdapter != null) {
                    ArrayList<GalleryItems.GalleryItem> items = thumbAdapter.getItems();
                    if (items != null && items.contains(item)) {
                        items.remove(item);
                        thumbAdapter.setItems(items);
                        thumbAdapter.notifyDataSetChanged();

                        emptyView.setVisibility(thumbAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onItemLoaded(final GalleryItems.ItemNode node, final GalleryItems.GalleryItem item) {
        // Only a repeat of the immediately previous path is dropped; the field remembers one path,
        // so the sequence A, B, A adds A twice.
        if (item.getFilePath().equals(lastAddedPath)) {
            Logger.d(TAG, "repeat add item " + item.getFilePath());
            return ;
        }
        lastAddedPath = item.getFilePath();

        ThreadHub.getThread().postToMain(new Runnable() {
            @Override
            public void run() {
                if (item == null) {
                    return ;
                }

                // Items are inserted only for the album on screen, at index 0 so the newest
                // appears first.
                if (thumbAdapter != null && node.key.equals(albumName)) {
                    ArrayList<GalleryItems.GalleryItem> items = thumbAdapter.getItems();
                    if (items != null) {
                        items.add(0, item);
                        thumbAdapter.setItems(items);
                        thumbAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 点击相册预览图事件
     */
    ThumbPreviewAdapter.ItemClickListener thumbClickListener = new ThumbPreviewAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            // In select mode a tap toggles the item; otherwise a position past the end of the list
            // is ignored.
            if (isSelectMode() && thumbAdapter != null) {
                thumbAdapter.toggleSelection(position, view);

            } else {
                if (position >= thumbAdapter.getItems().size()) {
                    return;
                }

                GalleryItems.GalleryItem item = thumbAdapter.getItems().get(position);
                if (item == null) {
                    return ;
                }

                if (getPathMode) {
                    // Get-path mode rejects items whose detected type is not 1, with the format
                    // toast.
                    if (ImageTypeDetector.detectImageType(item.getFilePath()) != 1) {
                        showToast(GalleryResources.Strings.gallery_format_limit);
                        return;
                    }

                    // Local items are checked as video through their metadata; any exception while
                    // reading it is only logged, and handling continues below.
                    if (item.isLocal()) {
                        try {
                            MediaMetadataRetriever retr = new MediaMetadataRetriever();
                            retr.setDataSource(item.getFilePath());
                            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            retr.release();

                            float mDuration = Float.valueOf(duration);

                            float mWidth = StringUtils.parseFloatSafe(width);
                            float mHeight = StringUtils.parseFloatSafe(height);

                            // A 500 ms clip gives 0.5 seconds, which is under 1 and shows the
                            // duration toast.
                            float videoSecond = mDuration / MS_PER_SECOND;

                            if (videoSecond < 1) {
                                showToast(GalleryResources.Strings.gallery_video_duration_limit);
                                return;
                            } else if (4 * mWidth * mHeight > 1024 * 1024 * 10) {
                                showToast(GalleryResources.Strings.gallery_video_frame_limit);
                                return;
                            } else if (videoSecond > 30 * 60) {
                                showToast(GalleryResources.Strings.gallery_video_time_limit);
                                return;
                            } else {
                                reportAlbumAction(enterPage, "select_video");
                            }

                        } catch (Exception e) {
                            Logger.d(TAG, e.getMessage());
                        }
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("action", "选择内容");
                    StatsReporter.discardMap("1202_album_import_select_preview", map);

                    if (!item.isLocal()) {
                        reportAlbumAction(enterPage, "select_picture");
                    }

                    // In pick mode a get-path tap selects the item instead of opening it, entering
                    // select mode first if needed.
                    if (isPickMode()) {

                        if (thumbAdapter == null || !isSelectable()) {
                            return;
                        }

                        if (!isSelectMode()) {
                            setSelectMode(true);
                        }

                        thumbAdapter.toggleSelection(position, view);

                        return;
                    }

                    // Otherwise the path goes to the SNS decorate activity or to the import
                    // gallery activity, both in this package. Request code 16 lets
                    // onActivityResult finish the host when that screen returns OK.
                    Intent intent = new Intent();
                    if (sendToSns) {
                        intent.setClassName(getContext().getPackageName(), "com.lemon.faceu.sns.upload.SnsDecorateActivity");
                        intent.putExtra("sns_publish_file_path", item.getFilePath());

                    } else {
                        intent.setClassName(getContext().getPackageName(), "com.draletro.beauty.albumimport.GalleryActivity");
                        intent.putExtra("file_path", item.getFilePath());
                    }

                    startActivityForResult(intent, 16);

                    return;
                }

                Bundle data = getArguments();

                // 根据是否裁剪模式，给出不同的Fragment
                Bundle bundle = new Bundle();
                FragmentHost nextFragment;
                // Crop mode opens CropImageFragment with the biz type (default 1), the save folder
                // (default StoragePaths.DEFAULT_CROP_FOLDER), the path and clipType. Any other
                // mode opens BigPicDisplayFragment at this album and position.
                if (cropMode) {
                    int srcBizType = data.getInt("query_biz_type", 1);
                    String saveFolder = data.getString("crop_save_folder", StoragePaths.DEFAULT_CROP_FOLDER);

                    bundle.putInt("query_biz_type", srcBizType);
                    bundle.putString("crop_save_folder", saveFolder);
                    bundle.putString("crop_image_path", item.getFilePath());
                    bundle.putInt("clipType", clipType);

                    nextFragment = new CropImageFragment();
                } else {
                    nextFragment = new BigPicDisplayFragment();
                    bundle.putString("media_album_name", albumName);
                    bundle.putInt("media_item_position", position);
                }
                // The same slide-in and slide-out animations are used for the forward transition
                // and for popping back.
                bundle.putInt("fragment_transit_anim_enter", GalleryResources.Anim.fragment_left_in);
                bundle.putInt("fragment_transit_anim_exit", GalleryResources.Anim.fragment_right_out);

                bundle.putInt("fragment_transit_anim_pop_enter", GalleryResources.Anim.fragment_left_in);
                bundle.putInt("fragment_transit_anim_pop_exit", GalleryResources.Anim.fragment_right_out);
                nextFragment.setArguments(bundle);

                startFragment(nextFragment);
            }
        }

        @Override
        public void onItemLongClick(int position, View view) {

            // Long press does nothing in pick mode or while the fragment is not selectable.
            // Otherwise it vibrates, enters select mode if needed, and selects the pressed item.
            if (isPickMode()) {
                return;
            }

            if (thumbAdapter == null || !isSelectable()) {
                return;
            }

            StatsReporter.discardEvent("long_pressed_gallery_thumb");
            MiscUtil.vibrate(getHostActivity(), LONG_PRESS_VIBRATE_MS);

            if (!isSelectMode()) {
                setSelectMode(true);
            }

            thumbAdapter.selectMediaItem(position, view);
        }
    };

    MediaFolderListView.FolderActionListener folderListener = new MediaFolderListView.FolderActionListener() {
        @Override
        public void onFolderSelected(GalleryItems.ItemNode node) {
            // The publish event is only sent in send-to-SNS mode; resetFolder then ignores a null
            // node or the album already shown.
            reportPublishAction("switch_publish_page_album");
            resetFolder(node);
        }

        @Override
        public void onPanelVisibilityChanged(boolean visibility) {
            updateTitle();

            // While the panel is open the header is hidden and the arrow points up.
            if (visibility) {
                headerText.setVisibility(View.GONE);
                folderArrow.setImageResource(GalleryResources.Drawables.ic_up);

            } else {
                folderArrow.setImageResource(GalleryResources.Drawables.ic_down);

                headerText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationStateChanged(boolean animating) {

        }

        @Override
        public void onExpandStateChanged(boolean expanding) {
            // The grid is refreshed once the panel has finished collapsing.
            if (thumbAdapter != null && !expanding) {
                thumbAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();

        // If the fragment stops while a share is pending, the flag is cleared and select mode
        // ends.
        if (waitingForResult) {
            waitingForResult = false;
            if (isSelectMode()) {
                setSelectMode(false);
            }
        }
    }

    /**
     * 标题点击事件，展开或收起相册列表
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any click on the title first leaves select mode.
            setSelectMode(false);

            // When toggleExpanded returns true, the folder list is reloaded through loadFolders,
            // the header is hidden and the arrow points up. When it returns false, the header and
            // the down arrow come back.
            if(folderListView.toggleExpanded()) {
                reportAlbumAction(enterPage, "select_album");
                reportPublishAction("click_publish_page_album_list");
                ThreadHub.getWorkers().loadFolders();

                headerText.setVisibility(View.GONE);
                folderArrow.setImageResource(GalleryResources.Drawables.ic_up);

            } else {
                headerText.setVisibility(View.VISIBLE);
                folderArrow.setImageResource(GalleryResources.Drawables.ic_down);
            }

            if (getPathMode && firstAlbumClick) {
                firstAlbumClick = false;

                HashMap<String, String> map = new HashMap<>();
                map.put("action", "选择其他相册");
                StatsReporter.discardMap("1202_album_import_select_preview", map);
            }
        }
    };

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Preview mode only shows the media, so nothing can be selected.
     */
    public void setPreviewMode(boolean previewMode) {
        setSelectable(!previewMode);
    }

    /**
     * This screen has no camera entry of its own, so there is nothing to hide: the gallery entry's
     * request is kept as given.
     */
    public void setHideCamera(boolean hideCamera) {
        this.hideCamera = hideCamera;
    }

    boolean hideCamera;

    /**
     * The entry's settings all travel in the arguments, which onViewCreated reads.
     */
    public void applyEntryConfig() {
    }

    public static void reportAlbumAction(String enterPage, String clickAction) {
        // Only sends an event when enterPage equals the import gallery page name; a null or empty
        // page sends nothing.
        if (!TextUtils.isEmpty(enterPage) &&
                TextUtils.equals(enterPage, "photo_album_import_enter_gallery_page")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("click", clickAction);
            StatsReporter.discardMap("click_import_album_action_option", map, ReportChannel.TOUTIAO);
        }
    }

    public void finishWithMedia(GalleryItems.GalleryItem galleryItem) {
        // Produces the same result as the pick-mode send: the path under "file_path", RESULT_OK,
        // then the host activity finishes.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("file_path", galleryItem.getFilePath());

        getHostActivity().setResult(Activity.RESULT_OK, resultIntent);
        getHostActivity().finish();
    }

    private boolean isPickMode() {
        // Biz type 2 is pick mode, which is also the default in onViewReady.
        return queryBizType == 2;
    }

    public static void filterGif(ArrayList<GalleryItems.GalleryItem> items) {
        // Matches are collected first and removed together with removeAll, so the index loop never
        // runs over a list that is shrinking. The check ignores case, so "A.GIF" is removed; every
        // path must be non-null.
        List<GalleryItems.GalleryItem> removeItems = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            GalleryItems.GalleryItem item = items.get(i);

            String path = item.getFilePath();
            String lowerCasePath = path.toLowerCase();

            if (lowerCasePath.endsWith(".gif")) {
                removeItems.add(item);
            }
        }

        items.removeAll(removeItems);
    }

    void reportPublishAction(String event) {
        // Events are only sent in send-to-SNS mode.
        if (sendToSns) {
            StatsReporter.discardEvent(event, ReportChannel.TOUTIAO);
        }
    }

    /**
     * 过滤掉后缀不支持的媒体
     */
    private void filterSupportedMedia(ArrayList<GalleryItems.GalleryItem> itemList) {
        // A null list is left alone; iterator.remove deletes entries in place while walking the
        // list.
        if (itemList == null) {
            return;
        }

        Iterator<GalleryItems.GalleryItem> iterator = itemList.iterator();
        while (iterator.hasNext()) {
            GalleryItems.GalleryItem galleryItem =iterator.next();

            if (!isSupportedSuffix(galleryItem.filePath)) {
                iterator.remove();
            }
        }
    }

    private boolean isSupportedSuffix(String filePath) {
        // The check ignores case: "clip.MP4" passes, while "photo.jpeg" and "anim.gif" fail
        // because only .mp4, .jpg and .png are listed.
        for (String suffix : supportedSuffixes) {
            if (filePath.toLowerCase().endsWith(suffix)) {
                return true;
            }
        }

        return false;
    }
}
