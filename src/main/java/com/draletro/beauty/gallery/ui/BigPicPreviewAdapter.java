/*
 * Feeds the preview pager from the adapter's own copy of a gallery item list. Each page is a
 * PageHolder around an inflated media_pager_item view: its click listeners are set, and its image
 * view gets an observable that decodes the bitmap on the io scheduler. Holders released by
 * destroyItem are reused by later instantiateItem calls. removeItem sets itemRemoved around
 * notifyDataSetChanged, so getItemPosition reports new indexes only during that pass.
 */
package com.draletro.beauty.gallery.ui;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.gallery.GalleryResources;
import com.draletro.beauty.gallery.cache.GalleryItems.GalleryItem;
import com.draletro.beauty.gallery.cache.ThreadHub;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds its own copy of the items and reuses page holders released by destroyItem.
 */
public class BigPicPreviewAdapter extends PagerAdapter {
    /**
     * Tag used when logging bitmap decode failures.
     */
    static final String TAG = "BigPicPreviewAdaptor";
    List<GalleryItem> items = new ArrayList<GalleryItem>();
    /**
     * Holders released by destroyItem are pushed here and popped by instantiateItem, last in first out.
     */
    LinkedList<PageHolder> recycledHolders;
    PreviewListener listener;
    /**
     * True only during removeItem's notifyDataSetChanged, so getItemPosition reports moved or removed pages
     * only then and returns POSITION_UNCHANGED otherwise.
     */
    boolean itemRemoved;

    public interface PreviewListener {
        public void onVideoClicked(GalleryItem item);
        public void onImageClicked(GalleryItem item);
    }

    /**
     * Caches its view lookups lazily. position is -1 while the holder sits in the recycled stack.
     */
    static class PageHolder {
        GalleryZoomSafeImageView imageView;
        ImageView playButton;
        GalleryItem item;
        View view;
        int position;

        public PageHolder(View view) {
            this.view = view;
        }

        public GalleryZoomSafeImageView getImageView() {
            if (imageView == null) {
                imageView = (GalleryZoomSafeImageView) view.findViewById(GalleryResources.Id.civ_crop_image_view);
            }
            return imageView;
        }

        public ImageView getPlayButton() {
            if (playButton == null) {
                playButton = (ImageView) view.findViewById(GalleryResources.Id.iv_video_play_btn);
            }
            return playButton;
        }

        public void setPosition(int posistion) {
            this.position = posistion;
        }

        public int getPosition() {
            return this.position;
        }
    }

    public BigPicPreviewAdapter(List<GalleryItem> items, PreviewListener listener) {
        // Only the references are copied into this list, so later changes to the caller's list
        // don't reach the pager.
        this.items.addAll(items);
        this.listener = listener;
        this.recycledHolders = new LinkedList<PageHolder>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The object is the PageHolder returned by instantiateItem, so a page matches only its own
        // root view.
        PageHolder holder = (PageHolder) o;
        return holder != null && view == holder.view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns null past the end of the list; destroyItem ignores null.
        if (position >= items.size() || items.get(position) == null) {
            return null;
        }

        PageHolder holder;
        View rootView;
        // A recycled holder keeps its already inflated view and its cached child views.
        if (recycledHolders.size() > 0) {
            holder = recycledHolders.pop();
            rootView = holder.view;
        } else {
            rootView = LayoutInflater.from(container.getContext()).inflate(GalleryResources.Layout.media_pager_item, null);
            holder = new PageHolder(rootView);
        }
        holder.setPosition(position);
        // Because holder.item is a copy, getItemPosition finds it through GalleryItem.equals, not
        // by identity.
        holder.item = items.get(position).copy();
        // Must run before setImageSource: on a fresh holder, imageView stays null until bindHolder
        // calls getImageView.
        bindHolder(position, holder);
        holder.imageView.setImageSource(loadBitmap(position));
        container.addView(rootView);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        if (o == null || !(o instanceof PageHolder)) {
            return;
        }
        PageHolder holder = (PageHolder) o;
        // The bitmap is cleared and the position reset before the holder goes back on the stack
        // for reuse.
        holder.imageView.clearBitmap();
        holder.setPosition(-1);
        container.removeView(holder.view);
        recycledHolders.push(holder);
    }

    public List<GalleryItem> getItems() {
        return items;
    }

    public void setItems(List<GalleryItem> items) {
        // Passing the adapter's own list returns early, because clearing it first would also empty
        // the source before addAll.
        if (this.items == items) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemPosition(Object object) {
        // Example: items [A, B, C], remove B. C's page reports 1, B's page reports POSITION_NONE
        // and is destroyed, and A's page reports 0.
        if (itemRemoved && object != null && object instanceof PageHolder) {
            PageHolder holder = (PageHolder) object;
            if (holder.item != null && items.contains(holder.item)) {
                return items.indexOf(holder.item);
            }
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    public void removeItem(int position, GalleryItem item) {
        // The flag is set only for the length of this one notify pass, so other data changes leave
        // existing pages where they are.
        itemRemoved = true;
        items.remove(item);
        notifyDataSetChanged();
        itemRemoved = false;
    }

    /**
     * Decodes the item at position through ThreadHub's handler; an error is logged and the source
     * completes without a bitmap, so the page stays blank.
     */
    private Observable loadBitmap(final int position) {
        // The item is looked up from position only when the observable is subscribed, on the io
        // scheduler, not when instantiateItem builds it.
        return Observable.just(position)
                .map(new Function<Integer, GalleryItem>() {
                    @Override
                    public GalleryItem apply(Integer position) {
                        return items.get(position);
                    }
                })
                .flatMap(new Function<GalleryItem, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> apply(GalleryItem item) {
                        return ThreadHub.getHandler().decodeBitmap(item);
                    }
                })
                .onErrorResumeNext(new Function<Throwable, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> apply(Throwable throwable) {
                        Logger.e(TAG, "failed to get bitmap, with error:", throwable);
                        return Observable.empty();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * A recycled holder may carry another item's state, so the play button and the click listener
     * are reset before the new item is bound.
     */
    private void bindHolder(final int position, PageHolder holder) {
        GalleryZoomSafeImageView imageView = holder.getImageView();
        ImageView playButton = holder.getPlayButton();
        playButton.setVisibility(View.GONE);
        imageView.setOnClickListener(null);
        final GalleryItem item = items.get(position);
        if (item == null)
            return;

        if (listener != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onImageClicked(item);
                }
            });
        }

        // Type 2 items get a visible play button that sends the item to onVideoClicked.
        if (item.getType() == 2) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onVideoClicked(item);
                    }
                }
            });
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    public GalleryItem getItem(int position) {
        // Returns null for any position outside the list instead of throwing.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }
}
