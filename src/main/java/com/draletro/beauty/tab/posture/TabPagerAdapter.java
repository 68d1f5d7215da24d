/*
 * Pager adapter that gives each tab one PostureContentView page. setTabs replaces the tabs and
 * makes the pager drop and rebuild every page. instantiateItem creates all page views in one pass
 * and fills each view only the first time. clear releases the page views together with their
 * view-model registrations. Tab and TabItem describe what a page shows, and onTabClicked reports a
 * tab's key and category type to statistics.
 */
package com.draletro.beauty.tab.posture;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.beauty.basic.filter.posture.PostureViewModel;
import com.draletro.beauty.basic.filter.posture.b.PostureStatistics;
import com.draletro.beauty.posture.PostureCategory;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter<T> extends PagerAdapter {
    private static final String TAG = "TabPagerAdapter";
    private List<Tab<T>> tabs = new ArrayList<>();
    /**
     * Index i here belongs to tabs.get(i) once the pages have been built.
     */
    private List<View> pageViews = new ArrayList<>();
    private PostureViewModel viewModel;
    private io.reactivex.disposables.CompositeDisposable pageCache = new io.reactivex.disposables.CompositeDisposable();
    /**
     * True only during the notifyDataSetChanged call in setTabs.
     */
    private boolean notifying = false;

    /**
     * The tab elements are copied into the internal list, so later changes to the caller's list
     * are not seen. pageViews is emptied so that instantiateItem builds fresh views.
     */
    public void setTabs(List<Tab<T>> tabs, PostureViewModel viewModel) {
        this.tabs.clear();
        this.pageViews.clear();
        this.viewModel = viewModel;
        this.tabs.addAll(tabs);
        notifying = true;
        notifyDataSetChanged();
        notifying = false;
    }


    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own view, since instantiateItem returns the view.
        return view == object;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The first call after pageViews is emptied creates a view for every tab at once; later
        // calls look views up by index. Example: with three tabs, a first request for position 1
        // creates views 0, 1 and 2.
        if (pageViews.size() == 0) {
            for (int i = 0; i < tabs.size(); i++) {
                PostureContentView postureContentView = new PostureContentView(container.getContext());
                pageViews.add(postureContentView);
            }
        }

        PostureContentView contentView = (PostureContentView) pageViews.get(position);

        // Because setData is passed true, a view is filled and registered only on its first
        // instantiation, even if the pager later removes it and adds it again.
        if (!contentView.isInitialized()) {
            contentView.setData(tabs.get(position).getItems(), tabs.get(position).getPostureType(), viewModel, true);
        }
        container.addView(contentView);
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view; it stays in pageViews with its data and registrations.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE during setTabs makes the pager destroy and re-instantiate every page; at
        // any other time, pages keep their places.
        return notifying ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabs.get(position).getName();
    }

    public interface Tab<T> {
        //标签名称
        String getName();

        //唯一标识
        String getKey();

        //标签内容
        List<TabItem<T>> getItems();

        //标签内容的类型标识
        PostureCategory getPostureType();

    }

    public interface TabItem<T> {
        String getName();

        String getKey();

        T getValue();

        void setValue(T value);
    }

    /**
     * Disposes what the composite holds, clears each page so it unregisters from the view model,
     * then empties both lists. The pager is not notified here.
     */
    public void clear() {
        if (this.pageCache != null) {
            this.pageCache.clear();
        }

        if (this.pageViews != null && this.pageViews.size() > 0) {
            for (View view : this.pageViews) {
                PostureContentView contentView = (PostureContentView) view;
                contentView.clear();
            }
            this.pageViews.clear();
        }

        if (this.tabs != null) {
            this.tabs.clear();
        }
    }

    /**
     * Indexes past the end are ignored, and the tab's category must be non-null. The type is sent
     * as a decimal string, so type 2 becomes "2".
     */
    public void onTabClicked(int index) {
        if (this.tabs != null && this.tabs.size() > index) {
            Tab tab = this.tabs.get(index);
            if (tab != null) {
                PostureStatistics.reportCategory(tab.getKey(), tab.getPostureType().getType() + "");
            }
        }
    }
}
