/*
 * Page thumbnails for a paintable book, reusing the parent adapter's views and adding a click that
 * opens the reading screen at the tapped page. Each click plays a sound effect and calls
 * beforeLeave on the FCViewAct view if one exists. It then starts ReadingAct for a result under
 * PAINT_LIST_ID.
 */
package com.qm.park.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.tallenix.xbook.page.BasePage;

import com.qm.common.AudioPlayManager;
import com.qm.park.activity.FCViewAct;
import com.qm.park.activity.ReadingAct;
import com.fennovo.qmpark.R;

/**
 * 涂画书封面的页面缩略图：点击缩略图从该页开始阅读（请求码 FCViewAct.PAINT_LIST_ID，返回时画廊定位到离开的页）
 */
public class PaintThumbsAdapter extends PageThumbsAdapter {
	/**
	 * Cast to Activity on every click, so callers must pass an Activity here.
	 */
	private final Context context;

	public PaintThumbsAdapter(Context context, BasePage[] pages) {
		super(context, pages);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioPlayManager.getInstance().playEffectSound(0);
				if (FCViewAct.getInstance() != null)
					FCViewAct.getInstance().getFcView().beforeLeave();
				Activity act = (Activity) context;
				Intent intent = new Intent(act, ReadingAct.class);
				// The adapter position is used directly as the page index.
				intent.putExtra(ReadingAct.EXTRA_PAGE_ID, position);
				act.startActivityForResult(intent, FCViewAct.PAINT_LIST_ID);
				act.overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
			}
		});
		return view;
	}
}
