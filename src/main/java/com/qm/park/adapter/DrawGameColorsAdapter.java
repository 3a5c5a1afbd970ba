/*
 * Shows a grid of color swatches and marks one of them as chosen. Each cell paints its swatch in
 * its color, and the chosen cell's frame gets a yellow background. setCurrentChoose moves the mark
 * and redraws the grid.
 */
package com.qm.park.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennovo.qmpark.R;

public class DrawGameColorsAdapter extends BaseAdapter {
	
	final int[] colors;
	private final Context context;
	/**
	 * Index of the highlighted swatch; it starts at 0, so the first color is marked until
	 * setCurrentChoose is called.
	 */
	private int currentChoose;
	
	
	public DrawGameColorsAdapter(Context context, int[] colors) {
		super();
		this.context = context;
		this.colors = colors;
	}
	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the color int, boxed as an Integer.
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Any exception while binding is printed, and the view is returned as it stands.
		try{
			if(convertView == null){
				convertView = View.inflate(context, R.layout.drawgame_colors_grid_item, null);
				holder = new ViewHolder();
				holder.bookImg = (ImageView) convertView.findViewById(R.id.drawgame_grid_item_color);
				holder.parent = (LinearLayout) convertView.findViewById(R.id.drawgame_grid_item_ll);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bookImg.setBackgroundColor(colors[position]);
			if(position == currentChoose){
				holder.parent.setBackgroundColor(Color.YELLOW);
			}else{
				holder.parent.setBackgroundColor(Color.TRANSPARENT);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	public class ViewHolder{
		LinearLayout parent;
		ImageView bookImg;
	}
	
	/**
	 * An index outside the color range leaves no cell marked.
	 */
	public void setCurrentChoose(int currentChoose) {
		this.currentChoose = currentChoose;
		notifyDataSetChanged();
	}
	

}
