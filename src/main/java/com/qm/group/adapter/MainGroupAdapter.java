/*
 * Shows the user's joined groups and recommended groups in one swipeable list, with header rows,
 * empty-state rows and a footer. setData flattens both lists into items, using TagObject markers
 * for the non-group rows. getItemViewType turns each entry into one of six view types. getView
 * then returns a shared, prebuilt header or footer, or builds and recycles group rows through
 * ViewHolder. The constructor scales every size once by the UI scale and sets the swipe offset so
 * a swiped row shows exactly the join/leave button; clicks go to the host through CallBack.
 */
package com.qm.group.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.group.bean.Group;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

public class MainGroupAdapter extends BaseAdapter implements OnClickListener{
	
	/**
	 * Base sizes in pixels at a UI scale of 1; the constructor multiplies each by uiScale.
	 */
	private static final int BASE_ICON_SIZE = 103;
	private static final int BASE_TEXTSIZE_TAG = 33;
	private static final int BASE_TEXTSIZE_NAME = 31;
	private static final int BASE_TEXTSIZE_BTN = 30;
	private static final int BASE_TEXTSIZE_HOT = 31;
	private static final int BASE_TEXTSIZE_BRIEF = 28;
	private static final int BASE_TEXTSIZE_LEAVE = 35;
	private static final int BASE_HOT_WIDTH = 150;

	/**
	 * View type codes double as indices for the ListView recycler, so they must stay within 0 to
	 * getViewTypeCount()-1. TYPE_GROUP is also the result for any entry that is not a TagObject.
	 */
	private static final int TYPE_GROUP = 0;
	private static final int TYPE_MINETAG = 1;
	private static final int TYPE_NULLMINE = 2;
	private static final int TYPE_RECOMMENDTAG = 3;
	private static final int TYPE_NULLRECOMMEND = 4;
	private static final int TYPE_BOTTOM = 5;
	
	private static final int BTN_BGCOLOR = 0xFFFB5E5E;

	/**
	 * Scaled pixel dimensions, computed once in the constructor and shared by every row built
	 * afterwards.
	 */
	private final int icon_size;
	private final int padding_h;
	private final int padding_v;
	private final int name_maxwidth;
	private final int joinBtnwidth;
	private final Context context;
	private final CallBack callBack;
	/**
	 * Text sizes already in pixels; they are applied with COMPLEX_UNIT_PX so Android adds no
	 * further density scaling.
	 */
	private final float uiScale,textSize_tag,textSize_name,textSize_btn,textSize_hot,textSize_brief;
	/**
	 * Integer math runs before scaling: 35*5 = 175, 175/7 = 25, so the slogan size is 25*uiScale.
	 */
	private final float textSize_slogan;
	private final int mleft_hot;
	
	/**
	 * Kept as a field because getView rewrites its text with the current joined-group count each
	 * time the header is shown.
	 */
	private final TextView mine_tag;
	/**
	 * Display order of rows, mixing TagObject markers and Group objects; rebuilt on every setData
	 * call.
	 */
	private final ArrayList<Object> items;

	/**
	 * Count shown in the joined header; setData sets it to 0 when there are no joined groups.
	 */
	private int minesSize = 0;
	/**
	 * One instance per header, footer or empty row, returned for every position of that type; the
	 * two empty-state views are created lazily in getView.
	 */
	private RelativeLayout view_recommend,view_mine,view_bottom,view_no_recommend,view_no_mine;

