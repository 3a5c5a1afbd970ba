/*
 * Shows a vertical column of group catalogs as rows built in code, one of them highlighted. The
 * constructor derives row and text sizes from the UI scale, then fixes the ListView's width to the
 * row width and pads it. getView builds a RelativeLayout with a centred name and a right-aligned
 * icon, then colours the name and shows the icon only at currentIndex. setCurrentIndex moves the
 * highlight and redraws.
 */
package com.qm.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.Manager;
import com.qm.group.bean.GroupCatalog;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

/**
 * 小组首页分类适配器
 * 
 */
public class GroupCatalogAdapter extends BaseAdapter {

	private static final int BASE_ITEM_WIDTH = 200;
	private static final int BASE_ITEM_HEIGHT = 130;
	private static final int BASE_TEXTSIZE = 36;

	private final ArrayList<GroupCatalog> catalogs;
	private final Context context;

	private int item_width = 0;
	private int item_height = 0;
	private float text_size = 0;

	/**
	 * Decoded once and shared by the icon view of every row.
	 */
	private final Bitmap selectedIcon; 

	/**
	 * Position of the highlighted row; it starts at the first row.
	 */
	private int currentIndex = 0;

	public GroupCatalogAdapter(Activity act, ArrayList<GroupCatalog> catalogs, ListView lv) {
		this.context = act.getApplicationContext();
		this.catalogs = catalogs;

		float ratio = Manager.getUiScale(act);
		this.item_height = (int) (BASE_ITEM_HEIGHT * ratio);
		// Row width is the larger of the scaled base width and a quarter of the screen: at ratio 1
		// on a 1080-pixel screen, 200 loses to 270, so rows are 270 wide.
		int i = (int) (BASE_ITEM_WIDTH * ratio);
		int t = Manager.getScreenWidth(act) / 4;
		this.item_width = i > t ? i: t;
		this.text_size = BASE_TEXTSIZE * ratio;

		this.selectedIcon = Manager.decodeBitmap(context.getResources(), R.drawable.group_list_catalog_selectedicon);

		// Writes into the ListView's existing layout params, so they must already be set; the list
		// is padded top and bottom by a quarter row, 32 pixels at ratio 1.
		lv.getLayoutParams().width = this.item_width;
		lv.setPadding(0, this.item_height / 4, 0, this.item_height / 4);
	}

	@Override
	public int getCount() {
		return this.catalogs.size();
	}

	@Override
	public Object getItem(int position) {
		return this.catalogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder = null;
		if(convertView == null) {
			holder = new Viewholder();

			holder.view = new RelativeLayout(this.context);
			convertView = holder.view;

			AbsListView.LayoutParams view_params = new AbsListView.LayoutParams(this.item_width, this.item_height);
			holder.view.setLayoutParams(view_params);

			//名字
			holder.name = new TextView(this.context);
			// The size is given in pixels because text_size is already scaled.
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.text_size);
			holder.name.setSingleLine();
			holder.name.setEllipsize(TruncateAt.END);
			RelativeLayout.LayoutParams temp_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			temp_params.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.name.setLayoutParams(temp_params);
			holder.view.addView(holder.name);

			//选中图标
			holder.img = new ImageView(this.context);
			holder.img.setImageBitmap(selectedIcon);
			temp_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			temp_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			temp_params.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.img.setLayoutParams(temp_params);
			holder.view.addView(holder.img);

			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}

		GroupCatalog catalog = (GroupCatalog) getItem(position);
		holder.name.setText(catalog.name);
		// Both branches set the colour and the icon visibility, so a recycled row never keeps the
		// highlight of the position it showed before.
		if(currentIndex == position) {
			holder.name.setTextColor(0xfffecd06);
			holder.img.setVisibility(View.VISIBLE);
		} else {
			holder.name.setTextColor(0xff666666);
			holder.img.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Any value is accepted; one outside the list highlights no row.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		notifyDataSetChanged();
	}

	public class Viewholder {
		RelativeLayout view;
		TextView name;
		ImageView img;
	}
}
