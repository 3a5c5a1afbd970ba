/*
 * Adapts BaseXbMainActivity to videos by supplying the video resource type, three tabs (ranking,
 * picks, all) with their indices, and a video adapter for each tab. The tab labels passed to
 * titleUI must follow the order of the TAG_INDEX constants, because the is*Tag and get*TagIndex
 * methods compare against those constants. Loading more is allowed only from the All tab.
 */
package com.qm.cinema.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qm.cinema.adapter.VideoAllAdapter;
import com.qm.cinema.adapter.VideoJXAdapter;
import com.qm.cinema.adapter.VideoPhAdapter;
import com.qm.common.XbResourceType;
import com.qm.park.activity.BaseActivity;
import com.qm.park.activity.BaseFragmentActivity;
import com.qm.park.activity.BaseXbMainActivity;
import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.adapter.BaseJXAdapter;
import com.qm.park.adapter.BasePHAdapter;
import com.qm.park.common.ui.LoadingMoreUI;

public class XingVideoMainActivity extends BaseXbMainActivity{
	//资源类型
	private final int resType = XbResourceType.XBRESTYPE_VIDEO;

	//标签位置
	private static final int TAG_INDEX_PH = 0;
	private static final int TAG_INDEX_JX = 1;
	private static final int TAG_INDEX_ALL = 2;
	
	@Override
	public int getResType() {
		return resType;
	}

	@Override
	public void setupTitleUI() {
		// Labels are listed in index order 0, 1, 2, so "排行", "精选" and "全部" match TAG_INDEX_PH,
		// TAG_INDEX_JX and TAG_INDEX_ALL.
		titleUI.setData("奇米影院",TAG_INDEX_PH,"排行","精选","全部");
	}

	@Override
	public boolean isAllTag(int index) {return index==TAG_INDEX_ALL;}//判断是否是全部标签
	
	@Override
	public boolean isPHTag(int index) {return index==TAG_INDEX_PH;}//判断是否是排行标签

	@Override
	public boolean isJXTag(int index) {return index==TAG_INDEX_JX;}//判断是否是精选标签

	@Override
	public int getAllTagIndex() {return TAG_INDEX_ALL;}//全部标签的位置
	
	@Override
	public int getJXTagIndex() {return TAG_INDEX_JX;}//精选标签的位置

	@Override
	public int getPHTagIndex() {return TAG_INDEX_PH;}//排行标签的位置

	@Override
	public void dealIntent(Intent intent) {
	}

	@Override
	public BasePHAdapter createPHAdapter() {return new VideoPhAdapter(this);}//构造排行类适配器

	@Override
	public BaseJXAdapter createJXAdapter() {return new VideoJXAdapter(this,blockTitleCallback);}//构建精选类适配器

	@Override
	public BaseAllAdapter createAllAdapter() {
		return new VideoAllAdapter(this, new LoadingMoreUI.Callback() {
			@Override
			public void loadMore() {
				// The tab is checked again at callback time, so a load-more that fires after
				// leaving the All tab fetches nothing.
				int index = titleUI.getSelectedIndex();
				if(isAllTag(index)){getMoreAllData();}
			}
		});
	}//构造全部类adapter

	@Override
	public String getBasePageName() {
		return "奇米影院-主页";
	}
	
	public static void startCurActivity(Context ctx){
		Intent intent = new Intent(ctx,XingVideoMainActivity.class);
		//在application的context启动activity需要以下代码
		if(!(ctx instanceof Activity)){
			// Android requires NEW_TASK when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		// Uses the same launch dispatch as MyVideoActivity.startCurActivity.
		if(ctx instanceof BaseActivity){
			((BaseActivity) ctx).startActivity(intent, 6);
		}else if(ctx instanceof BaseFragmentActivity){
			((BaseFragmentActivity) ctx).startActivity(intent, 6);
		}else{
			ctx.startActivity(intent);
		}
	}
}
