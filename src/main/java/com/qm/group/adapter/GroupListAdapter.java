/*
 * Lists groups as rows built in code, each with an icon, a name, up to two lines of brief, a
 * divider and a join or leave button. The constructor scales all sizes and decodes both button
 * images once. getView builds a row only when none is recycled, binds the Group and puts it on the
 * button as its tag. Button clicks come back through onClick, which reads that tag and passes the
 * group to CallBack. joinSucceed and leaveSucceed update JoinedGroup and the isJoin flag of the
 * matching group.
 */
package com.qm.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.group.bean.Group;
import com.qm.group.helper.JoinedGroup;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

/**
 * 
 *   小组列表适配器
 * 
 */
public class GroupListAdapter extends BaseAdapter implements OnClickListener{

	private static final int BASE_ICON_SIZE = 130;
	private static final int BASE_ICON_PADDING = 25;
	private static final int BASE_BTN_PADDING = 18;
	private static final int BASE_TEXTSIZE_NAME = 31;
	private static final int BASE_TEXTSIZE_BRIEF = 28;

	private static final int TEXTCOLOR_NAME = 0xff000000;
	private static final int TEXTCOLOR_BRIEF = 0xff999999;

	/**
	 * Must not be null: onClick calls it for every button that carries a group.
	 */
	private final CallBack callBack;
	private ArrayList<Group> groups;
	private final Context context;

	private final int icon_size;
	private final int icon_padding;

	private final Bitmap icon_join; //加入按钮显示图
	private final Bitmap icon_leave; //退出按钮显示图

	private final int btn_padding;
	final float textsize_name;
	final float textsize_brief;

	public GroupListAdapter(Activity act, CallBack callBack, ArrayList<Group> groups) {
		this.context = act.getApplicationContext();
		this.callBack = callBack;
		this.groups = groups;

		// Every size scales from the same ratio; at ratio 2 the icon is 260 pixels with 50 of
		// padding, and the text sizes are 62 and 56 pixels.
		float ratio = Manager.getUiScale(act);
		this.icon_padding = (int) (BASE_ICON_PADDING * ratio);
		this.btn_padding = (int) (BASE_BTN_PADDING * ratio);
		this.icon_size = (int) (BASE_ICON_SIZE * ratio);
		this.textsize_name = BASE_TEXTSIZE_NAME * ratio;
		this.textsize_brief = BASE_TEXTSIZE_BRIEF * ratio;

		this.icon_join = Manager.decodeBitmap(context.getResources(), R.drawable.group_join);
		this.icon_leave = Manager.decodeBitmap(context.getResources(), R.drawable.group_leave);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem returns null for any position at or past the
		// count.
		return this.groups == null ? 0 : this.groups.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= getCount() ? null : this.groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();

			holder.view = new RelativeLayout(this.context);
			convertView = holder.view;

			AbsListView.LayoutParams view_params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			holder.view.setLayoutParams(view_params);

			//小组头像
			holder.icon = new ImageView(this.context);
			holder.icon.setScaleType(ScaleType.FIT_XY);
			// Fixed ids let the text column and the divider place themselves against the icon and
			// the button through RIGHT_OF and LEFT_OF rules.
			holder.icon.setId(R.id.ID_ICON);
			holder.icon.setPadding(this.icon_padding, this.icon_padding, this.icon_padding, this.icon_padding);
			RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(this.icon_size, this.icon_size);
			icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
			icon_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.icon.setLayoutParams(icon_params);
			holder.view.addView(holder.icon);

			//小组加入按钮
			holder.btn = new ImageView(this.context);
			holder.btn.setId(R.id.ID_BTN);
			holder.btn.setScaleType(ScaleType.CENTER);
			holder.btn.setPadding(this.btn_padding, this.btn_padding, this.btn_padding, this.btn_padding);
			// Button height equals the icon size so it fills the same band as the icon; its width
			// follows the image plus padding.
			RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, this.icon_size);
			btn_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.btn.setLayoutParams(btn_params);
			// The adapter itself is the one listener for every row; the row's group is found from
			// the tag set during binding.
			holder.btn.setOnClickListener(this);
			holder.view.addView(holder.btn);

