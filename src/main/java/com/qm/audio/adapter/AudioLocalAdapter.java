/*
 * Adapter for locally stored audio that adds an edit mode with multi-selection and deletion to the
 * ranking-adapter base. onDataChange counts the selectable resources and builds an AudioAlbum from
 * the AudioBean rows; getView renders blocks, single resources and a trailing load-more row.
 * Selection is kept as a list of orids plus two summary flags, isAllSelected and hasSelected, and
 * flag changes are pushed to the Callback's refreshEditUI. deleteSelected removes the chosen
 * albums or audios from the database and asks the Callback to reload.
 */
package com.qm.audio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.audio.ui.BlockAudioItemUI_Donghua;
import com.qm.audio.ui.BlockAudioItemUI_Normal;
import com.qm.audio.ui.BlockAudioItemUI_Series;
import com.qm.bean.XbResource;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.adapter.BasePHAdapter;
import com.qm.park.bean.XbResourceBlock;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.park.common.ui.XbResBlockSingleLineUI;
import com.qm.park.ui.ISelectInterface;
import com.qm.service.download.ViewDownloadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AudioLocalAdapter extends BasePHAdapter implements ISelectInterface {
	
	private boolean isAllSelected = false;
	private boolean hasSelected = false;
	private boolean isSelectMode = false;
	/**
	 * Orids of the selected resources; their count is compared with dataXbResSize to decide when
	 * everything is selected.
	 */
	private final ArrayList<String> selectIds;
	private final Callback callback;
	private final BlockAudioItemUI_Normal.Callback audioItem_NormalCallback;
	/**
	 * Number of selectable resources: each XbResource counts as one and each block adds the size
	 * of its contents.
	 */
	private int dataXbResSize = 0;

	public AudioLocalAdapter(Activity act, LoadingMoreUI.Callback loadingMoreCall, BlockAudioItemUI_Normal.Callback audioItem_NormalCallback, Callback callback) {
		super(act, loadingMoreCall);
		this.audioItem_NormalCallback = audioItem_NormalCallback;
		this.callback = callback;
		selectIds = new ArrayList<String>();
	}

	@Override
	public void onDataChange() {
		dataXbResSize = 0;
		ArrayList<Object> datas = getData();
		// For example, one plain resource plus a block of three gives 4.
		for (Object data : datas) {
			if (data instanceof XbResource) {
				dataXbResSize++;
			} else if (data instanceof XbResourceBlock) {
				dataXbResSize += ((XbResourceBlock) data).getContents().size();
			}
		}
		
		album = null;
		int type = getBlockType();
		if (type == XbResourceType.XBRESTYPE_ERGE
				|| type == XbResourceType.XBRESTYPE_ERGE_NORMAL
				|| type == XbResourceType.XBRESTYPE_TINGTING) {
			album = new AudioAlbum(XbResourceType.getSeriesType(getBlockType()));
			album.setName(getBlockName());
			// Local albums take their id from getLCAlbumId, not from the ranking id.
			album.setOrid(AudioAlbum.getLCAlbumId(getCurDataTag(),
					album.getResType()));

			if (datas != null && datas.size() > 0) {
				for (Object obj : datas) {
					if (obj instanceof AudioBean) {
						album.addItem(obj);
					}
				}
			}
		}
	}

	private AudioAlbum album;

	public AudioAlbum getAlbum() {
		return album;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = getItem(position);
		View v = null;
		// The last position is always the load-more row, whatever item sits there.
		if (position == getCount() - 1) {
			v = moreUI;
		} else if (obj != null && obj instanceof XbResourceBlock) {
			XbResourceBlock block = (XbResourceBlock) obj;
			// A recycled single-line view is refilled in place; position == 0 tells the view it is
			// the first row.
			if (convertView != null
					&& convertView instanceof XbResBlockSingleLineUI) {
				((XbResBlockSingleLineUI) convertView).setData(block,
						position == 0);
				v = convertView;
			} else {
				XbResBlockSingleLineUI ui = new XbResBlockSingleLineUI(act,
						uiScale, lineUICallback);
				ui.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				ui.setData(block, position == 0);
				v = ui;
			}

		} else if (obj != null && obj instanceof XbResource) {
			XbResource xbRes = (XbResource) obj;
			// A recycled view is reused only if it shows the same resource type; Normal rows take
			// the longer setData form.
			if (convertView != null && convertView instanceof IXbResUI
					&& ((IXbResUI) convertView).getResType() == xbRes
							.getResType()) {
				if (convertView instanceof BlockAudioItemUI_Normal) {
					((BlockAudioItemUI_Normal) convertView).setData(xbRes,
							false, xbRes.getResType(), position == 0);
				} else {
					((IXbResUI) convertView).setData(xbRes,
							xbRes.getResType(), position == 0);
				}

				v = convertView;
			} else {
				// New rows get list layout params; if no view fits the type, convertView is
				// returned unchanged.
				IXbResUI ui = getXbResUI(xbRes.getResType(), true);
				if (ui != null) {
					AbsListView.LayoutParams param = new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					((View)ui).setLayoutParams(param);
					if(ui instanceof BlockAudioItemUI_Normal){
						((BlockAudioItemUI_Normal) ui).setData(xbRes,
								false, xbRes.getResType(), position == 0);
					}else{
						ui.setData(xbRes, xbRes.getResType(),
								position == 0);
					}

					v = (View) ui;
				} else {
					v = convertView;
				}
			}
		}
		return v;
	}

	/**
	 * Supplied by the host: reloadData runs after a successful delete, and refreshEditUI runs when
	 * the selection flags change.
	 */
	public interface Callback {
		public void reloadData();

		public void refreshEditUI();
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean isAllBlock) {
		IXbResUI ui = null;
		int baseType = XbResourceType.getBaseType(resType);
		boolean isSeries = XbResourceType.isSeriesType(resType);
		if (baseType == XbResourceType.XBRESTYPE_TINGTING) {
			if (isSeries) {
				// Unlike the online adapters, Series and Normal rows receive this adapter, the
				// ISelectInterface that holds the selection.
				ui = new BlockAudioItemUI_Series(act, uiScale, isAllBlock, this);
			} else {
				ui = new BlockAudioItemUI_Normal(act, uiScale, audioItem_NormalCallback, this, false);
			}
		} else if (baseType == XbResourceType.XBRESTYPE_ERGE) {
			if (isSeries) {
				ui = new BlockAudioItemUI_Series(act, uiScale, isAllBlock, this);
			} else if (resType == XbResourceType.XBRESTYPE_ERGE_DONGHUA) {
				ui = new BlockAudioItemUI_Donghua(act, uiScale);
			} else {
				ui = new BlockAudioItemUI_Normal(act, uiScale, audioItem_NormalCallback, this, false);
			}
		}
		if (ui != null && ui instanceof ViewDownloadListener) {
			downViewRefs.add(new WeakReference<ViewDownloadListener>(
					(ViewDownloadListener) ui));
		}
		return ui;
	}

	@Override
	public void notifyDataSetChanged() {
		// The edit controls are refreshed before the list redraws.
		callback.refreshEditUI();
		super.notifyDataSetChanged();
	}

	@Override
	public synchronized boolean clearSelected() {
		selectIds.clear();
		isAllSelected = false;
		hasSelected = false;
		notifyDataSetChanged();
		return true;
	}

	@Override
	public synchronized boolean changeSelected(String id) {
		boolean isSel = false;
		boolean needRefush = false;
		// refreshEditUI fires only when a summary flag flips. With dataXbResSize 3: selecting a
		// sets hasSelected, selecting b changes no flag, selecting c sets isAllSelected,
		// deselecting b clears it, and removing the last remaining id clears hasSelected.
		if(selectIds.contains(id)){
			selectIds.remove(id);
			if(isAllSelected){
				isAllSelected = false;
				needRefush = true;
			}
			if(selectIds.size() == 0){
				hasSelected = false;
				needRefush = true;
			}
			if(needRefush){
				callback.refreshEditUI();
			}
		}else{
			isSel = true;
			selectIds.add(id);
			if(selectIds.size() == dataXbResSize){
				isAllSelected = true;
				needRefush = true;
			}
			if(hasSelected == false){
				hasSelected = true;
				needRefush = true;
			}
			if(needRefush){
				callback.refreshEditUI();
			}
		}
		
		return isSel;
	}

	@Override
	public synchronized boolean isAllSelected() {
		return isAllSelected;
	}
	
	@Override
	public synchronized boolean selectAll() {
		// Collects the orids of every plain resource and of every block's contents; with no data
		// the selection is left as it was.
		ArrayList<Object> obj = getData();
		if(obj.size() > 0){
			selectIds.clear();
			for(Object o : obj){
				if(o instanceof XbResource){
					selectIds.add(((XbResource) o).getOrid());
				} else if(o instanceof XbResourceBlock){
					XbResourceBlock block = (XbResourceBlock) o;
					ArrayList<XbResource> res = block.getContents();
					for(XbResource r : res){
						selectIds.add(r.getOrid());
					}
				}
			}
			isAllSelected = true;
			hasSelected = true;
			notifyDataSetChanged();
		}
		return false;
	}

	@Override
	public synchronized boolean hasSeleted() {
		return hasSelected;
	}

	@Override
	public boolean hasData() {
		return super.hasData();
	}

	@Override
	public synchronized boolean isSelected(String orid) {
		return selectIds.contains(orid);
	}

	@Override
	public void setSelectMode(boolean isEdit) {
		isSelectMode = isEdit;
		// Leaving edit mode drops the selection; entering it keeps whatever is already selected.
		if(!isEdit){
			selectIds.clear();
			isAllSelected = false;
			hasSelected = false;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public boolean isSelectMode() {
		return isSelectMode;
	}

	@Override
	public boolean deleteSelected() {
		// An empty selection only resets the flags and redraws.
		if (selectIds.size() <= 0) {
			hasSelected = false;
			isAllSelected = false;
			notifyDataSetChanged();
		} else {
			// Series block types delete whole albums and other types delete single audios, both
			// keyed by the selected orids.
			if(XbResourceType.isSeriesType(getBlockType())){
				if (Manager.getInstance(act).getDatabaseHelper()
						.deleteAudioAlbum(selectIds)) {
					// The selection is cleared only after the database reports success; on failure
					// it is kept and only a toast is shown.
					selectIds.clear();
					hasSelected = false;
					isAllSelected = false;
					Toast.makeText(act, "删除成功！", Toast.LENGTH_LONG).show();
					callback.reloadData();
				} else {
					Toast.makeText(act, "删除失败！", Toast.LENGTH_LONG).show();
				}
			} else {
				if (Manager.getInstance(act).getDatabaseHelper()
						.deleteShelfAudios(selectIds)) {
					selectIds.clear();
					hasSelected = false;
					isAllSelected = false;
					Toast.makeText(act, "删除成功！", Toast.LENGTH_LONG).show();
					callback.reloadData();
				} else {
					Toast.makeText(act, "删除失败！", Toast.LENGTH_LONG).show();
				}				
			}
		}
		return false;
	}
}
