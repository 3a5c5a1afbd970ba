/*
 * Shows a ranking list whose first row holds the current user's own rank, level and experience,
 * with ranked members after it. The list passed to the constructor is kept by reference, while
 * rows are read from a private copy that notifyDataSetChanged refreshes before telling the list
 * view. Changes to the source therefore appear only after that call. Row views are built in code
 * once and reused through a ViewHolder tag, and getView fills them in one of two styles depending
 * on whether the position is 0.
 */
package com.qm.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.group.bean.RankItem;
import com.qm.group.common.GroupUtils;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

/**
 * 明星榜适配器：第一行为当前用户的排名与等级，其后为榜单
 */
public class RankAdapter extends BaseAdapter {

	private final Context context;
	/** The list the rank request fills on its worker thread, and the rows shown: a copy taken on the main thread when told of a change. */
	private final ArrayList<RankItem> source, ranks = new ArrayList<RankItem>();
	/**
	 * Pixel sizes are derived once from the UI scale; e.g. a scale of 1.5 gives padding 30, icon
	 * 135 and text 42 px.
	 */
	private final int padding;
	private final int iconSize;
	private final float textSize;

	public RankAdapter(Activity act, ArrayList<RankItem> ranks) {
		this.context = act.getApplicationContext();
		this.source = ranks;
		float uiScale = Manager.getUiScale(act);
		padding = (int) (20 * uiScale);
		iconSize = (int) (90 * uiScale);
		textSize = 28 * uiScale;
	}

	@Override
	public void notifyDataSetChanged() {
		// Copying before calling super ensures getCount and getView already see the new contents
		// when the list view refreshes.
		ranks.clear();
		ranks.addAll(source);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ranks.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike a footer-style adapter, every position maps to a RankItem and never to null.
		return ranks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is built only when there is nothing to recycle; recycled views carry their
		// ViewHolder in the tag, so every row must be built by this branch.
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			row.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
			holder.od = text(0xfffecd06);
			holder.od.setGravity(Gravity.CENTER);
			// The rank column gets the icon's width, so ranks line up in a column across rows.
			row.addView(holder.od, new LinearLayout.LayoutParams(iconSize, -2));
			holder.icon = new ImageView(context);
			holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
			params.rightMargin = padding;
			row.addView(holder.icon, params);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			holder.name = text(0xff333333);
			holder.info = text(0xff999999);
			texts.addView(holder.name);
			texts.addView(holder.info);
			// Zero width with weight 1 lets the text column take whatever width the rank and icon
			// leave.
			row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1));
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RankItem item = ranks.get(position);
		// A missing level name becomes empty so string concatenation below does not print "null".
		String level = item.getGroupLevelName() == null ? "" : item.getGroupLevelName();
		if (position == 0) {
			// Row 0 is the current user's entry. Each branch sets the background, icon visibility
			// and all texts, because a recycled row may come from the other style.
			convertView.setBackgroundColor(0xfffff6d0);
			// A rank of 0 or less means not on the list and shows a dash; e.g. groupOd 5 shows "5"
			// and the name line reads 我的排名：第5名.
			holder.od.setText(item.groupOd > 0 ? String.valueOf(item.groupOd) : "-");
			holder.icon.setVisibility(View.GONE);
			holder.name.setText(item.groupOd > 0 ? "我的排名：第" + item.groupOd + "名" : "我的排名：暂未上榜");
			// Experience prints as current/next, e.g. "经验：120/300".
			holder.info.setText("等级：" + level + "  经验：" + item.groupExperience + "/" + item.groupNext);
		} else {
			convertView.setBackgroundColor(0xffffffff);
			holder.od.setText(String.valueOf(item.groupOd));
			holder.icon.setVisibility(View.VISIBLE);
			ImageHelper.setRoundImageWithCache(GroupUtils.getUrl_UserIcon(item.iconDetail), holder.icon,
					R.drawable.default_group_user_icon, true, true, 0f, null, true);
			String role = item.getRole();
			// A role, when present, is appended in full-width brackets after the user name.
			holder.name.setText(role == null ? item.getuName() : item.getuName() + "（" + role + "）");
			holder.info.setText(level + "  话题" + item.groupTopicNum + "  回复" + item.groupPostNum + "  签到"
					+ item.groupSignIns + "  精华" + item.groupQuailtyNum);
		}
		return convertView;
	}

	private TextView text(int color) {
		TextView tv = new TextView(context);
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		return tv;
	}

	class ViewHolder {
		TextView od;
		ImageView icon;
		TextView name;
		TextView info;
	}
}
