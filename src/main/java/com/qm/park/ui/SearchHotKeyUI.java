/*
 * Shows a white panel listing today's hot search keywords, fetched in the background and laid out
 * two per row under a fixed header. show() makes the panel visible and calls loadData() only while
 * the adapter holds no keywords. loadData() queues a start message, queries the service on the
 * shared thread pool, and posts the outcome back through UIHandler. UIHandler then drives
 * LoadingUI and fills KeyAdapter on the handler's thread. LoadingUI's reload callback re-enters
 * loadData(), and tapping a keyword passes it to the Callback's doSearch.
 */
package com.qm.park.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.ManagerInterface;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.ParkService;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHotKeyUI extends RelativeLayout {
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view, so
	 * results posted from the pool thread are handled there.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	private final ListView listView;
	private final KeyAdapter adapter;
	private final Context context;
	private final LoadingUI loadingUI;
	private final Callback callback;
	private final float uiScale;

	@SuppressLint("NewApi")
	public SearchHotKeyUI(Activity act, float uiScale, Callback callback) {
		// The view and all its children use the application context; the Activity itself is only
		// handed to LoadingUI.setup.
		super(act.getApplicationContext());
		this.uiScale = uiScale;
		context = act.getApplicationContext();
		this.callback = callback;

		setBackgroundColor(0xFFFFFFFF);

		listView = new ListView(context);
		listView.setCacheColorHint(0);
		listView.setSelector(R.color.transparent);
		listView.setOnScrollListener(null);
		listView.setDividerHeight(0);
		listView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(listView);

		LinearLayout headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		headerView.setGravity(Gravity.CENTER_VERTICAL);
		// Every size is a base value times uiScale, truncated to int: at uiScale 1.5 the padding
		// is 63 px per side and the header is 127 px tall (127.5 truncated).
		headerView.setPadding((int) (42 * uiScale), 0, (int) (42 * uiScale), 0);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (85 * uiScale)));

		View v = new View(context);
		// Corner radius of the small accent bar, floored at 2 px so very small scales still round
		// it: at uiScale 0.4 the product truncates to 1 and is raised to 2.
		int r = (int) (4 * uiScale);
		if (r < 2) {
			r = 2;
		}
		// setBackground only exists from API 16; older devices get the same drawable through the
		// deprecated setBackgroundDrawable.
		if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
			v.setBackground(ParkUIUtils.getGradientDrawable(0, 0x00FFFFFF, r,
					0xFF18B4ED));
		} else {
			v.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0x00FFFFFF, r,
					0xFF18B4ED));
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (8 * uiScale), (int) (30 * uiScale));
		v.setLayoutParams(params);
		headerView.addView(v);

		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * uiScale);
		tv.setTextColor(0xFF000000);
		tv.setText("今日热词榜");
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) (8 * uiScale);
		tv.setLayoutParams(params);
		headerView.addView(tv);

		// The header is added before setAdapter, an order that older ListView versions require and
		// that otherwise throws.
		listView.addHeaderView(headerView);

		adapter = new KeyAdapter();
		listView.setAdapter(adapter);

		// The loading overlay is attached to this view, and its retry action simply re-runs
		// loadData().
		loadingUI = LoadingUI.setup(act, this, uiScale, new LoadingUI.Callback() {

			@Override
			public void reload() {
				loadData();
			}
		});
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// Once keywords are held, later show() calls reuse them instead of hitting the network
		// again.
		if (!adapter.hasData()) {
			loadData();
		}
	}

	private void loadData() {
		// The start message is queued before the background task is submitted, so the loading
		// state is always handled ahead of any result.
		uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				ResponseMessage rm = ParkService.getInstance().listHotKeys();

				// Network error is the default, so any analysis code not matched below is reported
				// as a connection failure.
				int what = UIHandler.WHAT_LOAD_NETERROR;
				// Map the analysis result codes of HttpClient to handler messages
				switch (HttpClient.analyzeResponseResult(rm)) {
				case ResponseMessage.ANALYZE_RESULT_OK:
				case ResponseMessage.ANALYZE_RESULT_CACHE_OK:
					what = UIHandler.WHAT_LOAD_SUCCEED;
					break;
				case ResponseMessage.ANALYZE_RESULT_FAILED:
					what = UIHandler.WHAT_LOAD_FAILED;
					break;
				case ResponseMessage.ANALYZE_RESULT_ERROR:
					what = UIHandler.WHAT_LOAD_NETERROR;
					break;
				}

				// The raw response travels as msg.obj so the handler can read its payload or
				// message on the UI side.
				uiHandler.obtainMessage(what, rm).sendToTarget();
			}
		});
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * A static class holding only a weak reference, so queued messages do not keep the view alive;
	 * once the view is collected, incoming messages are ignored.
	 */
	private static class UIHandler extends Handler {
		protected static final int WHAT_LOAD_START = 1;
		protected static final int WHAT_LOAD_SUCCEED = 2;
		protected static final int WHAT_LOAD_FAILED = 3;
		protected static final int WHAT_LOAD_NETERROR = 4;

		private final WeakReference<SearchHotKeyUI> ref;

		public UIHandler(SearchHotKeyUI act) {
			ref = new WeakReference<SearchHotKeyUI>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			SearchHotKeyUI ui = ref.get();
			if (ui == null) {
				super.handleMessage(msg);
				return;
			}

			String strInfo = null;

			switch (msg.what) {
			case WHAT_LOAD_START:
				ui.loadingUI.startLoading(null);
				break;
			case WHAT_LOAD_SUCCEED:
				ResponseMessage rm = (ResponseMessage) msg.obj;
				// Success is only honored when the payload is a String; any other payload shows
				// the retry prompt instead of the list.
				if (rm == null || rm.getObj() == null
						|| !(rm.getObj() instanceof String)) {
					strInfo = "加载失败，轻触屏幕重试！";
					ui.loadingUI.failedLoading(strInfo);
				} else {
					ui.loadingUI.succeedLoading();
					// The payload is a comma-separated keyword list: "a,b,c" becomes three
					// keywords, shown as two rows.
					String[] strArray = ((String) rm.getObj()).split(",");
					ui.adapter.setData(Arrays.asList(strArray));
				}
				break;
			case WHAT_LOAD_FAILED:
				rm = (ResponseMessage) msg.obj;
				// The server's message is included in the failure text when the response carries
				// one.
				if (rm == null || rm.getMessage() == null) {
					strInfo = "加载错误，轻触屏幕重试！";
				} else {
					strInfo = "加载错误:" + rm.getMessage() + "，轻触屏幕重试！";
				}
				ui.loadingUI.failedLoading(strInfo);
				break;
			case WHAT_LOAD_NETERROR:
				strInfo = "网络连接失败，请检查网络后重试！";
				ui.loadingUI.failedLoading(strInfo);
				break;
			}

			super.handleMessage(msg);
		}
	}

	public static interface Callback {
		public void doSearch(String key);
	}

	/**
	 * Keeps keywords as one flat list but presents them as rows of two. It also serves as the
	 * click listener for every keyword cell.
	 */
	private class KeyAdapter extends BaseAdapter implements OnClickListener {
		private final ArrayList<String> keys = new ArrayList<String>();
		private final float textsize = 35 * uiScale;
		/**
		 * One LayoutParams instance is shared by both cells of every row; width 0 with weight 1 in
		 * a weightSum of 2 gives each cell half the row.
		 */
		private final LinearLayout.LayoutParams params;

		public KeyAdapter() {
			params = new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT);
			params.weight = 1f;
		}

		@Override
		public int getCount() {
			// Rows are the keyword count divided by two, rounded up: 5 keywords give 3 rows and 0
			// give 0.
			return (keys.size() + 1) / 2;
		}

		@Override
		public Object getItem(int position) {
			// Builds the pair for a row from flat indices 2p and 2p+1, leaving slots past the end
			// null. With 5 keywords, row 2 yields [keys[4], null]; a position beyond the row count
			// yields null.
			String[] ss = null;
			if (position < getCount()) {
				ss = new String[2];
				if (position * 2 < keys.size()) {
					ss[0] = keys.get(position * 2);
				}
				if (position * 2 + 1 < keys.size()) {
					ss[1] = keys.get(position * 2 + 1);
				}
			}
			return ss;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String[] item = (String[]) getItem(position);
			if (item == null) {
				return null;
			}

			ViewHolder holder = null;
			// A recycled row is reused only when its tag is a ViewHolder; otherwise a fresh row
			// and holder are built.
			if (convertView == null || convertView.getTag() == null
					|| !(convertView.getTag() instanceof ViewHolder)) {
				LinearLayout layout = new LinearLayout(context);
				layout.setPadding((int) (50 * uiScale), (int) (15 * uiScale),
						(int) (50 * uiScale), (int) (15 * uiScale));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setWeightSum(2f);
				layout.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, (int) (108 * uiScale)));

				holder = new ViewHolder();

				holder.keyView1 = new TextView(context);
				holder.keyView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
				holder.keyView1.setTextColor(0xFF000000);
				holder.keyView1.setLayoutParams(params);
				holder.keyView1.setOnClickListener(this);
				layout.addView(holder.keyView1);

				holder.keyView2 = new TextView(context);
				holder.keyView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
				holder.keyView2.setTextColor(0xFF000000);
				holder.keyView2.setLayoutParams(params);
				holder.keyView2.setOnClickListener(this);
				layout.addView(holder.keyView2);

				layout.setTag(holder);
				convertView = layout;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Ranks are 1-based across the flat list, so row 2 shows ranks 5 and 6. The cell's tag
			// stores the bare keyword that onClick hands to the callback.
			if (item[0] != null) {
				holder.keyView1.setText(getResources().getString(
						R.string.file_name_dot_suffix, position * 2 + 1,
						item[0]));
				holder.keyView1.setTag(item[0]);
				holder.keyView1.setVisibility(View.VISIBLE);
			} else {
				// A missing right cell is hidden, and because the weightSum stays 2, the left cell
				// keeps half the width instead of stretching.
				holder.keyView1.setVisibility(View.GONE);
			}
			if (item[1] != null) {
				holder.keyView2.setText(getResources().getString(
						R.string.file_name_dot_suffix, position * 2 + 2,
						item[1]));
				holder.keyView2.setTag(item[1]);
				holder.keyView2.setVisibility(View.VISIBLE);
			} else {
				holder.keyView2.setVisibility(View.GONE);
			}

			return convertView;
		}

		public void setData(List<String> keys) {
			// Replaces the list outright; null or an empty list leaves it empty, and either way
			// the ListView is told to refresh.
			this.keys.clear();
			if (keys != null && keys.size() > 0) {
				this.keys.addAll(keys);
			}
			notifyDataSetChanged();
		}

		public boolean hasData() {
			return (keys.size() > 0);
		}

		@Override
		public void onClick(View v) {
			// Only cells whose tag getView set to a keyword trigger a search, and only when a
			// callback was supplied.
			if (v.getTag() != null && (v.getTag() instanceof String)
					&& callback != null) {
				callback.doSearch((String) v.getTag());
			}
		}

		private class ViewHolder {
			TextView keyView1;
			TextView keyView2;
		}
	}
}
