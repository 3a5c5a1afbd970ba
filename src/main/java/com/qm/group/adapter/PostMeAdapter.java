/*
 * Shows posts by other users together with the content of each post's target, built on the post
 * list adapter. It keeps the parent's data list, count, footer, loading state and scaled padding
 * and icon sizes, and replaces only row building. The last position is passed to the parent, which
 * returns its shared footer. Other rows use their own layout and their own text sizes, which are
 * computed from the same UI scale.
 */
package com.qm.group.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.group.bean.MyPost;
import com.qm.group.common.GroupUtils;
import com.fennovo.qmpark.R;

public class PostMeAdapter extends MinePostAdapter
{
	/**
	 * Separate scaled text sizes, because the parent's text-size fields are private.
	 */
	private final float textsize_uname;
	private final float textsize_content;
	private final float textsize_group;
	private final float textsize_topic;
	private final float textsize_time;
	
	private final Drawable groupDrawable;
	
	public PostMeAdapter(Activity act,MinePostAdapter.CallBack callBack)
	{
		super(act,callBack);
		
		// Same factor the parent uses, so text sizes line up with the inherited paddings; 28 * 1.5
		// = 42px at scale 1.5.
		float scale=Manager.getUiScale(act);
		textsize_uname=35*scale;
		textsize_content=35*scale;
		textsize_group=28*scale;
		textsize_topic=35*scale;
		textsize_time=25*scale;
		
		Bitmap bitmap=Manager.decodeBitmap(context.getResources(), R.drawable.group_mytopic_leuan);
		groupDrawable=new BitmapDrawable(context.getResources(), bitmap);
		groupDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		if(position==getCount()-1)
		{
			// The parent returns its shared footer for this position.
			view=super.getView(position, convertView, parent);
		}
		else
		{
			ViewHolder holder;
			// ViewHolder here means this class's own holder, which hides the parent's, so
			// parent-style rows and the untagged footer are never reused as these rows.
			if(convertView ==null || convertView.getTag()==null|| !(convertView.getTag() instanceof ViewHolder))
			{
				holder=new ViewHolder();
				view=View.inflate(context, R.layout.group_item_postme, null);
				View topline=view.findViewById(R.id.group_item_postme_topline);
				((LinearLayout.LayoutParams)topline.getLayoutParams()).setMargins(0, marginV, 0, 0);
				
				holder.userIcon=(ImageView) view.findViewById(R.id.group_item_postme_usericon);
				holder.userIcon.setPadding(paddingH, paddingH, paddingH/2, paddingH);
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) holder.userIcon.getLayoutParams();
				// Padding is a full paddingH on the left and half on the right, so width is icon +
				// paddingH*3/2. At scale 1 that is 90 + 19 = 109 wide (integer division) and 90 +
				// 26 = 116 high.
				lp.width=icon_size+paddingH*3/2;
				lp.height=icon_size+paddingH*2;
				
				holder.userName=(TextView) view.findViewById(R.id.group_item_postme_uname);
				holder.userName.setPadding(0, paddingH, 0, 0);
				holder.userName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_uname);
				holder.userName.setTextColor(0xffc89b7e);
				
				holder.content=(TextView) view.findViewById(R.id.group_item_postme_content);
				holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_content);
				holder.content.setTextColor(0xff666666);
				holder.content.setPadding(0, paddingH, paddingH, 0);
				
				holder.mineContent=(TextView) view.findViewById(R.id.group_item_postme_minecontent);
				holder.mineContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_topic);
				holder.mineContent.setTextColor(0xff666666);
				holder.mineContent.setPadding(paddingH, paddingV, paddingH, paddingH);
				((LinearLayout.LayoutParams)holder.mineContent.getLayoutParams()).setMargins(0, 0, paddingH, 0);
				
				View rl=view.findViewById(R.id.leyuan_item_postme_rl_other);
				rl.setPadding(0,paddingH, 0, paddingH);
				
				holder.group=(TextView) view.findViewById(R.id.group_item_postme_leyuanname);
				holder.group.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_group);
				holder.group.setTextColor(0xff999999);
				holder.group.setCompoundDrawables(groupDrawable, null, null, null);
				holder.group.setCompoundDrawablePadding(paddingH);
				holder.group.setPadding(0, 0, paddingH, 0);
				
				holder.postTime=(TextView) view.findViewById(R.id.group_item_postme_posttime);
				holder.postTime.setTextColor(0xff999999);
				holder.postTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_time);
				holder.postTime.setPadding(0, 0, paddingH, 0);
				
				view.setTag(holder);
			}
			else
			{
				view=convertView;
				holder=(PostMeAdapter.ViewHolder) convertView.getTag();
			}
			
			// getItem returns null only for the footer or when there is no data, and neither case
			// reaches this branch.
			MyPost post=(MyPost) getItem(position);
			// Each post must carry a poster and a target, because both are dereferenced here
			// without checks.
			ImageHelper.setRoundImageWithCache(GroupUtils.getUrl_UserIcon(post.poster.iconDetail),
					holder.userIcon, R.drawable.default_group_user_icon,false,true,0,null,true);
			holder.userName.setText(post.poster.getuName());
			holder.group.setText(post.groupName);
			holder.postTime.setText(StringUtil.getTopicTime(post.ctime));
			holder.content.setText(post.getContentString());
			holder.mineContent.setText(post.target.getContentString());
			
		}
		return view;
	}
	
	/**
	 * Caches this layout's child views; distinct from the parent's holder of the same name.
	 */
	class ViewHolder
	{
		ImageView userIcon;
		TextView userName;
		TextView content;
		TextView mineContent;
		TextView group;
		TextView postTime;
	}
}
