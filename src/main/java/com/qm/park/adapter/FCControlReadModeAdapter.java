/*
 * Lists reading modes, each shown as an icon and a text label in the given row layout. Labels and
 * drawable ids sit in two parallel arrays indexed by position. The first constructor builds them
 * from lists of resource ids, and the second takes ready arrays. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.qm.park.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovo.qmpark.R;

import java.util.ArrayList;

public class FCControlReadModeAdapter extends BaseAdapter {

	private final LayoutInflater factory;
	private ViewHolder viewHolder=new ViewHolder();
	private final int layoutId;
	private final Context context;
	private final int[] imgs;
	private final String[] texts;
	
	
	/**
	 * Each label is looked up from its string resource id once, here, so getView does no lookup;
	 * the size of game_imgs sets both array lengths, so game_names needs at least that many
	 * entries.
	 */
	public FCControlReadModeAdapter(Context context,int layoutId,ArrayList<Integer> game_imgs,ArrayList<Integer> game_names){
		this.context=context;
		this.layoutId=layoutId;
		this.factory= LayoutInflater.from(context);
		imgs=new int[game_imgs.size()];
		texts=new String[game_imgs.size()];
		for (int i = 0; i < imgs.length; i++) {
			imgs[i] = game_imgs.get(i);
			texts[i] = context.getResources().getString(game_names.get(i));
		}
		
	}
	/**
	 * The arrays are kept as given; imgs must be at least as long as texts, since texts sets the
	 * row count.
	 */
	public FCControlReadModeAdapter(Context context,int layoutId,int imgs[],String texts[]){
		this.context=context;
		this.layoutId=layoutId;
		this.factory= LayoutInflater.from(context);
		this.imgs = imgs;
		this.texts = texts;
		
	}
	@Override
	public int getCount() {
		// The row count comes from the labels.
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		// The label string is the item.
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=factory.inflate(layoutId, null);
			// each row keeps its own holder
			viewHolder=new ViewHolder();
			viewHolder.readMode_img= (ImageView) convertView.findViewById(R.id.itemImg);
			viewHolder.readMode_text= (TextView) convertView.findViewById(R.id.itemName);
			viewHolder.layout=(RelativeLayout) convertView.findViewById(R.id.fc_control_lv_item_layout);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// imgs holds drawable resource ids, and the drawable is loaded through ContextCompat on
		// each bind.
		viewHolder.readMode_img.setImageDrawable(ContextCompat.getDrawable(context, imgs[position]));
		viewHolder.readMode_text.setText(texts[position]);
		return convertView;
	}
	class ViewHolder{
		ImageView readMode_img,image_choose;
		TextView readMode_text;
		RelativeLayout layout;
	}
	

}
