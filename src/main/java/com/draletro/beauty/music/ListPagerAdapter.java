/*
 * ViewPager adapter whose pages are ready-made RecyclerViews. instantiateItem adds the page at a
 * position to the container and returns it as the key. destroyItem removes it, and
 * isViewFromObject matches by identity. setPages stores the list and its size and refreshes the
 * pager.
 */
package com.draletro.beauty.music;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ListPagerAdapter extends PagerAdapter {

   private List<RecyclerView> pages;
   int pageCount;

    public void setPages(List<RecyclerView> pages) {
        this.pages = pages;
        pageCount = pages.size();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
