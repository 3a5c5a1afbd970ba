/*
 * Feeds a list view of a topic's replies: row 0 is a header view supplied by the caller, the last
 * row is a "load more" footer built here with a spinner and a label, and every row in between
 * shows one Post from an internal list, offset by one. Post rows are inflated once and reused
 * through a ViewHolder, with paddings and text sizes scaled from the UI scale read in the
 * constructor. One click listener serves the footer and the reply, delete and hide buttons of
 * every row, and it forwards each click to the CallBack or PostOperateInterface given by the
 * caller. Every bound row is recorded, so dealHideViews can stop videos in rows outside a visible
 * range and empty their content, and setPosts does the same for all recorded rows before it swaps
 * the data.
 */
package com.qm.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.group.bean.Post;
import com.qm.group.common.GroupUtils;
import com.qm.ui.InsetVideoView;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

public class TopicPostAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * setPosts replaces this list with a shallow copy and addPosts appends to it; the item at list
	 * index i is shown at list position i + 1.
	 */
	private ArrayList<Post> posts;
	private final Context context;
	private final int paddingH, paddingV;
	private final Drawable drawable_ticon;
	private final Drawable drawable_post, drawable_del, drawable_hide;
	/**
	 * firstView is returned as-is for position 0 and more for the last position, so each is one
	 * shared instance that never goes through the ViewHolder path.
	 */
	private final View firstView, more;
	/**
	 * These extra rows are added to the post count, so 5 posts give getCount() == 7, with the
	 * posts at positions 1 to 5.
	 */
	public final int addition = 2;//1为主题，2listview底部的“加载更多”栏
	private final ProgressBar bar;
	private final TextView loading;
	/**
	 * Each bind appends the returned post row, so one recycled view can appear here several times;
	 * dealHideViews walks this list and setPosts clears it.
	 */
	private final ArrayList<View> convertViews;
	private static final int BASE_UICON_SIZE = 100;
	/**
	 * uicon_size is the square avatar edge in pixels; marginV is the same value as paddingH.
	 */
	private final int uicon_size, marginV;
	private final float textsize_time, textsize_content, textsize_uname, 
				textsize_post, textsize_role;
	private final CallBack callBack;
	private final PostOperateInterface postOperateClient;
	
	
	/**
	 * loadingMoreData runs when the footer is tapped; setTarget gets the id and poster name of the
	 * post whose reply button was tapped.
	 */
	public interface CallBack{
		public void loadingMoreData();
		public void setTarget(String id, String userName);
	}
	
	/**
	 * canDelPost and canHidePost are asked on every bind, with the poster's user id, to decide
	 * whether a button is shown; delPost and hidePost run on click.
	 */
	public interface PostOperateInterface{
		public void delPost(String postId);//删除评论和帖子
		public void hidePost(Post post);//屏蔽评论和帖子
		public boolean canDelPost(long posterUserId);
		public boolean canHidePost(long posterUserId);
	}
	
	public TopicPostAdapter(Activity act, CallBack callBack, ViewGroup firstView, 
							PostOperateInterface delPostClient) {
		// Inflation and resources use the application context; the Activity itself is read only
		// for the UI scale.
		this.context = act.getApplicationContext();
		this.callBack = callBack;
		this.posts = new ArrayList<>();
		this.firstView = firstView;
		this.postOperateClient = delPostClient;
		float scale = Manager.getUiScale(act);
		// With scale 1.5, paddingH is 19 (19.5 truncated), paddingV is 33 and the avatar is 150
		// px; text sizes stay floats and are applied in pixels.
		paddingH = (int) (13 * scale);
		paddingV = (int) (22 * scale);
		marginV = paddingH;
		uicon_size = (int) (BASE_UICON_SIZE * scale);
		textsize_time = 25 * scale;
		textsize_content = 35 * scale;
		textsize_uname = 35 * scale;
		textsize_post = 28 * scale;
		textsize_role = 28 * scale;
		Bitmap bitmap = Manager.decodeBitmap(context.getResources(),
				R.drawable.group_post_icon_enable);
		drawable_post = new BitmapDrawable(context.getResources(), bitmap);
		// setCompoundDrawables draws a drawable with the bounds it already has, so each one gets
		// its bitmap's size here; the same four instances are shared by every row.
		drawable_post.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		bitmap = Manager.decodeBitmap(context.getResources(),
				R.drawable.group_detail_usericon);
		drawable_ticon = new BitmapDrawable(context.getResources(), bitmap);
		drawable_ticon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());	
		bitmap = Manager.decodeBitmap(context.getResources(),
				R.drawable.group_topic_icon_del);
		drawable_del = new BitmapDrawable(context.getResources(), bitmap);
		drawable_del.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		bitmap = Manager.decodeBitmap(context.getResources(),
				R.drawable.group_topic_icon_hide);
		drawable_hide = new BitmapDrawable(context.getResources(), bitmap);
		drawable_hide.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		more = new LinearLayout(this.context);
		more.setPadding(paddingH, paddingH, paddingH, paddingH);
		((LinearLayout) more).setGravity(Gravity.CENTER);
		((LinearLayout) more).setOrientation(0);
		more.setOnClickListener(this);
		// AbsListView params are needed because the footer is handed straight to the list as a
		// row.
		AbsListView.LayoutParams more_params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		more.setLayoutParams(more_params);
		bar = new ProgressBar(this.context);
		bar.setIndeterminateDrawable(ContextCompat.getDrawable(
						context, R.drawable.myprogressbar));
		// INVISIBLE keeps the spinner's space, so the label does not move when loading starts or
		// ends.
		bar.setVisibility(View.INVISIBLE);
		int loading_size = (int) (45 * scale);
		LinearLayout.LayoutParams bar_parmas = new LinearLayout.LayoutParams(loading_size, loading_size);
		bar.setLayoutParams(bar_parmas);
		((LinearLayout) more).addView(bar);
		loading = new TextView(context);
		loading.setTextColor(0xffaaaaaa);
		loading.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30F * scale);
		loading.setText("加载更多");
		((LinearLayout) more).addView(loading);
		convertViews = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return posts != null ? posts.size() + addition : addition;
	}

	@Override
	public Object getItem(int position) {
		// With 3 posts, positions 1 to 3 map to indices 0 to 2, while position 0 (header) and
		// position 4 (footer) return null.
		return position == 0 || posts == null || position - 1 >= posts.size()
				? null : posts.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//底部栏复用旧评论视图时，停止其中的视频并清空内容
		if(position == getCount() - 1){
			// Only a tagged post row holds a content layout to empty; an untagged view is not
			// touched.
			if(convertView != null && (convertView.getTag() instanceof ViewHolder)){
				ViewHolder holder = (ViewHolder) convertView.getTag();
				dealHideView(holder.content);
			}
			return more;
		}else if(position == 0){
			return firstView;
		}
		ViewHolder holder = null;
		// Header and footer carry no ViewHolder tag, so if one comes back as convertView a new row
		// is inflated instead of being reused.
		if(convertView == null || !(convertView.getTag() instanceof ViewHolder)){
			convertView = View.inflate(context, R.layout.group_item_detail_post, null);
			holder = new ViewHolder();
			holder.main = convertView.findViewById(R.id.group_item_detail_post_main);
			holder.main.setPadding(paddingH, paddingH, paddingH, paddingH);
			
			holder.topPlaceholder = convertView.findViewById(R.id.group_item_detail_post_toplace);
			View lay_topline = convertView.findViewById(R.id.group_item_detail_post_topline);
			((LinearLayout.LayoutParams) lay_topline.getLayoutParams()).setMargins(0, marginV, 0, 0);
			holder.uicon = (ImageView) convertView.findViewById(R.id.group_item_detail_post_uicon);
			RelativeLayout.LayoutParams rl_params_uicon = (RelativeLayout.LayoutParams) holder.uicon.getLayoutParams();
			rl_params_uicon.width = uicon_size;
			rl_params_uicon.height = uicon_size;
			
			holder.uname = (TextView) convertView.findViewById(R.id.group_item_detail_post_uname);
			holder.uname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_uname);
			holder.uname.setPadding(paddingH / 2, paddingH, paddingH, 0);
			holder.uname.setTextColor(0xffc89b7e);
			holder.role = (TextView) convertView.findViewById(R.id.group_item_detail_post_role);
			holder.role.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_role);
			holder.role.setPadding(paddingH / 3, 0, paddingH / 3, 0);
			holder.role.setBackgroundResource(R.drawable.group_role_bg);
			holder.role.setTextColor(Color.WHITE);
			holder.floor = (TextView) convertView.findViewById(R.id.group_item_detail_post_floor);
			holder.floor.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_uname);
			holder.floor.setTextColor(0xff999999);
			holder.floor.setPadding(0, paddingH, 0, 0);
			holder.time = (TextView) convertView.findViewById(R.id.group_item_detail_post_time);
			holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_time);
			holder.time.setTextColor(0xff999999);
			holder.time.setPadding(0, paddingH, 0, 0);
			holder.content = (LinearLayout) convertView.findViewById(R.id.group_item_detail_post_content);
			holder.content.setPadding(0, paddingH, 0, 0);
			
			holder.target = convertView.findViewById(R.id.group_item_detail_post_target);
			holder.target.setPadding(paddingH, paddingV, paddingH, paddingH);
			holder.target_uname = (TextView) convertView.findViewById(R.id.group_item_detail_post_target_uname);
			holder.target_uname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_uname);
			holder.target_uname.setCompoundDrawablePadding(paddingH / 3);
			holder.target_uname.setTextColor(0xffc89b7e);
			holder.target_uname.setCompoundDrawables(drawable_ticon, null, null, null);
			holder.target_floor = (TextView) convertView.findViewById(R.id.group_item_detail_post_target_floor);
			holder.target_floor.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_uname);
			holder.target_floor.setTextColor(0xff999999);
			holder.target_time = (TextView) convertView.findViewById(R.id.group_item_detail_post_target_time);
			holder.target_time.setTextColor(0xff999999);
			holder.target_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_uname);
			holder.target_time.setPadding(0, 0, paddingH, 0);
			holder.target_content = (TextView) convertView.findViewById(R.id.group_item_detail_post_target_content);
			holder.target_content.setPadding(0, 0, 0, paddingH);
			holder.target_content.setTextColor(0xff666666);
			holder.target_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_content);
			
			
			holder.post = (TextView) convertView.findViewById(R.id.group_item_detail_post_post);
			holder.post.setCompoundDrawablePadding(paddingH / 3);
			holder.post.setTextColor(0xfffecd06);
			holder.post.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_post);
			((LinearLayout.LayoutParams) holder.post.getLayoutParams()).topMargin = paddingH;
			((LinearLayout.LayoutParams) holder.post.getLayoutParams()).rightMargin = paddingH;
			holder.post.setCompoundDrawables(drawable_post, null, null, null);
			holder.post.setOnClickListener(this);
			holder.del = (TextView) convertView.findViewById(R.id.group_item_detail_post_del);
			holder.del.setCompoundDrawablePadding(paddingH / 3);
			holder.del.setTextColor(0xfffecd06);
			holder.del.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_post);
			((LinearLayout.LayoutParams) holder.del.getLayoutParams()).topMargin = paddingH;
			((LinearLayout.LayoutParams) holder.del.getLayoutParams()).rightMargin = paddingH;
			holder.del.setCompoundDrawables(drawable_del, null, null, null);
			holder.del.setOnClickListener(this);
			holder.hide = (TextView) convertView.findViewById(R.id.group_item_detail_post_hide);
			holder.hide.setCompoundDrawablePadding(paddingH / 3);
			holder.hide.setTextColor(0xfffecd06);
			holder.hide.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_post);
			((LinearLayout.LayoutParams) holder.hide.getLayoutParams()).topMargin = paddingH;
			((LinearLayout.LayoutParams) holder.hide.getLayoutParams()).rightMargin = paddingH;
			holder.hide.setCompoundDrawables(drawable_hide, null, null, null);
			holder.hide.setOnClickListener(this);
			// All the setup above runs once per inflated view; below, only text, visibility and
			// tags change on each bind.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// dealHideViews compares this last bound position with the visible range.
		holder.position = position;
		if(position == 0){
			holder.topPlaceholder.setVisibility(View.INVISIBLE);
		}else{
			holder.topPlaceholder.setVisibility(View.GONE);
		}
		// Positions that reach here run from 1 to posts.size(), so getItem returns a post.
		Post ps = (Post) getItem(position);
		ImageHelper.setRoundImageWithCache(GroupUtils.getUrl_UserIcon(ps.poster.iconDetail),
				holder.uicon, R.drawable.default_group_user_icon, true, true, 0,
				null, true);
		holder.uname.setText(ps.poster.getuName());
		if(ps.poster.getRole() == null){
			holder.role.setVisibility(View.GONE);
		}else{
			holder.role.setVisibility(View.VISIBLE);
			holder.role.setText(ps.poster.getRole());
		}
		// Floors 1 to 3 have their own strings; any other floor formats count_floor with its
		// number, so floor 7 passes 7.
		if(ps.floor == 1){
			holder.floor.setText(
					parent.getResources().getString(R.string.first_floor));
		}else if(ps.floor == 2){
			holder.floor.setText(
					parent.getResources().getString(R.string.second_floor));
		}else if(ps.floor == 3){
			holder.floor.setText(
					parent.getResources().getString(R.string.third_floor));
		}else{
			holder.floor.setText(
					parent.getResources().getString(R.string.count_floor, ps.floor));
		}
		holder.time.setText(StringUtil.getTopicTime(ps.ctime));
		holder.post.setTag(ps);
		// A post with state 1 is drawn in 0xffff8e8e and any other in 0xff666666; the quoted
		// target uses the same rule, and a state-1 post never shows the hide button.
		if(ps.state == 1){
			// contentToView fills the content layout that dealHideView empties once the row leaves
			// the visible range.
			ps.contentToView(holder.content, context, textsize_content, 0xffff8e8e, 0);
		}else{
			ps.contentToView(holder.content, context, textsize_content, 0xff666666, 0);
		}
		// target is the quoted post; its block is hidden when there is none.
		if(ps.target == null){
			holder.target.setVisibility(View.GONE);
		}else{
			Post target = ps.target;
			holder.target.setVisibility(View.VISIBLE);
			holder.target_uname.setText(target.poster.getuName());
			holder.target_floor.setText(
					parent.getResources().getString(R.string.count_floor, target.floor));
			holder.target_time.setText(StringUtil.getTopicTime(target.ctime));
			if(target.state == 1){
				holder.target_content.setTextColor(0xffff8e8e);
			}else{
				holder.target_content.setTextColor(0xff666666);
			}
			holder.target_content.setText(target.getContentCharSequence());
		}
		// The floor-1 post gets no reply, delete or hide button.
		if(ps.floor != 1){
			holder.post.setVisibility(View.VISIBLE);
			if(postOperateClient.canDelPost(ps.poster.getUserId())){
				holder.del.setVisibility(View.VISIBLE);
				// The tag changes only while the button is shown; a GONE button keeps a post from
				// an earlier bind but can't be clicked.
				holder.del.setTag(ps);
			}else{
				holder.del.setVisibility(View.GONE);
			}
			if(postOperateClient.canHidePost(ps.poster.getUserId()) && ps.state != 1){
				holder.hide.setVisibility(View.VISIBLE);
				// The label flips on isHide(), and the whole post, not just its id, goes to
				// hidePost.
				holder.hide.setText(ps.isHide() ? "取消屏蔽" : "屏蔽");
				holder.hide.setTag(ps);
			}else{
				holder.hide.setVisibility(View.GONE);
			}
		}else{
			holder.post.setVisibility(View.GONE);
			holder.hide.setVisibility(View.GONE);
			holder.del.setVisibility(View.GONE);
		}
		// Recorded on every bind, including rebinds of the same view.
		convertViews.add(convertView);
		return convertView;
	}
	
	/**
	 * Holds the views of one post row and the position it was last bound to.
	 */
	class ViewHolder{
		int position;
		View main, topPlaceholder;
		ImageView uicon;
		TextView uname, role, floor, time;
		LinearLayout content;
		View target;
		TextView target_uname, target_time, target_floor, target_content;
		TextView post, del, hide;
	}

	public void addPosts(ArrayList<Post> posts){
		// A null or empty list changes nothing and does not refresh the list.
		if(posts != null && posts.size() > 0){
			this.posts.addAll(posts);
			notifyDataSetChanged();
		}
	}
	
	public void setPosts(ArrayList<Post> posts){
		// With first and last at -1, every recorded position (at least 1) is greater than last, so
		// all videos stop and all content is cleared before the data changes.
		dealHideViews(-1, -1);
		convertViews.clear();
		// ArrayList.clone copies the list but not the Post objects, so later adds or removes on
		// the caller's list don't reach the adapter; a null argument throws here.
		this.posts = (ArrayList<Post>) posts.clone();
		notifyDataSetChanged();
	}
	
	public void clearPosts(){
		// Only the header and footer rows remain afterwards.
		posts.clear();
		notifyDataSetChanged();
	}
	
	public void startLoading() {
		bar.setVisibility(View.VISIBLE);
		loading.setText("加载中···");
	}

	/**
	 * When hasData_hasContent is true and text is null, the default label is shown; otherwise text
	 * is used as given.
	 */
	public void endLoading(boolean hasData_hasContent, String text) {
		bar.setVisibility(View.INVISIBLE);
		if(hasData_hasContent){
			loading.setText(text == null ? "加载更多···" : text);
		}else{
			loading.setText(text);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The footer is matched by identity; the other clicks are told apart by view id and carry
		// the post that getView set as tag.
		if(v.equals(more)){
			callBack.loadingMoreData();
		}else if(v.getId() == R.id.group_item_detail_post_post){//回复
			Object tag = v.getTag();
			if(tag instanceof Post){
				// The reply target is the post's id with the poster's name.
				callBack.setTarget(((Post) tag).id, ((Post) tag).poster.getuName());
			}
		}else if(v.getId() == R.id.group_item_detail_post_del){
			Object tag = v.getTag();
			if(tag instanceof Post){
				postOperateClient.delPost(((Post) tag).id);
			}
		}else if(v.getId() == R.id.group_item_detail_post_hide){
			Object tag = v.getTag();
			if(tag == null || !(tag instanceof Post)){
				return;
			}
			postOperateClient.hidePost((Post) tag);
		}
	}
	
	/**
	 * 1.传入 显示的第一个子view对应的position ， 可见的最后一个子view对应的position
	 * 2.处理不可见posts 显示view 的屏蔽处理
	 * */
	public void dealHideViews(int first, int last){
		// If several untagged views are found, only the last one is removed in this call.
		View removeView = null;
		for(View v : convertViews){
			if(v.getTag() == null || !(v.getTag() instanceof ViewHolder)){
				removeView = v;
				continue;
			}
			ViewHolder holder = (ViewHolder) v.getTag();
			// With first 4 and last 9, rows last bound at position 2 or 12 are emptied and those
			// at 4 to 9 are kept.
			if(holder.position < first || holder.position > last){//即不可见
				dealHideView(holder.content);
			}
		}
		if(removeView != null){
			convertViews.remove(removeView);
		}
	}
	
	private void dealHideView(LinearLayout contentLayout){
		// The child count is read once; no child is removed until the loop ends.
		int childCount = contentLayout.getChildCount();
		for(int i = 0;i < childCount;i++){
			View childView = contentLayout.getChildAt(i);
			if(childView instanceof InsetVideoView){
				((InsetVideoView) childView).stopVideo();
			}
		}
		// Every child is dropped; the next bind refills the layout through contentToView.
		contentLayout.removeAllViews();
	}

	public void delPost(String postId) {
		// A null id leaves the list unchanged.
		if(postId == null)
			return;
		Post deletePost = null;
		for(Post post : posts){
			// Only the first post with a matching id is taken; removing it after the loop keeps
			// the for-each free of a ConcurrentModificationException, and no match leaves the list
			// and the view untouched.
			if(postId.equals(post.id)){
				deletePost = post;
				break;
			}
		}
		if(deletePost != null){
			posts.remove(deletePost);
			notifyDataSetChanged();
		}
	}

	
}
