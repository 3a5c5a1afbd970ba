/*
 * Shows advertisement images in a ViewPager with a strip of dot indicators, and advances the pages
 * every two seconds while the window is visible. setList fills the list once and builds the
 * adapter and the dots. The page listener keeps the dots in step with the page, and a Handler
 * runnable moves the pager forward. In infinite mode the adapter reports Integer.MAX_VALUE pages
 * and maps each position back to an ad by position modulo the item count, so the ads repeat.
 */
package com.qm.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brabeNor.domain.Domain_AD;
import com.qm.common.ImageHelper;
import com.fennovo.qmpark.R;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends RelativeLayout {
	private Handler mHandler = new Handler();
	private Context mContext;
	private ViewPager mViewPager;// viewpager
	private LinearLayout mLinearLayout;// 指示器父容器
	private int mItemCount;// item 的数量
	private ImageView[] mIndicator;// 点
	/**
	 * Filled by the first setList call that brings items; the adapter, the indicators and the
	 * click indexes all read from it.
	 */
	final List<Domain_AD> mList = new ArrayList<Domain_AD>();
	private boolean isInfiniteMode;
	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * 将xml 文件中写好的布局rl_pager铺上
	 */
	private void init() {
		View.inflate(mContext, R.layout.ui_banner_view, this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_points);
	}

	public void setList(List<Domain_AD> list, boolean isInfiniteMode) {
		this.isInfiniteMode = isInfiniteMode;
		// Once the list holds items, later calls are ignored, even with another list, though the
		// mode flag is still overwritten; an empty list still runs initView and leaves room for a
		// later call.
		if (mList.size() == 0) {
			mList.addAll(list);
			mItemCount = mList.size();
			initView();
		}
	}

	private OnBannerItemClickListener mOnBannerItemClickListener;

	public void setOnBannerItemClickListener(
			OnBannerItemClickListener onBannerItemClickListener) {
		mOnBannerItemClickListener = onBannerItemClickListener;
	}

	public interface OnBannerItemClickListener {
		public void onClick(int index);
	}

	private void initView() {
		// viewpager
		BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(mList,
				mContext);
		mViewPager.setAdapter(bannerPagerAdapter);
		initIndicator(mList, mContext);
		mViewPager.setCurrentItem(0);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (isInfiniteMode) {
					// Maps the adapter position back to a dot, e.g. position 7 with 3 ads selects
					// dot 1.
					switchIndicator(position % mItemCount);
				} else {
					switchIndicator(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private class BannerPagerAdapter extends PagerAdapter {
		private List<Domain_AD> adList;
		private Context context;

		public BannerPagerAdapter(List<Domain_AD> adList, Context context) {
			this.adList = adList;
			this.context = context;
		}

		@Override
		public int getCount() {
			if (isInfiniteMode) {
				// With no items the pager has zero pages in either mode, so instantiateItem never
				// runs a modulo by zero.
				return mItemCount != 0 ? Integer.MAX_VALUE : 0;
			}
			return mItemCount != 0 ? mItemCount : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView ret = new ImageView(context);
			ret.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);
			Domain_AD adBean = null;
			if (isInfiniteMode) {
				adBean = mList.get(position % mItemCount);
			} else {
				adBean = mList.get(position);
			}
			ret.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);
			ImageHelper.setImageWithCache(adBean.getImgURLString(), ret, -1,
					false, true, 0.0f);
			container.addView(ret);
			// The click listener is attached only if one was set before this page is created;
			// pages already built keep what they had.
			if (mOnBannerItemClickListener != null) {
				ret.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isInfiniteMode) {
							mOnBannerItemClickListener.onClick(position
									% mItemCount);
						} else {
							mOnBannerItemClickListener.onClick(position);
						}
					}
				});
			}
			return ret;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 初始化指示器,创建指示点
	 */
	private void initIndicator(List<Domain_AD> adList, Context context) {
		// Creates one dot per ad, each 12 by 12 raw pixels with 6 pixels on either side; the first
		// starts white because the pager starts at item 0.
		mIndicator = new ImageView[mItemCount];
		for (int i = 0; i < mIndicator.length; i++) {
			// 设置指示点宽高信息
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					12, 12);
			// 设置指示点的左右间距
			params.setMargins(6, 0, 6, 0);
			ImageView imageView = new ImageView(context);
			mIndicator[i] = imageView;
			// 将集合中的第一个indicator设为白色，即初始位置
			if (i == 0) {
				mIndicator[i].setBackgroundColor(0xFFFFFFFF);
			} else {
				mIndicator[i].setBackgroundColor(0xFFFECD06);
			}
			mLinearLayout.addView(imageView, params);
		}

		if (mItemCount == 0) {
			mLinearLayout.setVisibility(GONE);
		} else {
			mLinearLayout.setVisibility(VISIBLE);
		}
	}

	/**
	 * 开关指示器
	 * 
	 * @param selectItems
	 *            切换到选中的position 对应的indicator
	 */
	private void switchIndicator(int selectItems) {
		for (int i = 0; i < mIndicator.length; i++) {
			// 如果选中则设为白色
			if (i == selectItems) {
				mIndicator[i].setBackgroundColor(0xFFFFFFFF);
			} else {
				mIndicator[i].setBackgroundColor(0xFFFECD06);
			}
		}
	}

	// 轮播间隔时间
	private final long delayMillis = 2000;


	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// 下一位
			if (isInfiniteMode) {
				// In infinite mode the position just keeps growing, and the adapter's modulo turns
				// it into an ad index.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			} else {
				// In normal mode it wraps from the last ad to the first, e.g. with 3 ads 0, 1, 2,
				// 0.
				if (mViewPager.getCurrentItem() == mList.size() - 1) {
					mViewPager.setCurrentItem(0);
				} else {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				}
			}
			// Reposts itself, so one start keeps the carousel running until cancelRecycle removes
			// it.
			mHandler.postDelayed(mRunnable, delayMillis);
		}
	};

	/**
	 * 开启轮播
	 */
	private void startRecycle() {
		mHandler.postDelayed(mRunnable, delayMillis);
	}

	/**
	 * 停止轮播
	 */
	private void cancelRecycle() {
		mHandler.removeCallbacks(mRunnable);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// The timer starts when the window becomes visible and is removed otherwise, so pages do
		// not advance while hidden.
		if (visibility == View.VISIBLE) {
			startRecycle();
		} else {
			cancelRecycle();
		}
	}
}
