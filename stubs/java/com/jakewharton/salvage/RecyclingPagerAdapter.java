// Stand-in for the salvage library (not served): a PagerAdapter that recycles its page views through getView.
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final ArrayDeque<View> scrap = new ArrayDeque<View>();

    /** Returns the page view for position, rebinding convertView when it is not null. */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, scrap.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        scrap.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** After notifyDataSetChanged every page is rebuilt (through the recycled views), so new data shows. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
