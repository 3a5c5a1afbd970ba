/*
 * Shows a book's content images as a horizontally paged banner. setup builds the view, which
 * inflates its layout and finds the ViewPager, then applies the given layout params. bindData
 * copies the image URLs out of an XingBookStoreBean into a list and installs a new BannerAdapter
 * on the pager. The adapter builds one wrapper layout holding an image for each position and hands
 * image loading to ImageHelper. It uses the wrapper itself as the page key for the pager's lookup
 * and removal.
 */
package com.qm.xingbook.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qm.common.ImageHelper;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class XingBookScreenShotBannerUI extends AutoRelativeLayout {

	private List<String> imgUrlList = new ArrayList<>();
	private Context mContext;
	private ViewPager mViewPager;

	private float uiScale;

	@SuppressLint("NewApi")
	public XingBookScreenShotBannerUI(Context context, float uiScale, AutoRelativeLayout.LayoutParams parmas) {
		super(context);

		// Inflating with this view as root attaches the layout's children directly to it, so
		// findViewById below searches them.
		inflate(context, R.layout.ui_xingbook_screenshot_banner, this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		this.uiScale = uiScale;
		mContext = context;
	}

	public static XingBookScreenShotBannerUI setup(Context context, float uiScale,
			AutoRelativeLayout.LayoutParams parmas) {

		XingBookScreenShotBannerUI view = new XingBookScreenShotBannerUI(context, uiScale, parmas);

		// Layout params are applied here rather than in the constructor, so building the view
		// through setup is what sizes it.
		view.setLayoutParams(parmas);

		return view;
	}

	public void bindData(XingBookStoreBean bookStoreBean) {

		// A null bean or an image count of zero leaves the pager and its current adapter as they
		// were.
		if (bookStoreBean != null) {
			int imgSize = bookStoreBean.getContentImgSize();
			if (imgSize > 0) {
				// A fresh list and adapter are made on each bind, so earlier images never mix with
				// new ones, and the pager returns to the first page.
				imgUrlList = new ArrayList<>();
				for (int i = 0; i < imgSize; i++) {
					imgUrlList.add(bookStoreBean.getContentImg(i));
				}

				BannerAdapter adapter = new BannerAdapter(imgUrlList, mContext);

				mViewPager.setAdapter(adapter);
				mViewPager.setCurrentItem(0);
			}
		}
	}

	private class BannerAdapter extends PagerAdapter {

		/**
		 * The item count is taken once from the list size in the constructor, so later changes to
		 * the list do not reach getCount.
		 */
		private Integer mItemCount = 0;
		private List<String> imgUrlList;
		private boolean isInfiniteMode = false;
		private Context context;

		public BannerAdapter(List<String> imgUrlList, Context context) {
			this.imgUrlList = imgUrlList;
			this.context = context;
			mItemCount = imgUrlList.size();
		}

		@Override
		public int getCount() {
			int ret = 0;
			// In infinite mode a nonempty list reports Integer.MAX_VALUE pages, so paging never
			// reaches an end; otherwise the page count is the list size.
			if (isInfiniteMode) {
				ret = mItemCount != 0 ? Integer.MAX_VALUE : 0;
			} else {
				ret = mItemCount != 0 ? mItemCount : 0;
			}
			return ret;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			AutoRelativeLayout layout = new AutoRelativeLayout(context);
			// The wrapper's params request half of the container's current width and its full
			// height.
			AutoRelativeLayout.LayoutParams parmas = new AutoRelativeLayout.LayoutParams(container.getWidth() / 2,
					LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(parmas);

			ImageView imageView = new ImageView(context);

			AutoRelativeLayout.LayoutParams parmas1 = new AutoRelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			// Even positions get a right margin of 12 and odd ones a left margin of 12, so
			// neighbouring pages 0 and 1 leave 24 between their images and nothing at the outer
			// edges.
			if (position % 2 == 0) {
				parmas1.rightMargin = 12;
			} else {
				parmas1.leftMargin = 12;
			}

			imageView.setLayoutParams(parmas1);
			layout.addView(imageView);

			// The scale type is stored under a tag key rather than applied with setScaleType.
			imageView.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);

			String imgUrlString = "";
			if (isInfiniteMode) {
				// Infinite mode wraps the position onto the list; with three URLs, position 7
				// loads index 1.
				imgUrlString = imgUrlList.get(position % (mItemCount));
			} else {
				imgUrlString = imgUrlList.get(position);
			}

			ImageHelper.setImageWithCache(imgUrlString, imageView, -1, false, true, 10.0F);
			container.addView(layout);
			// Returning the wrapper makes it the page key, which isViewFromObject compares by
			// identity and destroyItem removes.
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
}
