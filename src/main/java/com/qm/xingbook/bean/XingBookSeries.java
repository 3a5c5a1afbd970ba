/*
 * Holds a series of xing-book resources whose series type is derived from XBRESTYPE_XINGBOOK.
 * checkTellStoryDownState refreshes each item's download state from the app database, looked up by
 * resource type and id through the Manager singleton. clearTellStorys empties the item list, and
 * the series itself offers no download request.
 */
package com.qm.xingbook.bean;

import com.qm.bean.XbResource;
import com.qm.bean.XbResourceSeries;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.activity.HomeActivity;
import com.qm.park.helper.DatabaseHelper;
import com.qm.service.download.DownloadResouceBean;

import java.util.ArrayList;

/**
 * 星博资源系列
 *
 */
public class XingBookSeries extends XbResourceSeries {
    private static final long serialVersionUID = -7119358382582789814L;

    public XingBookSeries() {
        super(XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_XINGBOOK));
    }

    public void clearTellStorys() {
        getItems().clear();
    }

    /**
     * 检查星博下载情况
     */
    public void checkTellStoryDownState() {
        ArrayList<Object> items = getItems();
        // Returning early on a null or empty list means the database helper is never fetched for
        // nothing.
        if (items == null || items.size() <= 0) return;

        DatabaseHelper dh = null;
        dh = Manager.getInstance(HomeActivity.getContext()).getDatabaseHelper();
        if (dh != null) {
            // Every item is cast to XbResource, so a non-XbResource item throws
            // ClassCastException; when the helper is null, all states stay as they were.
            for (Object xb : items) {
                ((XbResource) xb).setDownstate(XbResourceType.getDownstate(dh,
                        ((XbResource) xb).getResType(), ((XbResource) xb)
                                .getOrid()));
            }
        }
    }

    @Override
    public DownloadResouceBean getDownloadResouceBean() {
        return null;
    }

}
