/*
 * Lists an array of BasePage entries as menu rows inflated from the caller's layout, each showing
 * the page name and a state image. The row at currentSelected shows its title in opaque yellow
 * (0xFFFFFF00) with the image visible; every other row uses opaque white with the image invisible.
 * setSelect only stores the index, so the highlight moves the next time the list redraws its rows.
 */
package com.qm.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tallenix.xbook.page.BasePage;

import com.fennovo.qmpark.R;

public class MusicBookMenuAdapter extends BaseAdapter {

    private final LayoutInflater factory;
    private final BasePage[] pages;
    private final int layoutId;
    /**
     * getView overwrites this with the holder of the row it is building or reusing.
     */
    private ViewHolder viewHolder;
    /**
     * Starts at 0, so the first row is highlighted until setSelect is called.
     */
    private int currentSelected=0;

    public MusicBookMenuAdapter(Context context, int layoutId, BasePage[] pages) {
        this.layoutId = layoutId;
        this.pages = pages;
        this.factory = LayoutInflater.from(context);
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
        // Row ids are page ids, not positions.
        return pages[position].getPageId();
    }

    class ViewHolder {
        ImageView imageView;
        TextView titleView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = factory.inflate(layoutId, null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.audio_item_tv_title);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.audio_item_img_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BasePage page = (BasePage) getItem(position);
        viewHolder.titleView.setText(page.getName());
        if(position==currentSelected){
            viewHolder.titleView.setTextColor(0xFFFFFF00);
            viewHolder.imageView.setVisibility(View.VISIBLE);

        } else {
            viewHolder.titleView.setTextColor(0xFFFFFFFF);
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setSelect(int index) {
        currentSelected=index;
    }


}