			LinearLayout temp = new LinearLayout(this.context);
			temp.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams temp_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Stretched between the icon and the button and centred vertically, so a long name is
			// cut with an ellipsis rather than running under the button.
			temp_params.addRule(RelativeLayout.LEFT_OF, holder.btn.getId());
			temp_params.addRule(RelativeLayout.RIGHT_OF, holder.icon.getId());
			temp_params.addRule(RelativeLayout.CENTER_VERTICAL);
			temp.setLayoutParams(temp_params);
			holder.view.addView(temp);

			//小组名字
			holder.name = new TextView(this.context);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textsize_name);
			holder.name.setTextColor(TEXTCOLOR_NAME);
			holder.name.setSingleLine();
			holder.name.setEllipsize(TruncateAt.END);
			temp.addView(holder.name);
			//小组简介
			holder.brief = new TextView(this.context);
			holder.brief.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textsize_brief);
			holder.brief.setTextColor(TEXTCOLOR_BRIEF);
			holder.brief.setMaxLines(2);
			holder.brief.setEllipsize(TruncateAt.END);
			temp.addView(holder.brief);

			//分割线
			holder.line = new View(this.context);
			holder.line.setBackgroundColor(0xffcccccc);
			// One pixel high and starting right of the icon, so the divider does not cross the
			// icon column.
			temp_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			temp_params.addRule(RelativeLayout.RIGHT_OF, holder.icon.getId());
			temp_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			holder.line.setLayoutParams(temp_params);
			holder.view.addView(holder.line);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Group item = (Group) getItem(position);
		holder.name.setText(item.getName());
		holder.brief.setText(item.getBrief());
		// Loads the icon through ImageHelper, with default_group_icon as the fallback image.
		ImageHelper.setRoundImageWithCache(item.getUrlIcon(), holder.icon, R.drawable.default_group_icon, true, true, 0, null, true);
		// Set on every bind, because a recycled button would otherwise still carry the group of
		// its earlier row.
		holder.btn.setTag(item);
		// Joined groups show the leave image, all others the join image.
		if(item.isJoin) {
			holder.btn.setImageBitmap(this.icon_leave);
		} else {
			holder.btn.setImageBitmap(this.icon_join);
		}

		return convertView;
	}

	/**
	 * Replaces the whole list and redraws; passing null empties the view.
	 */
	public void setGroups(ArrayList<Group> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		RelativeLayout view;
		ImageView icon;
		TextView name;
		TextView brief;
		View line;
		ImageView btn;
	}

	public interface CallBack {
		public void btnClick(Group g);
	}

	@Override
	public void onClick(View v) {
		// Only the buttons carry a Group tag, and a null tag is ignored.
		Group g = (Group) v.getTag();
		if(g != null){
			callBack.btnClick(g);
		}
	}

	/**
	 * Marks only the first group whose orid matches as joined; no redraw is requested here, so the
	 * button image changes on the next bind or notifyDataSetChanged call.
	 */
	public void joinSucceed(Group group) {
		if(group != null){
			JoinedGroup.join(group, false);
			if(groups != null) {
				for(Group g: groups) {
					if(group.getOrid().equals(g.getOrid())){
						g.isJoin = true;
						break;
					}
				}
			}
		}
	}
	/**
	 * Counterpart of joinSucceed keyed by the id string: a null id does nothing, and the first
	 * matching group is marked as not joined.
	 */
	public void leaveSucceed(String groupId){
		if(groupId != null){
			JoinedGroup.leave(groupId, true);
			if(groups != null){
				for(Group g:groups){
					if(groupId.equals(g.getOrid())){
						g.isJoin = false;
						break;
					}
				}
			}
		}
	}
}
