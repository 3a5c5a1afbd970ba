/*
 * Feeds a list view with the signed-in user's own posts, followed by one fixed footer row that
 * asks the host to load more. The footer, a horizontal layout with a spinner and a label, is built
 * once in the constructor and returned for the last position every time. Every other position
 * inflates or reuses a row whose sizes come from a UI scale factor read once at construction.
 * setData replaces the list with a shallow copy and addData appends to it, and both refresh the
 * view. The host calls startLoading before fetching and endLoading afterwards, which toggle the
 * footer's spinner and label.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.group.bean.MyPost;
import com.qm.group.common.GroupUtils;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

public class MinePostAdapter extends BaseAdapter
{
	/**
	 * Base sizes are in unscaled pixels and are multiplied by the UI scale, so a scale of 1.5
	 * gives a 135px icon.
	 */
	private final static int BASE_ICON_SIZE=90;
	private final static int BASE_TEXTSIZE_TTITLE=34;
	protected final Context context;
	private final CallBack callBack;
	protected final int paddingH;
	protected final int paddingV;
	protected final int marginV;
	protected final int icon_size;
	private final float textsize_username;
	private final float textsize_time;
	private final float textsize_content;
	private final float textsize_ttitle;
	private final float textsize_other;
	
	private final Drawable drawable_post;
	
	private final LinearLayout more;
	private final ProgressBar bar;
	private final TextView loading;
	
	private ArrayList<MyPost> posts;
	
	public MinePostAdapter(Activity act,CallBack callBack)
	{
		// Every view this adapter creates uses the application context, not the activity.
		context=act.getApplicationContext();
		this.callBack=callBack;
		// Each size below is a base value times this factor; paddings are truncated to int, so a
		// scale of 2.0 gives paddingH 26, paddingV 44 and icon_size 180.
		float uiScale=Manager.getUiScale(act);
		
		paddingH=(int)(13*uiScale);
		paddingV=(int)(22*uiScale);
		marginV=paddingH;
		icon_size=(int)(BASE_ICON_SIZE*uiScale);
		textsize_username=35*uiScale;
		textsize_time=25*uiScale;
		textsize_content=35*uiScale;
		textsize_ttitle=BASE_TEXTSIZE_TTITLE*uiScale;
		textsize_other=28*uiScale;
		
		Bitmap bitmap=Manager.decodeBitmap(context.getResources(),R.drawable.group_post_icon_invalid);
		drawable_post=new BitmapDrawable(context.getResources(), bitmap);
		// setCompoundDrawables draws a drawable with its own bounds, so without this step the
		// post-count icon would have empty bounds and not appear.
		drawable_post.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		more=new LinearLayout(context);
		more.setPadding(paddingH, paddingH, paddingH, paddingH);
		more.setGravity(Gravity.CENTER);
		more.setOrientation(LinearLayout.HORIZONTAL);
		more.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if(v.equals(more))
					callBack.loadingMoreData();
			}
		});
		
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the footer needs AbsListView params because
		// it is returned straight to the list as a row.
		AbsListView.LayoutParams more_params=new AbsListView.LayoutParams(-1, -2);
		more.setLayoutParams(more_params);
		
		bar=new ProgressBar(context);
		bar.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.myprogressbar));
		bar.setVisibility(View.INVISIBLE);
		// The spinner is a square twice paddingH wide, so 26px at scale 1.
		LinearLayout.LayoutParams bar_parmas=new LinearLayout.LayoutParams(paddingH*2, paddingH*2);
		bar.setLayoutParams(bar_parmas);
		more.addView(bar);
		
		loading=new TextView(context);
		loading.setTextColor(0xffaaaaaa);
		loading.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
		loading.setText("加载更多");
		more.addView(loading);
	}
	
	@Override
	public int getCount() 
	{
		// One extra slot is the footer: 3 posts give 4 rows (positions 0 to 2 are posts, 3 is the
		// footer); with no data set the footer shows alone.
		return posts==null?1:posts.size()+1;
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns null for the footer position and when no data has been set.
		return posts!=null &&position<posts.size()? posts.get(position):null;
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
		// The last position always gets the shared footer instance, whatever convertView holds.
		if(position==getCount()-1)
		{
			view=more;
		}
		else
		{
			ViewHolder holder;
			// The footer carries no tag, so when the list hands it back as convertView it fails
			// this check and a fresh post row is inflated instead of reusing the footer.
			if(convertView==null||convertView.getTag()==null||!(convertView.getTag()instanceof ViewHolder))
			{
				holder = new ViewHolder();
				view= View.inflate(context, R.layout.group_item_minepost, null);
				
				((LinearLayout.LayoutParams)view.findViewById(R.id.group_item_minepost_topline).getLayoutParams()).setMargins(0, marginV, 0, 0);
				
				holder.usericon=(ImageView) view.findViewById(R.id.group_item_minepost_usericon);
				holder.usericon.setPadding(paddingH, paddingH, paddingH, paddingH);
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) holder.usericon.getLayoutParams();
				// The icon slot includes padding on both sides: 90 + 2*13 = 116px at scale 1.
				lp.width=icon_size+paddingH*2;
				lp.height=icon_size+paddingH*2;
				
				holder.uname=(TextView) view.findViewById(R.id.group_item_minepost_username);
				holder.uname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_username);
				holder.uname.setPadding(0, 0, 0, paddingH/2);
				holder.uname.setTextColor(0xffc89b7e);
				
				holder.time=(TextView) view.findViewById(R.id.group_item_minepost_time);
				holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_time);
				holder.time.setTextColor(0xff999999);
				
				
				holder.content=(TextView) view.findViewById(R.id.group_item_minepost_content);
				holder.content.setPadding(paddingH, paddingH, paddingH, paddingH);
				holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_content);
				holder.content.setTextColor(0xff333333);
				
				holder.ttitle=(TextView) view.findViewById(R.id.group_item_minepost_target);
				holder.ttitle.setPadding(paddingH, paddingV, paddingH, paddingV);
				holder.ttitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_ttitle);
				holder.ttitle.setTextColor(0xff333333);
				
				holder.groupname=(TextView) view.findViewById(R.id.group_item_minepost_leyuanname);
				holder.groupname.setPadding(paddingH, paddingH, paddingH, paddingH);
				holder.groupname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
				holder.groupname.setTextColor(0xff999999);
				
				holder.postNum=(TextView) view.findViewById(R.id.group_item_minepost_postnum);
				holder.postNum.setPadding(paddingH, paddingH, paddingH, paddingH);
				holder.postNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
				holder.postNum.setTextColor(0xff999999);
				holder.postNum.setCompoundDrawables(drawable_post, null, null, null);
				
				view.setTag(holder);
			}
			else
			{
				holder=(ViewHolder) convertView.getTag();
				view=convertView;
			}
			
			// posts is non-null here, because with no data getCount returns 1 and the only
			// position is the footer.
			MyPost post=posts.get(position);
			
			// Icon and name come from the signed-in account, not from the post, so every row shows
			// the same user. The icon is loaded only when an account exists, and the name falls
			// back to the default text.
			if(Manager.accountInfo!=null)
				ImageHelper.setRoundImageWithCache(GroupUtils.getUrl_UserIcon(Manager.accountInfo.userIcon_detail_parent),
						holder.usericon, R.drawable.default_group_user_icon,true,true,0,null,true);
			String name="未登录";
			if(Manager.accountInfo!=null)
				name=Manager.accountInfo.getUserName();
			holder.uname.setText(name);
			holder.time.setText(StringUtil.getTopicTime(post.ctime));
			holder.ttitle.setText(parent.getResources().getString(R.string.topicName_origin, post.topicTitle));
			holder.groupname.setText(post.groupName);
			holder.postNum.setText(parent.getResources().getString(R.string.space_postNum, post.postNum));
			holder.content.setText(post.getContentCharSequence());
		}
		return view;
	}
	
	/**
	 * Shows the spinner and switches the label to its in-progress text; meant to be called before
	 * more data is requested.
	 */
	public void startLoading()
	{
		bar.setVisibility(View.VISIBLE);
		loading.setText("加载中···");
	}
	
	/**
	 * Hides the spinner. When more data remains, a null msg restores the default label; when none
	 * remains, msg is shown exactly as given.
	 */
	public void endLoading(boolean hasData,String msg)
	{
		bar.setVisibility(View.INVISIBLE);
		if(hasData)
			loading.setText(msg==null?"加载更多":msg);
		else
			loading.setText(msg);
	}
	
	/**
	 * Counts real posts only, without the footer row.
	 */
	public int getDataSize()
	{
		return posts==null?0:posts.size();
	}

	@SuppressWarnings("unchecked")
	public void setData(ArrayList<MyPost> posts)
	{
		// Copies the caller's list so later changes to it do not alter the row count behind the
		// adapter's back. The copy is shallow, so the MyPost objects are shared, and a null
		// argument throws NullPointerException.
		this.posts=(ArrayList<MyPost>)posts.clone();
		notifyDataSetChanged();
	}
	
	public void addData(ArrayList<MyPost> posts)
	{
		// addData may come before any setData, so the list is created on first use; items are
		// appended with no duplicate check.
		if(this.posts==null)
			this.posts=new ArrayList<>();
		this.posts.addAll(posts);
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views so reused rows skip the findViewById lookups.
	 */
	class ViewHolder
	{
		ImageView usericon;
		TextView time;
		TextView uname;
		TextView content;
		TextView ttitle;
		TextView groupname;
		TextView postNum;
	}
	
	/**
	 * Implemented by the host; loadingMoreData runs when the footer is tapped.
	 */
	public interface CallBack
	{
		void loadingMoreData();
	}
}
