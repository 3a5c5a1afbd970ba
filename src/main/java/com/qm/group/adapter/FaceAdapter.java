/*
 * Shows emoji cells from a list of EmojiBean, sized by the scale from Manager.getUiScale. getView
 * inflates a cell once, scales its image and caches it in a ViewHolder, then draws the bean as the
 * delete icon, as an empty cell when it has no character, or as a face with a selector background.
 */
package com.qm.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qm.common.Manager;
import com.qm.group.bean.EmojiBean;
import com.fennovo.qmpark.R;

import java.util.List;

/**
 * 
 * 话题表情适配器
 * 
 */
public class FaceAdapter extends BaseAdapter {

	private static final int BASE_FACE_SIZE = 60;
	private static final int BASE_PADDING = 15;

	private final List<EmojiBean> data;
	/**
	 * Captured once in the constructor, so items added to or removed from the list later are not
	 * reported by getCount.
	 */
	private int size = 0;
	private final LayoutInflater inflater;
	private final int face_size;
	private final int padding;

	public FaceAdapter(Context context, List<EmojiBean> data) {
		this.inflater = LayoutInflater.from(context.getApplicationContext());
		this.data = data;
		this.size = data.size();

		// A context that is not an Activity passes null to getUiScale; at a ratio of 1.5,
		// face_size is 90 and padding is 22, since 22.5 is truncated.
		float ratio = Manager.getUiScale(context instanceof Activity ? (Activity) context : null);
		this.face_size = (int) (BASE_FACE_SIZE * ratio);
		this.padding = (int) (BASE_PADDING * ratio);
	}

	@Override
	public int getCount() {
		return this.size;
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiBean bean = this.data.get(position);
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.group_item_topic_face, new RelativeLayout(parent.getContext()), false);
			holder.iv_face = (ImageView) convertView.findViewById(R.id.item_iv_face);
			holder.iv_face.setPadding(this.padding, this.padding, this.padding, this.padding);
			// Padding sits inside the view, so each side grows by twice the padding to keep the
			// face at face_size; at ratio 1.5 the side is 90 + 44 = 134.
			holder.iv_face.getLayoutParams().width = this.face_size + this.padding * 2;
			holder.iv_face.getLayoutParams().height = this.face_size + this.padding * 2;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The delete entry is found by its drawable id and gets no selector background and no bean
		// tag.
		if(bean.id == R.drawable.group_topic_face_del) {
			convertView.setBackgroundDrawable(null);
			holder.iv_face.setImageResource(bean.id);
		} else if(TextUtils.isEmpty(bean.character)) {
			convertView.setBackgroundDrawable(null);
			holder.iv_face.setImageDrawable(null);
		} else {
			convertView.setBackgroundResource(R.drawable.group_topic_facebg_selector);
			// Stores the bean on the image view, so code that handles the click can read which
			// emoji was chosen.
			holder.iv_face.setTag(bean);
			holder.iv_face.setImageResource(bean.id);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_face;
	}
}
