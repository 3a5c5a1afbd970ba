/*
 * Feeds a ViewPager with image pages built from resource items and keeps a banner's indicator dots
 * and title in step with the selected page. The constructor and setData copy the items and call
 * onDataChange, which rebuilds one dot per item and sets the visibility of the title and the
 * expand panel. getView binds recycled image views to the item at the mapped position.
 * onPageSelected moves the selected dot and the title text, but only if this adapter is registered
 * as the pager's page change listener. In infinite loop mode the count is Integer.MAX_VALUE and
 * every position is taken modulo the item count.
 */
package cn.trinea.android.view.autoscrolladapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.qm.bean.XBResourceInfo;
import com.qm.bean.XbResource;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.fennovo.qmpark.R;

import java.util.ArrayList;
import java.util.List;

public class AutoViewPagerAdapter extends RecyclingPagerAdapter implements ViewPager.OnPageChangeListener {
    private final List<XbResource> itemList;
    private final Context context;
    private final float scale;

    private final TextView titleView;
    private final LinearLayout pointLayout;
    private final RelativeLayout expandLayout;
    private boolean isInfiniteLoop;
    private int size;


    public AutoViewPagerAdapter(Activity act, List<XBResourceInfo> itemList, RelativeLayout expandLayout,
          LinearLayout pointLayout, TextView titleView) {
        // Only the application context is kept for building views; the activity is used just to
        // read the UI scale.
        this.context = act.getApplicationContext();
        this.scale = Manager.getUiScale(act);
        // The caller's list is copied, so later changes to it reach the pager only through
        // setData.
        this.itemList = new ArrayList<XbResource>();
        if(itemList != null) {
            this.itemList.addAll(itemList);
        }
        this.expandLayout = expandLayout;
        this.pointLayout = pointLayout;
        this.titleView = titleView;
        this.isInfiniteLoop = false;
        onDataChange();
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : itemList.size();
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // Maps a pager position to an item index: with 3 items, position 7 becomes 1. With no
        // items it gives 0, so no modulo by zero happens.
        return isInfiniteLoop ? size == 0 ? 0 : position % size : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        XbResource info = null;
        // An index past the list leaves info null, and the page then loads an empty image address.
        if(getPosition(position) < itemList.size()) {
            info = itemList.get(getPosition(position));
        }
        if(view == null) {
            holder = new ViewHolder();
            
            view = holder.imageView = new ImageView(context);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imageView.setBackgroundColor(Color.LTGRAY);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The listener reads the holder from the view's tag at click time. A recycled view
            // therefore opens the item it was last bound to, not the one it was built for.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if(tag instanceof ViewHolder) {
                        XbResource info = ((ViewHolder) tag).info;
                        if(info != null) {
                            XbResourceType.startResourceActivity(context, info);
                        }
                    }
                }
            });
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        holder.info = info;
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A null info fails instanceof and falls to the else branch, which passes an empty
        // address. XBResourceInfo items use their image address; all other items use their
        // thumbnail.
        if(info instanceof XBResourceInfo) {
            ImageHelper.setImageWithCache(info == null ? "" : ((XBResourceInfo) info).getImgUrl(false),
                holder.imageView, -1, true, false, 0);
        }
        else {
            ImageHelper.setImageWithCache(info == null ? "" : info.getThumbUrl(false),
                holder.imageView, -1, true, false, 0);
        }
        
        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
        XbResource info;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * set if need infinite loop
     */
    public AutoViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
    
    public void setData(ArrayList<XbResource> items) {
        itemList.clear();
        if(items != null) {
            itemList.addAll(items);
        }
        onDataChange();
        // onDataChange runs first so that size, which getPosition reads, is current when the pager
        // asks for views again.
        this.notifyDataSetChanged();
    }

    private void onDataChange() {
        size = itemList.size();
        if(pointLayout != null) {
            pointLayout.removeAllViews();
            if (size > 1) {
                pointLayout.setVisibility(View.VISIBLE);
                // Dot spacing scales with the UI: at scale 2.0, w is 30 and each dot gets a right
                // margin of 15 pixels.
                final int w = (int) (15 * scale);
                final int space = w / 2;
                LinearLayout.LayoutParams layoutParams;
                ImageView point;
                for (int i = 0; i < size; i++) {
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, space, 0);
                    point = new ImageView(context);
                    point.setBackgroundResource(R.drawable.ting_main_point_selector);
                    if(i == 0) {
                        point.setSelected(true);
                    }
                    else {
                        point.setSelected(false);
                    }
                    pointLayout.addView(point, layoutParams);
                }
            }
            else {
                // INVISIBLE rather than GONE keeps the row's space when there are zero or one
                // items.
                pointLayout.setVisibility(View.INVISIBLE);
            }
        }
        // titleView is used here without a null check, so a non-empty list needs a title view.
        // With no items, the title keeps its earlier visibility.
        if(size > 0) {
            if(itemList.get(0).getName() == null || "".equals(itemList.get(0).getName())) {
                titleView.setVisibility(View.INVISIBLE);
            }
            else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(itemList.get(0).getName());
            }
        } 
        if(expandLayout != null) {
            // This reads the visibilities set just above, so it has to stay after those steps.
            if((titleView != null && titleView.getVisibility() == View.VISIBLE) || 
                    (pointLayout != null && pointLayout.getVisibility() == View.VISIBLE)) {
                expandLayout.setVisibility(View.VISIBLE);
                if(titleView != null && titleView.getVisibility() == View.VISIBLE)
                    if(pointLayout != null && pointLayout.getVisibility() != View.VISIBLE) {
                }
            }
            else {
                expandLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        int position = index;
        if(itemList.size() > 0) {
            // Maps looping indexes back to items: with 5 items, index 12 selects dot 2.
            position = index % itemList.size();
        }
        // With one item no dots exist, so this check skips the dot update.
        if(pointLayout != null && pointLayout.getChildCount() > position) {
            for(int i=0; i<pointLayout.getChildCount(); i++) {
                if(i == position) {
                    pointLayout.getChildAt(i).setSelected(true);
                }
                else {
                    pointLayout.getChildAt(i).setSelected(false);
                }
            }
        }
        // The title changes only while it is visible, so if the first item had no name, the title
        // stays hidden on every page.
        if(titleView != null && titleView.getVisibility() == View.VISIBLE && position < itemList.size()) {
            titleView.setText(itemList.get(position).getName());
        }
    }
    
    /**
     * Uses the same more-than-one rule that decides whether dots are shown.
     */
    public boolean isMultiData() {
        return itemList.size() > 1;
    }

}