	/**
	 * Uses the application context for every view it creates, and configures the swipe list from
	 * the same scaled button width that group rows use.
	 */
	public MainGroupAdapter(Activity act,CallBack callBack,SwipeListView swipelist) {
		this.context = act.getApplicationContext();
		this.callBack = callBack;
        items = new ArrayList<Object>();
        
        uiScale = Manager.getUiScale(act);
		textSize_tag = BASE_TEXTSIZE_TAG * uiScale;
		textSize_name = BASE_TEXTSIZE_NAME * uiScale;
		textSize_hot = BASE_TEXTSIZE_HOT * uiScale;
		textSize_brief = BASE_TEXTSIZE_BRIEF * uiScale;
		textSize_btn = BASE_TEXTSIZE_BTN * uiScale;
		textSize_slogan = BASE_TEXTSIZE_LEAVE*5/7 * uiScale;

		mleft_hot = (int)(65 * uiScale);
		padding_v = (int)(22 * uiScale);
		padding_h = (int)(13 * uiScale);
        icon_size = (int) (BASE_ICON_SIZE * uiScale);
		final int screenWidth = Manager.getScreenWidth(act);
		// Leaves room for the icon column and the hot label beside the name, e.g. a 1080 px screen
		// at scale 1 gives 1080-215 = 865 px.
		name_maxwidth = (int)(screenWidth - 215 * uiScale);
		// The button matches the icon column width, e.g. 103+2*13 = 129 px at scale 1.
		joinBtnwidth = icon_size+padding_h*2;
		// With offset 1080-129 = 951 px, a swiped row stops with just the 129 px button exposed;
		// the threshold 129*2/3 = 86 px (integer division) is the drag distance that commits the
		// swipe.
		swipelist.setOffsetLeft(screenWidth-joinBtnwidth);
		swipelist.setMoveThresholds(joinBtnwidth*2/3);
		
		//**********我加入的圈子***********
		view_mine = (RelativeLayout)View.inflate(context, R.layout.swipelistview_item, null);
		// AbsListView.LayoutParams is used because this view is returned directly as a list row.
		AbsListView.LayoutParams mine_params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		view_mine.setLayoutParams(mine_params);
		mine_tag = new TextView(context);
		mine_tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_tag);
		mine_tag.setTextColor(0xFFCC0000);
		mine_tag.setPadding(padding_h, padding_v, padding_h, padding_v);
		// The id lets the divider below be placed with a BELOW rule.
		mine_tag.setId(R.id.ID_MINE_TAG);
		LayoutParams mine_tag_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mine_tag_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mine_tag_params.addRule(RelativeLayout.CENTER_VERTICAL);
		mine_tag.setLayoutParams(mine_tag_params);
		view_mine.addView(mine_tag);
		
		View line = new View(context);
		line.setBackgroundColor(0xFFCCCCCC);
		LayoutParams line_params_rl = new LayoutParams(LayoutParams.MATCH_PARENT,1);
		line_params_rl.addRule(RelativeLayout.BELOW,R.id.ID_MINE_TAG);
		line.setLayoutParams(line_params_rl);
		view_mine.addView(line);
		
