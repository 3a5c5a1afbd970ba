/*
 * Lists a fixed array of Material entries, each shown as an icon and a name in the given row
 * layout. Icons are loaded as bitmaps through the shared Manager's reader from each material's
 * icon field. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.qm.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallenix.xbook.Material;

import com.qm.common.Manager;
import com.fennovo.qmpark.R;

public class FCControlLanAdapter extends BaseAdapter {

	private final LayoutInflater factory;
	private final Material[] materials;
	/**
	 * Holds the holder of the row bound most recently; getView replaces it on every call.
	 */
	private ViewHolder viewHolder=new ViewHolder();
	private final int layoutId;
	private final Manager manager;
	
	
	public FCControlLanAdapter(Context context,int layoutId,Material[] materials){
		this.layoutId=layoutId;
		this.materials=	materials;
		this.factory= LayoutInflater.from(context);
		// Shared Manager instance, used here only to reach the reader that decodes the icons.
		manager=Manager.getInstance(context);
		
	}
	@Override
	public int getCount() {
		return materials.length;
	}

	@Override
	public Object getItem(int position) {
		return materials[position];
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
			viewHolder.personImg= (ImageView) convertView.findViewById(R.id.itemImg);
			viewHolder.languageName= (TextView) convertView.findViewById(R.id.itemName);
			viewHolder.layout=(RelativeLayout) convertView.findViewById(R.id.fc_control_lv_item_layout);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Icon and name are set again on every call, since a recycled row still shows its previous
		// material.
		viewHolder.personImg.setImageBitmap(manager.getReader().getBitmapMedia(materials[position].getIcon()));
		viewHolder.languageName.setText(materials[position].getName());
		return convertView;
	}
	class ViewHolder{
		ImageView personImg,image_choose;
		TextView languageName;
		TextView personMode;
		RelativeLayout layout;
	}
	

}
