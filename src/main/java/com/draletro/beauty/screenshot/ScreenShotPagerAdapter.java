/*
 * Supplies one ViewPager page per screenshot path, each showing an asynchronously loaded bitmap
 * and a checkbox for choosing it to share. Checked positions are kept in the adapter, so a page
 * that is destroyed and rebuilt comes back with its checkbox in the right state. Every toggle is
 * offered to the registered listeners, and any listener returning false vetoes it by flipping the
 * checkbox back. Pager sizes given through the setters only affect pages bound after the change.
 */
package com.draletro.beauty.screenshot;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.gorgeous.liteinternational.lite.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScreenShotPagerAdapter extends PagerAdapter {
    static final String TAG = "CapPhotoShowerItem";
    static final int ITEM_LAYOUT = R.layout.layout_screen_capture_share_vp_item;

    /**
     * A copy-on-write list lets a listener add or remove listeners while onCheckedChanged is
     * iterating, without a ConcurrentModificationException.
     */
    CopyOnWriteArrayList<ShareSelectListener> selectListeners = new CopyOnWriteArrayList<>();

    /**
     * Positions whose checkbox is checked; outlives the page views, which are inflated anew on
     * each instantiateItem.
     */
    Set<Integer> checkedPositions = new HashSet<>();

    List<String> paths;
    BitmapCache bitmapCache;
    int pagerWidth;
    int pagerHeight;

    public ScreenShotPagerAdapter(List<String> paths, BitmapCache bitmapCache, int pagerWidth, int pagerHeight) {
        this.paths = paths;
        this.bitmapCache = bitmapCache;
        this.pagerWidth = pagerWidth;
        this.pagerHeight = pagerHeight;
    }

    public void addSelectListener(ShareSelectListener listener) {
        selectListeners.add(listener);
    }

    public void removeSelectListener(ShareSelectListener listener) {
        selectListeners.remove(listener);
    }

    @Override
    public int getCount() {
        // A null path list yields zero pages rather than failing.
        return null == paths ? 0 : paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View contentView = LayoutInflater.from(container.getContext())
                .inflate(ITEM_LAYOUT, container, false);

        bindItem(contentView, position);

        // The inflated view itself is returned as the page key, which is what isViewFromObject
        // compares against.
        container.addView(contentView);
        return contentView;
    }

    private String getPath(int position) {
        // Any position outside 0..count-1 gives null instead of throwing.
        if (position < 0 || position >= getCount()) {
            return null;
        } else {
            return paths.get(position);
        }
    }

    // 绑定视图
    private void bindItem(View convertView, final int position) {
        final ImageView photoShower = (ImageView) convertView.findViewById(R.id.iv_captured_photo);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_sss_need_share);
        checkBox.setTag(position);
        photoShower.setImageBitmap(null);
        // The position tag is what the load callback checks before showing its result.
        photoShower.setTag(position);

        // The load is subscribed on the io scheduler and its result is delivered on the main
        // thread, where the ImageView may be touched.
        bitmapCache.load(getPath(position), pagerWidth, pagerHeight)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        int tagPosition = (Integer) photoShower.getTag();
                        // The bitmap is set only if the view's tag still matches the position this
                        // load was started for.
                        if (tagPosition == position) {
                            photoShower.setImageBitmap(bitmap);
                        }
                    }
                });

        photoShower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        // The saved state is applied before the change listener is attached, so restoring it does
        // not notify listeners a second time.
        checkBox.setChecked(checkedPositions.contains(position));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read back from the checkbox tag set in this bind.
                int clickPosition = (Integer) checkBox.getTag();
                if (isChecked) {
                    checkedPositions.add(clickPosition);
                } else {
                    checkedPositions.remove(clickPosition);
                }

                for (ShareSelectListener listener : selectListeners) {
                    // The first listener returning false ends the loop, so later listeners never
                    // hear of the vetoed change; setChecked then re-enters this callback with the
                    // opposite value, undoing the set update and notifying listeners of it. For
                    // example, with nine already chosen, checking a tenth adds it here, the
                    // activity refuses, and the re-entry removes it again.
                    if (!listener.onShareSelectChanged(clickPosition, isChecked)) {
                        buttonView.setChecked(!isChecked);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setPagerWidth(int pagerWidth) {
        this.pagerWidth = pagerWidth;
    }

    public void setPagerHeight(int pagerHeight) {
        this.pagerHeight = pagerHeight;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Guards against a null page key before casting it to a View.
        if (null != object) {
            container.removeView((View) object);
        }
    }

    public interface ShareSelectListener {
        /**
         * Return false to reject the change and have the adapter restore the checkbox.
         */
        boolean onShareSelectChanged(int position, boolean isSelected);
    }
}
