/*
 * Feeds a grid or list of GameListBean entries from one list. setData replaces that list and
 * addData extends it, and each change runs the onDataChange hook and then notifies attached views.
 * getView fills one game_gridview_unit cell per position with image, title and detail, and reuses
 * a recycled cell when one is given.
 */
package com.qm.game.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.game.bean.GameListBean;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

/**
 * 游戏主页 适配器
 */
public class GameMainAdapter extends BaseAdapter {

    /**
     * Holds the items in display order; the type is Object, but getView casts every entry to
     * GameListBean, so only those may be added.
     */
    protected final ArrayList<Object> data;
    protected final Activity act;
    protected final float uiScale;



    public GameMainAdapter(Activity act) {
        super();
        this.act = act;
        this.uiScale = Manager.getUiScaleX(act);
        data = new ArrayList<Object>();
    }


    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Positions outside 0..size-1 give null instead of throwing; with 3 items, position 3 or
        // -1 returns null.
        return position < data.size() && position >= 0 ? data.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View v, final ViewGroup parent) {

        final GameListBean item = (GameListBean) getItem(position);

        if (item != null) {
            RelativeLayout ui = null;

            // A recycled cell is reused as is and all three fields are overwritten below, so
            // nothing from its previous item stays visible.
            if (v != null) {
                ui = (RelativeLayout) v;
            } else {
                ui = (RelativeLayout) RelativeLayout.inflate(act, R.layout.game_gridview_unit, null);
                v = ui;
            }

            ImageView game_unit_img = (ImageView) ui.findViewById(R.id.game_unit_img);
            ImageHelper.setImageWithCache(item.getImgUrl(), game_unit_img, -1, true, false, 0);

            TextView game_unit_title_tv = (TextView) ui.findViewById(R.id.game_unit_title_tv);
            game_unit_title_tv.setText(item.getTitle());

            TextView game_unit_detail_tv = (TextView) ui.findViewById(R.id.game_unit_detail_tv);
            game_unit_detail_tv.setText(item.getDetail());




        } else {
            Log.w("11" , "item是空的");
            v = null;
        }
        return v;
    }


    public boolean hasData() {
        return data.size() > 0;
    }


    public void setData(ArrayList<Object> data) {
        // Clears first and then copies the elements into the adapter's own list; a null argument
        // leaves it empty.
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        onDataChange();
        notifyDataSetChanged();
    }

    /**
     * Empty hook for subclasses; it runs after the list has changed and before views are notified.
     */
    public void onDataChange() {
    }




    public void addData(ArrayList<Object> data) {
        // Expects a non-null list, since this path has no null check.
        this.data.addAll(data);
        onDataChange();
        notifyDataSetChanged();
    }
}
