/*
 * Grid adapter that shows one colour swatch per entry of the colors array and frames the entry at
 * currentChoose in yellow; position, item id and array index are the same number.
 */
package com.qm.paint;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennovo.qmpark.R;

public class PaintColorsAdapter extends BaseAdapter {
	private final Context context;
	final int[] colors;
	/**
	 * Defaults to 0, so the first colour is framed until setCurrentChoose is called.
	 */
	private int currentChoose;
	
	public PaintColorsAdapter(Context context, int[] colors) {
		this.context = context;
		this.colors = colors;
	}
	
	public int getCount() {
		return colors.length;
	}
	
	public Object getItem(int item) {
		return colors[item];
	}
	
	public long getItemId(int id) {
		return id;
	}
	
	public class ViewHolder {
		ImageView bookImg;
		LinearLayout parent;
	}
	
	/**
	 * Reuses the holder stored in the view's tag. Both backgrounds are set on every call, so a
	 * recycled view never keeps another position's highlight.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		try {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.paint_colors_grid_item, null);
				holder = new ViewHolder();
				holder.bookImg=(ImageView)convertView.findViewById(R.id.drawgame_grid_item_color);
				holder.parent = (LinearLayout)convertView.findViewById(R.id.drawgame_grid_item_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bookImg.setBackgroundColor(colors[position]);
			if(position == currentChoose){
				holder.parent.setBackgroundColor(0xffffff00);
			}else{
				holder.parent.setBackgroundColor(0x00000000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return convertView;
	}

	/**
	 * Only stores the index; views already on screen change when getView runs for them again.
	 */
	public void setCurrentChoose(int currentChoose) {
		this.currentChoose = currentChoose;
	}
}
