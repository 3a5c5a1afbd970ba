/*
 * Feeds a list view with topic rows followed by one fixed footer row that asks for more data.
 * setDate rebuilds the single topic list, flagging each pinned topic before appending the normal
 * ones. getView draws topic rows through reusable GroupTopicUI views and returns the footer for
 * the last position. A tap on the footer calls the CallBack, and startLoading and endLoading
 * switch the footer between its busy and idle look.
 */
package com.qm.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qm.common.Manager;
import com.qm.group.bean.Topic;
import com.qm.group.view.GroupTopicUI;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

/**
 * 圈子话题列表适配器：置顶话题在前，普通话题在后，末尾为"加载更多"行（其 getItem 为 null）
 */
public class GroupTopicAdapter extends BaseAdapter implements View.OnClickListener {

	private final Activity act;
	private final CallBack callBack;
	private final ArrayList<Topic> topics = new ArrayList<Topic>();
	/**
	 * Built once in the constructor and returned for the last position on every call, so it is
	 * never turned into a topic row.
	 */
	private final LinearLayout more;
	private final ProgressBar bar;
	private final TextView loading;

	public GroupTopicAdapter(Activity act, CallBack callBack) {
		this.act = act;
		this.callBack = callBack;
		Context context = act.getApplicationContext();
		float uiScale = Manager.getUiScale(act);
		// Sizes scale from a base value by the UI scale; e.g. a scale of 1.5 gives 13 * 1.5 =
		// 19.5, truncated to 19 px padding.
		int padding = (int) (13 * uiScale);

		more = new LinearLayout(context);
		more.setPadding(padding, padding, padding, padding);
		more.setGravity(Gravity.CENTER);
		more.setOrientation(LinearLayout.HORIZONTAL);
		more.setOnClickListener(this);
		more.setLayoutParams(new AbsListView.LayoutParams(-1, -2));

		bar = new ProgressBar(context);
		bar.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.myprogressbar));
		// INVISIBLE rather than GONE keeps the spinner's space, so the text does not shift when
		// loading starts.
		bar.setVisibility(View.INVISIBLE);
		int loadingSize = (int) (45 * uiScale);
		more.addView(bar, new LinearLayout.LayoutParams(loadingSize, loadingSize));

		loading = new TextView(context);
		loading.setTextColor(0xffaaaaaa);
		loading.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * uiScale);
		loading.setText("加载更多");
		more.addView(loading);
	}

	@Override
	public int getCount() {
		// One extra position for the footer; with no topics the count is 1 and only the footer
		// shows.
		return topics.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The footer position yields null, so callers must check before treating the item as a
		// Topic.
		return position < topics.size() ? topics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == topics.size()) {
			return more;
		}
		// Reuses convertView only when it is a topic row; the footer LinearLayout fails the
		// instanceof test, so a new GroupTopicUI is built instead.
		GroupTopicUI ui = convertView instanceof GroupTopicUI ? (GroupTopicUI) convertView : new GroupTopicUI(act);
		ui.setData(topics.get(position), null);
		return ui;
	}

	/** 置顶话题与普通话题 */
	public void setDate(ArrayList<Topic> tops, ArrayList<Topic> list) {
		topics.clear();
		if (tops != null) {
			for (Topic top : tops) {
				// This changes the caller's Topic objects; entries of list keep whatever isTop
				// value they already have.
				top.isTop = true;
				topics.add(top);
			}
		}
		if (list != null) topics.addAll(list);
		notifyDataSetChanged();
	}

	public void startLoading() {
		bar.setVisibility(View.VISIBLE);
		loading.setText("加载中···");
	}

	public void endLoading(boolean hasMore, String text) {
		bar.setVisibility(View.INVISIBLE);
		// The default prompt returns only when there is more data and no text is given; otherwise
		// the given text is shown, and a null text then leaves the footer blank.
		loading.setText(hasMore && text == null ? "加载更多" : text);
	}

	@Override
	public void onClick(View v) {
		// The footer is the only view this listener is registered on.
		if (v == more) callBack.loadingMoreData();
	}

	public interface CallBack {
		void loadingMoreData();
	}
}
