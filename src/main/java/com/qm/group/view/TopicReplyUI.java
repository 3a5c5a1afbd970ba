/*
 * Shows a reply preview on a C7 background: the constructor inflates ui_topic_reply into this
 * layout and caches its two text views, and setData fills them from a Post.
 */
package com.qm.group.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qm.group.bean.Post;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoLinearLayout;

public class TopicReplyUI extends AutoLinearLayout {

	private AutoLinearLayout mainLayout;

	private TextView tv_targetInfo, tv_peplyInfo;
	
	public interface Callback {
		public void ReplyTo(int pId);
	}

	private Callback callback;

	@SuppressLint("NewApi")
	public TopicReplyUI(Context context, Callback callback) {
		super(context);
		this.callback = callback;
		this.setBackgroundResource(R.color.C7);
		mainLayout = (AutoLinearLayout) View.inflate(context,
				R.layout.ui_topic_reply, null);
		addView(mainLayout);
		
		tv_targetInfo = (TextView) mainLayout.findViewById(R.id.ui_topic_reply_target_tv);
		tv_peplyInfo = (TextView) mainLayout.findViewById(R.id.ui_topic_reply_reply_tv);
	}

	/**
	 * Needs a non-null post with a non-null poster; shows the poster's name and the post's text.
	 */
	public void setData(Post post){
		tv_targetInfo.setText(post.poster.getuName());
		
		tv_peplyInfo.setText(post.getStringOnly());
	}
}