		LayoutParams temp_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		temp_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView mtopic = new TextView(context);
		mtopic.setPadding(padding_h, padding_v, padding_h, padding_v);
		mtopic.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
		mtopic.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize_btn);
		mtopic.setTextColor(0xFF999999);
		mtopic.setText("我的话题 >");
		// The "my topics" link on the joined header opens the user's topics through the host.
		mtopic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.startMineTopic();
			}
		});
		mtopic.setLayoutParams(temp_params);
		view_mine.addView(mtopic);
		
		//****下方查看更多****
		view_bottom = (RelativeLayout)View.inflate(context, R.layout.swipelistview_item, null);
		// Fixed footer height of 1.7 icons, e.g. (int)(103*1.7) = 175 px at scale 1.
		AbsListView.LayoutParams bottom_params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,(int)(icon_size*1.7));
		view_bottom.setLayoutParams(bottom_params);
		
		View line1 = new View(context);
		line1.setBackgroundColor(0xFFCCCCCC);
		LayoutParams line_params_rl1 = new LayoutParams(LayoutParams.MATCH_PARENT,1);
		line_params_rl1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		line1.setLayoutParams(line_params_rl1);
		view_bottom.addView(line1);

		LinearLayout bottom_btn = new LinearLayout(context);
		bottom_btn.setOrientation(LinearLayout.HORIZONTAL);
		bottom_btn.setBackgroundColor(0xffffffff);
		bottom_btn.setGravity(Gravity.CENTER);
		bottom_btn.setPadding(padding_h, padding_v, padding_h, padding_v);
		LayoutParams bottom_btn_params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// At padding_h 13 the margins are 26 left and right, 10 top (13*4/5 in integer math) and
		// 26 bottom.
		bottom_btn_params.setMargins(padding_h*2, padding_h*4/5, padding_h*2, padding_h*2);
		bottom_btn.setLayoutParams(bottom_btn_params);
		// The id anchors the slogan's BELOW rule.
		bottom_btn.setId(R.id.ID_BOTTOM_BTN);
		view_bottom.addView(bottom_btn);

		ImageView bottom_img = new ImageView(context);
		LinearLayout.LayoutParams bottom_img_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		bottom_img.setLayoutParams(bottom_img_params);
		bottom_img.setImageBitmap(Manager.decodeBitmap(context.getResources(), R.drawable.group_bottom_more));
		bottom_btn.addView(bottom_img);
		bottom_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.startGroupList();
			}
		});
		
		TextView bottom_text = new TextView(context);
		bottom_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_btn);
		bottom_text.setTextColor(0xFF999999);
		bottom_text.setText("添加圈子");
		bottom_btn.addView(bottom_text);
		
		TextView slogan = new TextView(context);
		slogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_slogan);
		slogan.setTextColor(0xFF666666);
		slogan.setText("☆ 家庭教育从奇米乐园开始 ☆");
		LayoutParams slogan_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		slogan_params.addRule(RelativeLayout.BELOW,bottom_btn.getId());
		slogan_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		slogan.setLayoutParams(slogan_params);
		view_bottom.addView(slogan);
		
		// The return value is not needed here because the method stores the header in
		// view_recommend itself.
		newRecommendView();
	}
	
	
	@Override
	public int getCount() {
		// The count includes header, empty-state and footer markers, not just groups.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		return position<items.size()?items.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions; hasStableIds reports false to match, since setData can reorder
		// rows.
		return position;
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type picks the branch; header and footer types hand back the same shared View object
		// every time.
		final int type = getItemViewType(position);
		View view = null;
		
		switch (type) {
		case TYPE_MINETAG:
			// The count is formatted on each bind because setData can change minesSize between
			// draws.
			mine_tag.setText(parent.getResources().getString(R.string.my_circle_count, minesSize));
			view = view_mine;
			break;
		case TYPE_RECOMMENDTAG:
			view = view_recommend;
			break;
		case TYPE_GROUP:
			ViewHolder holder;
			// A recycled view is reused only if it carries a ViewHolder tag; otherwise a fresh
			// group row is built.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
				holder = new ViewHolder();
				// The inflated layout supplies the front and back containers looked up by id; back
				// holds the swipe-revealed button.
				convertView = (RelativeLayout)View.inflate(context,R.layout.swipelistview_item,null);
				holder.view = (RelativeLayout) convertView;
				holder.front = (RelativeLayout) holder.view.findViewById(R.id.swipeListview_front);
				// An opaque front hides the back button until the row is swiped.
				holder.front.setBackgroundColor(0xFFFFFFFF);
				holder.back = (RelativeLayout)holder.view.findViewById(R.id.swipeListview_back);

				holder.icon = new ImageView(context);
				holder.icon.setScaleType(ScaleType.FIT_XY);
				holder.icon.setId(R.id.ID_ICON);
				holder.icon.setPadding(padding_h, padding_v, padding_h, padding_v);
				// The icon box includes its padding, so the drawn image area is icon_size wide and
				// tall.
				LayoutParams icon_params = new LayoutParams(icon_size+padding_h*2,icon_size+padding_v*2);
				icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
				icon_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.icon.setLayoutParams(icon_params);
				holder.front.addView(holder.icon);
				
				LinearLayout temp = new LinearLayout(context);
				temp.setOrientation(LinearLayout.VERTICAL);
				temp.setPadding(0, 0, padding_h, 0);
				LayoutParams temp_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The text column sits right of the icon and takes the remaining width.
				temp_params.addRule(RelativeLayout.RIGHT_OF,holder.icon.getId());
				temp_params.addRule(RelativeLayout.CENTER_VERTICAL);
				temp.setLayoutParams(temp_params);
				holder.front.addView(temp);

				RelativeLayout nameHot = new RelativeLayout(context);
				LinearLayout.LayoutParams nameHot_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				nameHot.setLayoutParams(nameHot_params);
				temp.addView(nameHot);

				holder.name = new TextView(context);
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_name);
				holder.name.setTextColor(0xff000000);
				holder.name.setSingleLine();
				holder.name.setId(R.id.ID_NAME);
				
				holder.name.setMaxWidth(name_maxwidth);
				holder.name.setEllipsize(TruncateAt.END);
				nameHot.addView(holder.name);
				
				holder.hot = new TextView(context);
				holder.hot.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_hot);
				holder.hot.setTextColor(0xffff0000);
				holder.hot.setSingleLine();
				LayoutParams hot_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				hot_params.addRule(RelativeLayout.CENTER_VERTICAL);
				// The hot label follows the name; name_maxwidth caps the name so the label keeps
				// room.
				hot_params.addRule(RelativeLayout.RIGHT_OF,R.id.ID_NAME);
				hot_params.setMargins(mleft_hot, 0, 0, 0);
				holder.hot.setLayoutParams(hot_params);
				nameHot.addView(holder.hot);
				
				holder.brief = new TextView(context);
				holder.brief.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_brief);
				holder.brief.setTextColor(0xFF999999);
				// The brief is limited to two lines and ellipsized at the end.
				holder.brief.setMaxLines(2);
				holder.brief.setPadding(0, (int)(10*uiScale), padding_h, 0);
				holder.brief.setEllipsize(TruncateAt.END);
				temp.addView(holder.brief);
				
				holder.line = new View(context);
				holder.line.setBackgroundColor(0xFFCCCCCC);
				LayoutParams line_params = new LayoutParams(LayoutParams.MATCH_PARENT,1);
				// The divider starts at the icon's right edge, leaving the icon column unlined.
				line_params.addRule(RelativeLayout.RIGHT_OF,holder.icon.getId());
				line_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				holder.line.setLayoutParams(line_params);
				holder.front.addView(holder.line);
				
				holder.btn = new TextView(context);
				// Width equals joinBtnwidth, the same width the swipe offset exposes; height
				// equals the icon row's height.
				LayoutParams btn_params = new LayoutParams(joinBtnwidth,icon_size+padding_v*2);
				btn_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.btn.setBackgroundColor(BTN_BGCOLOR);
				holder.btn.setTextColor(Color.WHITE);
				holder.btn.setId(R.id.ID_BTN);
				holder.btn.setGravity(Gravity.CENTER);
				holder.btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_LEAVE * uiScale);
				holder.btn.setLayoutParams(btn_params);
				holder.back.addView(holder.btn);
				// The adapter itself handles the click and tells buttons apart by id in onClick.
				holder.btn.setOnClickListener(this);
				
				View backline = new View(context);
				backline.setBackgroundColor(0xFFCCCCCC);
				LayoutParams backline_params = new LayoutParams(LayoutParams.MATCH_PARENT,1);
				backline_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// The back divider stops at the button's left edge.
				backline_params.addRule(RelativeLayout.LEFT_OF,holder.btn.getId());
				backline.setLayoutParams(backline_params);
				holder.back.addView(backline);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//****更新界面********
			Group group = (Group) getItem(position);
			holder.name.setText(group.getName());
			holder.brief.setText(group.getBrief());
			holder.hot.setText(parent.getResources().getString(R.string.hot_degree,group.getViewNumString()));
			// Loads the group's icon into the row, with default_group_icon as the fallback image.
			ImageHelper.setRoundImageWithCache(group.getUrlIcon(), holder.icon, R.drawable.default_group_icon, true, true, 0, null, true);
			// The current Group rides on the button's tag, so onClick acts on the right group even
			// after the row is recycled.
			holder.btn.setTag(group);
			// isJoin picks the label: "退出" for a joined group, "加入" otherwise.
			if(group.isJoin){
				holder.btn.setText("退出");
			}else{
				holder.btn.setText("加入");
			}
			view = convertView;
			break;
		case TYPE_BOTTOM:
			view = view_bottom;
			break;
			
		case TYPE_NULLMINE:
			// The empty row is built only when nothing is recycled; a recycled view of this type
			// is already the same empty row.
			if(convertView==null){
				view_no_mine = (RelativeLayout)View.inflate(context, R.layout.swipelistview_item, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				view_no_mine.setLayoutParams(params);
				
				LinearLayout emptyLayout = new LinearLayout(context);
				emptyLayout.setGravity(Gravity.CENTER);
				emptyLayout.setBackgroundColor(0xffffffff);
				emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				view_no_mine.addView(emptyLayout);
				// Tapping the empty joined-groups row opens the group list; the empty recommended
				// row gets no listener.
				emptyLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callBack.startGroupList();
					}
				});
	
				ImageView img = new ImageView(context);
				LinearLayout.LayoutParams wrap_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				img.setLayoutParams(wrap_params);
				img.setImageBitmap(Manager.decodeBitmap(context.getResources(), R.drawable.group_no_mine));
				img.setPadding(padding_h, padding_v, padding_h, padding_v);
				emptyLayout.addView(img);
	
				
				TextView tv = new TextView(context);
				tv.setLayoutParams(wrap_params);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_BTN*uiScale);
				tv.setText("快来加入圈子，\n和小伙伴们一起聊天吧");
				emptyLayout.addView(tv);
				view = view_no_mine;
			}else{
				view = convertView;
			}
			break;
		case TYPE_NULLRECOMMEND:
			if(convertView==null){
				view_no_recommend = (RelativeLayout)View.inflate(context, R.layout.swipelistview_item, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				view_no_recommend.setLayoutParams(params);
				
				LinearLayout emptyLayout = new LinearLayout(context);
				emptyLayout.setGravity(Gravity.CENTER);
				emptyLayout.setBackgroundColor(0xffffffff);
				emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				view_no_recommend.addView(emptyLayout);
	
				ImageView img = new ImageView(context);
				LinearLayout.LayoutParams wrap_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				img.setLayoutParams(wrap_params);
				img.setPadding(padding_h, padding_v, padding_h, padding_v);
				img.setImageBitmap(Manager.decodeBitmap(context.getResources(), R.drawable.group_no_recommend));
				emptyLayout.addView(img);
	
				TextView tv = new TextView(context);
				tv.setLayoutParams(wrap_params);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_BTN*uiScale);
				tv.setText("暂无更多推荐圈子~");
				emptyLayout.addView(tv);
				view = view_no_recommend;
			}else{
				view = convertView;
			}
			break;
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the join/leave button, identified by ID_BTN, triggers joinGroup.
		if(v.getId() == R.id.ID_BTN){
			callBack.joinGroup((Group)v.getTag());
		}
	}

	/**
	 * Rows are built in a fixed order: joined header, joined groups or an empty marker,
	 * recommended header, recommendations or an empty marker, then the footer. For example, 2
	 * joined and 0 recommended give 6 rows: MINETAG, g1, g2, RECOMMENDTAG, NULLRECOMMEND, BOTTOM.
	 */
	public void setData(ArrayList<Group> mines,ArrayList<Group> recommends,ListView listView){
		items.clear();
		items.add(new TagObject(TYPE_MINETAG));
		if(mines==null||mines.size()==0){
			items.add(new TagObject(TYPE_NULLMINE));
			minesSize = 0;
		}else{
			minesSize = mines.size();
			items.addAll(mines);
		}
		
		items.add(new TagObject(TYPE_RECOMMENDTAG));
		if(recommends==null||recommends.size()==0){
			items.add(new TagObject(TYPE_NULLRECOMMEND));
		}else{
			items.addAll(recommends);
		}
		items.add(new TagObject(TYPE_BOTTOM));
		// Tells the list to re-query count, types and views.
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each position.
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		// A marker's tag is its view type; anything else, including null past the end, counts as a
		// group.
		return (item instanceof TagObject)?((TagObject) item).tag:TYPE_GROUP;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE_ constants (0 to 5), since types index the recycler's
		// pools.
		return 6;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Because this always returns false, the ListView never switches to its empty view, even
		// before setData.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only group rows are selectable or clickable; headers, empty rows and the footer are not.
		return (getItemViewType(position)==TYPE_GROUP);
	}
	
	
	/**
	 * Caches a group row's child views and is stored as that row's tag for reuse.
	 */
	class ViewHolder{
		RelativeLayout front,back,view;
		ImageView icon;
		TextView name,brief,hot,btn;
		View line;
	}
	
	/**
	 * Marks a non-group row; its tag holds one of the TYPE_ codes.
	 */
	class TagObject{
		final int tag;
		public TagObject(int tag){
			this.tag = tag;
		}
	}
	
    /**
     * Implemented by the host: two navigation actions and joinGroup, which is called for both the
     * join and leave labels.
     */
    public interface CallBack{
    	void startGroupList();
    	void startMineTopic();
    	void joinGroup(Group group);
    }
    
	/**
	 * Builds the recommended-groups header, assigns it to view_recommend and returns it; the
	 * constructor calls it once.
	 */
	private View newRecommendView() {
		//**********推荐圈子**************
		final int BASE_TEXTSIZE_RECOMM = 33;
		LayoutParams mine_tag_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mine_tag_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mine_tag_params.addRule(RelativeLayout.CENTER_VERTICAL);
		view_recommend = (RelativeLayout)View.inflate(context, R.layout.swipelistview_item, null);
		AbsListView.LayoutParams recommend_params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		view_recommend.setLayoutParams(recommend_params);
		
		TextView recommend_tag = new TextView(context);
		recommend_tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_RECOMM*uiScale);
		recommend_tag.setTextColor(0xFFCC0000);
		recommend_tag.setPadding(padding_h, padding_v, padding_h, padding_v);
		recommend_tag.setText("推荐圈子");
		recommend_tag.setId(R.id.ID_RECOMMEND_TAG);
		recommend_tag.setLayoutParams(mine_tag_params);
		view_recommend.addView(recommend_tag);
		
		TextView more = new TextView(context);
		more.setPadding(padding_h, padding_v, padding_h, padding_v);
		more.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
		more.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_BTN*uiScale);
		more.setTextColor(0xFF999999);
		more.setText("更多 >");
		LayoutParams temp_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		temp_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		more.setLayoutParams(temp_params);
		// "更多 >" opens the same group list as the footer button.
		more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.startGroupList();
			}
		});
		view_recommend.addView(more);

		View line = new View(context);
		line.setBackgroundColor(0xFFCCCCCC);
		LayoutParams line_params_rl = new LayoutParams(LayoutParams.MATCH_PARENT,1);
		// Divider under the header title.
		line_params_rl.addRule(RelativeLayout.BELOW,R.id.ID_RECOMMEND_TAG);
		line.setLayoutParams(line_params_rl);
		view_recommend.addView(line);

		View line1 = new View(context);
		line1.setBackgroundColor(0xFFCCCCCC);
		LayoutParams line_params_rl1 = new LayoutParams(LayoutParams.MATCH_PARENT,1);
		// Top divider separating this header from the joined-groups section above it.
		line_params_rl1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		line1.setLayoutParams(line_params_rl1);
		view_recommend.addView(line1);
		
		return view_recommend;
	}
	
}
