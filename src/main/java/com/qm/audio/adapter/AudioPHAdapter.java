/*
 * Builds the list item views for audio blocks and, for XBRESTYPE_ERGE, XBRESTYPE_ERGE_NORMAL and
 * XBRESTYPE_TINGTING blocks, copies the block's data into a virtual album. onDataChange rebuilds
 * that album from the current block type, name, tag and data, and getAlbum returns it until the
 * next change. getXbResUI picks an item view from the resource type's base type and series flag.
 * Each view that is a ViewDownloadListener is registered in the inherited downViewRefs list.
 */
package com.qm.audio.adapter;

import android.app.Activity;

import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.audio.ui.BlockAudioItemUI_Donghua;
import com.qm.audio.ui.BlockAudioItemUI_Normal;
import com.qm.audio.ui.BlockAudioItemUI_Series;
import com.qm.common.XbResourceType;
import com.qm.park.adapter.BasePHAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.service.download.ViewDownloadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AudioPHAdapter extends BasePHAdapter {
    /**
     * Passed to every single-item view that getXbResUI builds; it is null if the caller passed
     * null.
     */
    private final BlockAudioItemUI_Normal.Callback audioItem_NormalCallback;

    @Override
    public void onDataChange() {
        // Cleared first so that, for any other block type, getAlbum returns null rather than the
        // album of an earlier block.
        mAlbum = null;
        switch (getBlockType()) {
            case XbResourceType.XBRESTYPE_ERGE:
            case XbResourceType.XBRESTYPE_ERGE_NORMAL:
            case XbResourceType.XBRESTYPE_TINGTING:
                mAlbum = new AudioAlbum(XbResourceType.getSeriesType(getBlockType()));
                mAlbum.setName(getBlockName());
                // The orid is set before any items are added, and a PH-prefixed orid makes the
                // album virtual. addItem therefore gives each matching AudioBean a play album ID
                // and leaves its own album ID and name alone.
                mAlbum.setOrid(AudioAlbum.getPHAlbumId(getCurDataTag(), mAlbum.getResType()));
                ArrayList<Object> datas = getData();
                if (datas != null && datas.size() > 0) {
                    for (Object o : datas) {
                        if (o instanceof AudioBean) {
                            mAlbum.addItem(o);
                        }
                    }
                }
                break;
        }
    }

    private AudioAlbum mAlbum;

    public AudioAlbum getAlbum() {
        return mAlbum;
    }

    public AudioPHAdapter(Activity act, BlockAudioItemUI_Normal.Callback audioItem_NormalCallback) {
        super(act);
        this.audioItem_NormalCallback = audioItem_NormalCallback;
    }

    @Override
    public IXbResUI getXbResUI(int resType, boolean needPaddingH) {
        // Base types other than XBRESTYPE_TINGTING and XBRESTYPE_ERGE fall through and return
        // null.
        IXbResUI resUi = null;
        int baseType = XbResourceType.getBaseType(resType);
        boolean isSeries = XbResourceType.isSeriesType(resType);
        if (baseType == XbResourceType.XBRESTYPE_TINGTING) {
            if (isSeries) {
                resUi = new BlockAudioItemUI_Series(act, uiScale, needPaddingH);
            } else {//一般单个听乐资源
                resUi = new BlockAudioItemUI_Normal(act, uiScale, audioItem_NormalCallback, null, true);
            }
        } else if (baseType == XbResourceType.XBRESTYPE_ERGE) {
            if (isSeries) {
                resUi = new BlockAudioItemUI_Series(act, uiScale, needPaddingH);
            } else if (resType == XbResourceType.XBRESTYPE_ERGE_DONGHUA) {
                resUi = new BlockAudioItemUI_Donghua(act, uiScale);
            } else {//一般单个听乐资源
                resUi = new BlockAudioItemUI_Normal(act, uiScale, audioItem_NormalCallback, null, true);
            }
        } 
        if (resUi != null && resUi instanceof ViewDownloadListener) {
            // Held weakly so the list does not keep discarded views reachable.
            downViewRefs.add(new WeakReference<>((ViewDownloadListener) resUi));
        }
        return resUi;
    }
}
