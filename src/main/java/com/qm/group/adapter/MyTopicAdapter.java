/*
 * Lists the user's topics with the same shared "load more" footer, scaled sizes and
 * setData/addData/startLoading/endLoading flow as the post list. The adapter is its own click
 * listener for three kinds of view: the row body, the group-name label and the footer. Each bind
 * writes the topic's ids into the tags of the row body and the group label, and onClick reads
 * those tags back to tell the host which topic or group to open. The footer is recognised by
 * identity rather than by id.
 */
package com.qm.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.Manager;
import com.qm.group.bean.Topic;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

public class MyTopicAdapter extends BaseAdapter implements OnClickListener
{
	private final Context context;
	private final CallBack callBack;;
	private final int paddingH;
	private final int paddingV;
	private final int marginV;
	/**
	 * Gap between each label and its leading icon; 14px at scale 2.
	 */
	private final int textDrawable_padding;
	private final float textsize_title;
	private final float textsize_other;
	
	private final Drawable drawable_group;
	private final Drawable drawable_scan;
	
	private ArrayList<Topic> topics;
	private final LinearLayout more;
	private final ProgressBar bar;
	private final TextView loading;
	
	public MyTopicAdapter(Activity act,CallBack callBack)
	{
		context=act.getApplicationContext();
		this.callBack=callBack;
		
		float uiScale=Manager.getUiScale(act);
		paddingH=(int)(13*uiScale);
		paddingV=(int)(22*uiScale);
		marginV=paddingH;
		textDrawable_padding=(int)(7*uiScale);
		textsize_title=34*uiScale;
		textsize_other=30*uiScale;
		
		Bitmap bitmap=Manager.decodeBitmap(context.getResources(),R.drawable.group_mytopic_leuan);
		drawable_group=new BitmapDrawable(context.getResources(), bitmap);
		drawable_group.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		bitmap=Manager.decodeBitmap(context.getResources(),R.drawable.group_scan_icon);
		drawable_scan=new BitmapDrawable(context.getResources(), bitmap);
		drawable_scan.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		more=new LinearLayout(context);
		more.setPadding(paddingH, paddingH, paddingH, paddingH);
		more.setGravity(Gravity.CENTER);
		more.setOrientation(LinearLayout.HORIZONTAL);
		more.setOnClickListener(this);
		AbsListView.LayoutParams more_params=new AbsListView.LayoutParams(-1, -2);
		more.setLayoutParams(more_params);
		
		bar=new ProgressBar(context);
		bar.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.myprogressbar));
		bar.setVisibility(View.INVISIBLE);
		// Unlike the post list, the spinner size comes from its own base of 45, so 45px at scale
		// 1.
		int loading_size=(int)(45*uiScale);
		LinearLayout.LayoutParams bar_parmas=new LinearLayout.LayoutParams(loading_size, loading_size);
		bar.setLayoutParams(bar_parmas);
		more.addView(bar);
		
		loading=new TextView(context);
		loading.setTextColor(0xffaaaaaa);
		loading.setTextSize(TypedValue.COMPLEX_UNIT_PX,30*uiScale);
		loading.setText("加载更多");
		more.addView(loading);
	}
	@Override
	public int getCount() 
	{
		return topics==null?1:topics.size()+1;
	}

	@Override
	public Object getItem(int position) 
	{
		return topics!=null&&position<topics.size()?topics.get(position):null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view;
		if(position==getCount()-1)
		{
			view=more;
		}
		else
		{
			ViewHolder holder;
			// Reuses only views tagged with a ViewHolder. The footer has no tag, and instanceof on
			// null is false, so a recycled footer falls through to inflation.
			if(convertView!=null&&convertView.getTag()instanceof ViewHolder)
			{
				view=convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			else
			{
				view= View.inflate(context, R.layout.group_item_mytopic, null);
				holder = new ViewHolder();
				
				View topline=view.findViewById(R.id.group_item_mytopic_topline);
				((LinearLayout.LayoutParams)topline.getLayoutParams()).setMargins(0, marginV, 0, 0);
				topline.setBackgroundColor(0xffcccccc);
				
				holder.view=view.findViewById(R.id.group_item_mytopic_layout);
				// Row body and group label share this adapter as listener, and onClick tells them
				// apart by view id.
				holder.view.setOnClickListener(this);
				
				holder.name=(TextView) view.findViewById(R.id.group_item_mytopic_name);
				holder.name.setPadding(paddingH,paddingV, paddingH, 0);
				holder.name.setTextColor(0xff666666);
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize_title);
				
				View rl=view.findViewById(R.id.group_item_mytopic_other);
				rl.setPadding(paddingH, paddingV, paddingH, paddingV);
				
				holder.groupName=(TextView) view.findViewById(R.id.group_item_mytopic_groupname);
				holder.groupName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
				holder.groupName.setOnClickListener(this);
				holder.groupName.setCompoundDrawablePadding(textDrawable_padding);
				holder.groupName.setCompoundDrawables(drawable_group, null, null, null);
				holder.groupName.setTextColor(0xff999999);
				
				holder.viewNum=(TextView) view.findViewById(R.id.group_item_mytopic_viewnum);
				holder.viewNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
				holder.viewNum.setCompoundDrawablePadding(textDrawable_padding);
				holder.viewNum.setCompoundDrawables(drawable_scan, null, null, null);
				holder.viewNum.setTextColor(0xff999999);
				
				holder.time=(TextView) view.findViewById(R.id.group_item_mytopic_time);
				holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
				holder.time.setPadding(0, 0, paddingH, 0);
				holder.time.setTextColor(0xff999999);
				
				// The holder is stored in the tag of the inflated root, while the topic ids go in
				// the tags of child views, so the two never overwrite each other.
				view.setTag(holder);
			}
			
			Topic topic=topics.get(position);
			holder.name.setText(topic.getName());
			holder.groupName.setText(topic.groupName);
			// The tags are rewritten on every bind, so a recycled row reports the ids of the topic
			// it now shows; onClick casts them to String.
			holder.view.setTag(topic.getOrid());
			holder.groupName.setTag(topic.groupId);
			holder.viewNum.setText(topic.getViewNumString());
			holder.time.setText(StringUtil.getTopicTime(topic.ctime));
		}
		
		return view;
	}
	
	public void startLoading()
	{
		bar.setVisibility(View.VISIBLE);
		loading.setText("加载中···");
	}
	
	public void endLoading(boolean hasData,String msg)
	{
		bar.setVisibility(View.INVISIBLE);
		if(hasData)
			loading.setText(msg==null?"加载更多":msg);
		else
			loading.setText(msg);
	}

	@Override
	public void onClick(View v) 
	{
		// Row body and group label are matched by their layout ids. The footer is built in code
		// without one of these ids, so it reaches the final identity check.
		if(v.getId()==R.id.group_item_mytopic_layout)
		{
			callBack.enterTopic((String)v.getTag());
		}
		else if(v.getId()==R.id.group_item_mytopic_groupname)
		{
			callBack.enterGroup((String)v.getTag());
		}
		else if(v.equals(more))
		{
			callBack.loadingMoreData();
		}
	}

	/**
	 * view holds the clickable row body whose tag carries the topic id.
	 */
	class ViewHolder
	{
		View view;
		public TextView name;
		public TextView groupName;
		public TextView time;
		public TextView viewNum;
	}
	
	@SuppressWarnings("unchecked")
	public void setData(ArrayList<Topic> topics)
	{
		// Shallow copy of the caller's list; a null argument throws NullPointerException.
		this.topics=(ArrayList<Topic>) topics.clone();
		notifyDataSetChanged();
	}
	
	public void addData(ArrayList<Topic> topics)
	{
		// Creates the list if addData comes first, then appends without removing duplicates.
		if(this.topics==null)
			this.topics=new ArrayList<>();
		this.topics.addAll(topics);
		notifyDataSetChanged();
	}
	
	/**
	 * Number of topics, excluding the footer row.
	 */
	public int getDataSize()
	{
		return topics==null?0:topics.size();
	}

	public interface CallBack
	{
		void enterTopic(String topicId);
		void enterGroup(String groupId);
		void loadingMoreData();
	}
}
