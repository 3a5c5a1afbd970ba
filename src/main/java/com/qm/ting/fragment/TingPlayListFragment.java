/*
 * Shows the current album's audio list on the player screen and marks the item being played. A
 * tapped row position is sent to the music service as an ACTION_SELECTED intent. When
 * TingRetrieverReceiver reports a selection change, the adapter redraws so the highlight moves.
 * The receiver is active only between onResume and onPause, and the adapter is rebuilt on each
 * resume from the retriever's album.
 */
package com.qm.ting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.audio.bean.AudioBean;
import com.qm.ting.activity.TingPlayAct;
import com.qm.ting.play.TingRetriever;
import com.qm.ting.receiver.TingRetrieverReceiver;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.util.ArrayList;
import java.util.List;

public class TingPlayListFragment extends TingPlayFlipFragment implements
		AdapterView.OnItemClickListener {
	private ListView lv;
	private static final long serialVersionUID = 2817485526052195950L;
	/**
	 * Created with the fragment and reused; the callback dereferences lv, so it must be registered
	 * only after onCreateView has set the list view.
	 */
	private final TingRetrieverReceiver cdRetrieverReceiver = new TingRetrieverReceiver(
			new TingRetrieverReceiver.CallBack() {

				@Override
				public void onSelectedChange() {
					((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
				}
			});

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.ting_fragment_play_list,
				new RelativeLayout(getContext()), false);

		initView(view);

		return view;
	}

	@Override
	public void onResume() {
		
		// If the retriever has no album, the NullPointerException is caught and the title is left
		// unchanged.
		try{
			((TingPlayAct)getActivity()).setTitle(TingRetriever.getInstance(getActivity()).getAlbum().getName(),true,false);
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		cdRetrieverReceiver.register(getActivity());
		// A new adapter on each resume takes a snapshot of the album's items at that moment.
		lv.setAdapter(new PlayListAdapter(getActivity()));
		super.onResume();
		
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENT, null, getSimplePageName(), false);
	}

	@Override
	public void onPause() {
		cdRetrieverReceiver.unRegister(getActivity());
		super.onPause();
		
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENT, null, getSimplePageName(), true);
		
	}

	private void initView(View view) {
		lv = (ListView) view.findViewById(R.id.ting_fragment_play_list_lv_tings);
		lv.setOnItemClickListener(this);
	}

	/**
	 * Swiping left from the list leads back to the player; swiping right does nothing.
	 */
	@Override
	public int checkLeftFlip() {
		return CHECK_RESULT_PLAY;
	}

	@Override
	public int checkRightFlip() {
		return CHECK_RESULT_NOTHING;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent();
		mIntent.setAction("com.xingpark.ting.play.musicservice.action.ACTION_SELECTED");
		// The row position is used directly as the index into the retriever's list, so the
		// adapter's order must match it.
		mIntent.putExtra("index", position);
		mIntent.setPackage(getActivity().getPackageName());
		getActivity().startService(mIntent);
	}

	@Override
	public String getBasePageName() {
		final StringBuilder sb = new StringBuilder();
		sb.append("音频播放-列表");
		return sb.toString();
	}
	
	
	private class PlayListAdapter extends BaseAdapter {
		private List<AudioBean> items = null;
		private Context context = null;

		/**
		 * Copies the album items once. If the album is missing or an item is not an AudioBean,
		 * items becomes null and the list shows no rows.
		 */
		public PlayListAdapter(Context context) {
			this.context = context;

			try {
				if (this.items == null) {
					this.items = new ArrayList<AudioBean>();

					for (Object res : TingRetriever.getInstance(context).getAlbum().getItems()) {
						this.items.add((AudioBean) res);
					}
				}

			} catch (Exception e) {
				items = null;
			}

		}

		@Override
		public int getCount() {
			return this.items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return this.items == null ? null : items.get(arg0 % items.size());
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			final AudioBean res = (AudioBean) getItem(position);
			if (res != null) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = View.inflate(context,
							R.layout.ting_item_play_list, null);
					holder = new ViewHolder();
					holder.icon = convertView
							.findViewById(R.id.ting_item_play_list_img_playing);
					holder.name = (TextView) convertView
							.findViewById(R.id.ting_item_play_list_tv_name);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Only the row whose position equals the retriever's current index gets the
				// playing icon and a highlight background. Other rows are reset explicitly because
				// recycled views may still carry them.
				if (position == TingRetriever.getInstance(context)
						.getCurrentIndex()) {
					holder.icon.setVisibility(View.VISIBLE);
					convertView.setBackgroundColor(1435550593);
				} else {
					convertView.setBackgroundColor(Color.TRANSPARENT);
					holder.icon.setVisibility(View.INVISIBLE);
				}

				holder.name.setText(res.getName());
				view = convertView;
			}

			return view;
		}

		class ViewHolder {
			View icon;
			TextView name;
		}
	}

}
