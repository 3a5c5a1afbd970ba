/*
 * Lists game pages by name and marks the ones flagged in a bookmark row. A flagged page's name is
 * shown in yellow with its mark image visible; any other page is shown in white with the image
 * hidden. setBookMark chooses which row of flags applies. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.qm.park.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tallenix.xbook.page.BasePage;

import com.qm.bean.GameBookMark;
import com.fennovo.qmpark.R;

public class GameListAdapter extends BaseAdapter {

	final LayoutInflater factory;
	private final BasePage[] pages;
	/**
	 * Per-position flags from the chosen bookmark row; they stay null until setBookMark is called,
	 * and until then every row is unmarked.
	 */
	private boolean[] bookMark;
	private final int layoutId;
	ViewHolder viewHolder;
	
	public GameListAdapter(Context context,int layoutId,BasePage[] pages) {
		this.layoutId=layoutId;
		this.pages = pages;
		factory= LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return pages.length;
	}

	@Override
	public Object getItem(int position) {
		return pages[position];
	}

	@Override
	public long getItemId(int position) {
		// The row id is the page's thumb index, not its position.
		return pages[position].getThumbIndex();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BasePage content = (BasePage) getItem(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = factory.inflate(layoutId, null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.game_tv_name);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.game_img_readed);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.titleView.setText(content.getName());
		// Null or empty flags show every row unmarked; otherwise the flag at this position
		// decides.
		if (bookMark!=null&&bookMark.length>0) {
			if(bookMark[position]){
				viewHolder.titleView.setTextColor(Color.YELLOW);
				viewHolder.imageView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.titleView.setTextColor(Color.WHITE);
				viewHolder.imageView.setVisibility(View.INVISIBLE);
			}
		}else{
			viewHolder.titleView.setTextColor(Color.WHITE);
			viewHolder.imageView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	class ViewHolder {
		TextView titleView;
		ImageView imageView;
		
	}

	/**
	 * index picks a row of the two-level mark table, so index 1 uses getMark()[1]; nothing is
	 * redrawn here, so the new flags appear on the next refresh.
	 */
	public void setBookMark(GameBookMark bookMarkObject,int index) {
		this.bookMark = bookMarkObject.getMark()[index];
	}
	/**
	 * Returns the array held by the adapter.
	 */
	public BasePage[] getPages() {
		return pages;
	}

}
