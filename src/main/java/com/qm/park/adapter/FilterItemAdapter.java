/*
 * Shows the items of one FilterBean, one FilterItemUI row per item, and sends selection changes
 * back to it. Each row reports picks to this adapter, which passes them to
 * FilterBean.onSelectedChange and redraws only when that call returns true.
 */
package com.qm.park.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.qm.common.Manager;
import com.qm.park.bean.FilterBean;
import com.qm.park.bean.FilterItemBean;
import com.qm.park.common.ui.FilterItemUI;

public class FilterItemAdapter extends BaseAdapter implements FilterItemUI.Callback {

    private FilterBean filter;
    private final Activity act;
    private final float uiScale;

    public FilterItemAdapter(Activity act) {
        this.act = act;
        uiScale = Manager.getUiScaleX(act);
    }

    @Override
    public int getCount() {
        // There are zero rows until setData supplies a filter.
        return filter != null? filter.getFilterItems().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null, and a null item leaves the returned row view null.
        return position < getCount() ? filter.getFilterItems().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row has the same id.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Object item = getItem(position);
        View rowView = null;
        if (item != null && item instanceof FilterItemBean) {
            if (view != null && view instanceof FilterItemUI) {
                rowView = view;
                ((FilterItemUI) rowView).setData((FilterItemBean) item);
            } else {
                // The scale never goes below 1, so 0.8 becomes 1 and 1.5 stays 1.5; rows use the
                // application context and report back to this adapter.
                rowView = new FilterItemUI(act.getApplicationContext(), !(uiScale < 1)? uiScale : 1, this);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                rowView.setLayoutParams(lp);
                ((FilterItemUI) rowView).setData((FilterItemBean) item);
            }
        }
        return rowView;
    }

    /**
     * A null filter empties the list.
     */
    public void setData(FilterBean data) {
        this.filter = data;
        notifyDataSetChanged();
    }

	@Override
	public void onFilterItemSelectedChange(String paramsName, int selectedItemId) {
		// The list redraws only when the filter reports that its selection changed.
		if (filter != null && filter.onSelectedChange(paramsName, selectedItemId)) {
			notifyDataSetChanged();
        }
	}
}
