/*
 * Provides a slide-up panel that lists media folders over a mask and reports the user's choice to
 * a FolderActionListener. Folder nodes arrive from ThreadHub's workers through the nodes callback;
 * they fill the FolderListAdapter and scroll the list to the selected folder. Two flags control
 * the panel: animating blocks any new open, close or click until the running animation ends, and
 * expanded flips only in the animation-end callbacks. A listener must be set with setListener
 * before the panel opens or closes, since those paths call it directly. registerObservers and
 * detach add and remove the data callbacks as a pair.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draletro.beauty.gallery.GalleryResources;
import com.draletro.beauty.gallery.cache.GalleryDataSource;
import com.draletro.beauty.gallery.cache.GalleryItems;
import com.draletro.beauty.gallery.cache.ThreadHub;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.ArrayList;

public class MediaFolderListView extends LinearLayout implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        GalleryDataSource.OnKeyItemCallback,
        GalleryDataSource.OnNodesCallback {

    static final String TAG = "ImageFolderMgrView";

    public MediaFolderListView(Context context) {
        super(context);
        this.init();
    }

    /**
     * Holds the mask, the list and the top divider. It is gone whenever the panel is closed.
     */
    FrameLayout folderContainer;
    ListView folderListView;
    View maskView;
    View dividerView;
    FolderListAdapter folderAdapter;

    public MediaFolderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    FolderActionListener listener = null;

    boolean expanded = false;
    public boolean isExpanded() {
        return expanded;
    }

    public boolean toggleExpanded() {
        setExpanded(!expanded);
        // expanded changes only when an animation ends, so the value returned is the negation of
        // the state at the moment of the call.
        return !expanded;
    }

    /**
     * Closes at once without animation. Only panel visibility is reported to the listener, not the
     * expand state.
     */
    public void collapse() {
        if(!expanded) {
            Logger.w(TAG, "want to close, but it was closed");
            return;
        }
        if(animating) {
            Logger.d(TAG, "want to close, but it is in animation");
            return;
        }
        listener.onPanelVisibilityChanged(false);
        folderContainer.setVisibility(View.GONE);
        expanded = false;
    }

    void setExpanded(boolean v) {
        if (expanded == v) {
            Logger.debugf(TAG, "want to expand, but same status, mIsExpanded %B", expanded);
            return;
        }
        if (animating) {
            Logger.debugf(TAG, "want to expand[%B], but now in animation", v);
            return;
        }

        // The direction comes from the current state: an open panel slides down and a closed one
        // slides up.
        if (expanded) {
            collapseWithAnimation();
        } else {
            expandWithAnimation();
        }
    }

    boolean animating = false;

    void collapseWithAnimation() {
        animating = true;
        // Panel visibility is reported as false when collapsing starts. The expand state is
        // reported only when the slide ends.
        listener.onPanelVisibilityChanged(false);

        Animation slideOut = AnimationUtils.loadAnimation(
                getContext(), GalleryResources.Anim.push_down_out);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listener.onAnimationStateChanged(false);

                dividerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Views are hidden and both flags cleared only after the slide finishes, so clicks
                // and toggles stay blocked until then.
                folderContainer.setVisibility(View.GONE);
                setVisibility(View.GONE);
                expanded = false;
                animating = false;

                listener.onExpandStateChanged(expanded);

                folderListView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        folderListView.startAnimation(slideOut);

        Animation fadeOut = AnimationUtils.loadAnimation(
                getContext(), GalleryResources.Anim.fast_faded_out);
        // The mask fade runs alongside the list slide and has no listener. Only the list animation
        // decides when collapsing is done.
        maskView.startAnimation(fadeOut);
    }

    void expandWithAnimation() {
        // Folders are reloaded on every open, and the result comes back through onNodes.
        ThreadHub.getWorkers().loadFolders();
        animating = true;
        listener.onPanelVisibilityChanged(true);
        // The container and this view are made visible before the animations start, so the
        // animations play on screen.
        folderContainer.setVisibility(View.VISIBLE);

        Animation fadeIn = AnimationUtils.loadAnimation(
                getContext(), GalleryResources.Anim.fast_faded_in);
        maskView.startAnimation(fadeIn);

        setVisibility(View.VISIBLE);
        Animation slideIn = AnimationUtils.loadAnimation(
                getContext(), GalleryResources.Anim.push_up_in);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listener.onAnimationStateChanged(true);

                folderListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                expanded = true;
                animating = false;
                // Only from this point does the panel count as open, which onFolderClicked
                // requires before it accepts a click.
                listener.onExpandStateChanged(expanded);

                dividerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        folderListView.startAnimation(slideIn);
    }

    void init() {
        setOrientation(VERTICAL);
        folderContainer = new FrameLayout(getContext());
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        folderContainer.setVisibility(View.GONE);
        addView(folderContainer, containerParams);

        maskView = new View(getContext());
        // A fully transparent mask (alpha 0) that fills the container behind the list.
        maskView.setBackgroundColor(0x00ffffff);
        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        folderContainer.addView(maskView, maskParams);

        folderListView = new ListView(getContext());
        folderListView.setCacheColorHint(0);
        folderListView.setBackgroundColor(0xffffffff);
        folderListView.setSelector(new ColorDrawable(0));
        folderListView.setOnItemClickListener(this);
        folderListView.setOnItemLongClickListener(this);
        folderListView.setDivider(new ColorDrawable(getResources().getColor(GalleryResources.CommonRes.folder_item_divider)));
        folderListView.setDividerHeight(1);
        folderListView.setFadingEdgeLength(0);
        folderListView.setSelection(0);

        FrameLayout.LayoutParams listTop = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The 1-pixel top margin leaves room for the 1-pixel dividerView added at the top of the
        // container.
        listTop.setMargins(0, 1, 0, 0);
        folderContainer.addView(folderListView, listTop);

        dividerView = new View(getContext());
        dividerView.setBackgroundResource(GalleryResources.CommonRes.folder_item_divider);
        FrameLayout.LayoutParams dividerLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
        folderContainer.addView(dividerView, dividerLayout);
        dividerView.setVisibility(View.GONE);

        // The adapter is built with the media type that ThreadHub's workers hold when this view is
        // created.
        folderAdapter = new FolderListAdapter(getContext(), ThreadHub.getWorkers().getMediaType());
        folderListView.setAdapter(folderAdapter);
    }

    public void registerObservers() {
        // Removing the callback before adding it keeps repeated calls from registering this view
        // twice for node updates.
        ThreadHub.getWorkers().removeNodesCallback((GalleryDataSource.OnNodesCallback) this);
        ThreadHub.getWorkers().addNodesCallback((GalleryDataSource.OnNodesCallback) this);

        ThreadHub.getWorkers().loadFolders();

        ThreadHub.getWorkers().addKeyItemCallback((GalleryDataSource.OnKeyItemCallback) this);
    }

    public void detach() {
        ThreadHub.getWorkers().removeNodesCallback((GalleryDataSource.OnNodesCallback) this);
        ThreadHub.getWorkers().removeKeyItemCallback((GalleryDataSource.OnKeyItemCallback) this);
    }

    public void setListener(FolderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItem(String path, GalleryItems.GalleryItem item) {
    }

    @Override
    public void onNodes(final ArrayList<GalleryItems.ItemNode> nodes) {
        // The adapter gets the new list on the calling thread. Only the refresh and the scroll are
        // posted to the main thread.
        folderAdapter.setFolders(nodes);

        String selectedPath = folderAdapter.getSelectedPath();
        int selectedIndex = 0;
        // The scroll target defaults to row 0, and nodes that are null or have no key are skipped.
        // For example, if the selected path matches nodes[2], the list scrolls to row 3.
        if (!StringUtils.isNullOrEmpty(selectedPath)) {
            for (int i = 0; i < nodes.size(); ++i) {
                GalleryItems.ItemNode node = nodes.get(i);
                if (null == node || StringUtils.isNullOrEmpty(node.key)) {
                    continue;
                }
                if (node.key.equals(selectedPath)) {
                    // The adapter's first row precedes the folders, hence the offset.
                    selectedIndex = i + 1;
                    break;
                }
            }
        }
        final int scrollPosition = selectedIndex;
        ThreadHub.getThread().postToMain(new Runnable() {
            @Override
            public void run() {
                folderAdapter.notifyDataSetChanged();
                folderListView.setSelection(scrollPosition);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onFolderClicked(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        onFolderClicked(position);
        return true;
    }

    void onFolderClicked(int position) {
        // Clicks are ignored during an animation and while the panel is not fully open. Long
        // clicks behave exactly like clicks.
        if(animating || !expanded)
            return;

        GalleryItems.ItemNode node = folderAdapter.getFolderItem(position);
        if(null == node) {
            Logger.d(TAG, "get folder failed:" + position);
            return;
        }

        if(null != listener)
            listener.onFolderSelected(node);
        // The chosen folder's key becomes the selected path, which onNodes uses to scroll to it
        // next time. The panel then slides closed.
        folderAdapter.setSelectedPath(node.key);
        collapseWithAnimation();
    }

    public interface FolderActionListener {
        void onFolderSelected(GalleryItems.ItemNode node);
        void onExpandStateChanged(boolean opened);
        void onPanelVisibilityChanged(boolean visible);
        void onAnimationStateChanged(boolean animating);
    }

    public FolderListAdapter getAdaptor() { return this.folderAdapter; }
}
