/*
 * Pages a fixed list of prebuilt ImageViews, and each view serves as its own page key. An image is
 * requested only when the pager instantiates its page, using the address stored in a tag.
 * destroyItem only detaches the view, so the list keeps it for reuse.
 */
package com.qm.huiben.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qm.common.ImageHelper;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

/**
 * 绘本页适配器，页的图片地址存于tag R.id.huiben_imgview_data_tag，显示时加载
 */
public class ViewPagerAdapter extends PagerAdapter {
	private final ArrayList<ImageView> pageViews;

	public ViewPagerAdapter(ArrayList<ImageView> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = pageViews.get(position);
		Object url = view.getTag(R.id.huiben_imgview_data_tag);
		// Pages without a String tag are added without loading an image.
		if (url instanceof String) {
			ImageHelper.setImageWithCache((String) url, view, -1, true, false, 0f);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
