/*
 * Builds a white, bordered box with a title bar and one row per XBResourceInfo, sized from a
 * 742-pixel reference width, and keeps each row in step with its resource's loading. init creates
 * every row and its ViewHolder, then makes each holder the resource's listener and starts loading.
 * The listener callbacks post messages to UIHandler, which shows a "loading" text, a failure panel
 * or the styled result. Clicking a loaded row opens GroupTopicDetail, and clicking the failure
 * panel starts loading again. onSizeChanged rescales every size when the width changes.
 */
package com.qm.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.bean.XBResourceInfo;
import com.qm.bean.XBResourceInfo.XBResInfoListener;
import com.qm.common.Manager;
import com.qm.group.activity.GroupTopicDetail;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InsetTopicsView extends RelativeLayout {

	/**
	 * Reference width that all BASE_ sizes are given in; real pixels are base value times scale,
	 * where scale is the real width divided by this.
	 */
	private static final float BASE_WIDTH 					= 742;
	
	private static final int BASE_TEXTSIZE_TITLE			= 35;
	private static final int BASE_TEXTSIZE_CONTENT			= 35;
	private static final int BASE_TEXTSIZE_OTHER			= 27;
	private static final int BASE_SIZE_ICON					= 25;
	private static final int BASE_TOP_HEIGHT				= 66;
	private static final int BASE_PADDING_H 				= 22;
	private static final int BASE_X_ITEM_ICON 				= 15;
	private static final int BASE_X_ITEM_CONTENT			= 45;
	private static final int BASE_FAILED_ICON_WIDTH			= 65;
	private static final int BASE_FAILED_ICON_HEIGHT		= 69;
	
	private static final int COLOR_TITLEBG 				= 0xffefefef;
	private static final int COLOR_BORDER 				= 0xffe7e7e7;
	private static final int COLOR_TITLETEXT 			= 0xff666666;
	private static final int COLOR_GROUPTEXT 			= 0xff999999;
	private static final int COLOR_OTHERTEXT 			= 0xff666666;
	
	
	/**
	 * The same ids are given to every row and every failure panel; onClick uses them only to tell
	 * those two kinds of click apart, not to find views.
	 */
	private static final int VIEW_ID_CONTENTLAYOUT  = R.id.VIEW_ID_CONTENTLAYOUT;
	private static final int VIEW_ID_ITEM 			= R.id.VIEW_ID_ITEM;
	private static final int VIEW_ID_ICON 			= R.id.VIEW_ID_ICON;
	private static final int VIEW_ID_FAILED			= R.id.VIEW_ID_FAILED;
	
	
	/**
	 * Shared with UIHandler and onClick, which read it by holder index, so position i here matches
	 * holders.get(i).
	 */
	private ArrayList<XBResourceInfo> resInfos;
	private float scale = 1.0f;
	private TextView title;
	private LinearLayout contentLayout;
	private View line_t;
	private View line_r;
	private View line_l;
	private View line_b;
	
	/**
	 * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * creates the view and the row updates run there.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	
	public InsetTopicsView(Context context) {
		super(context);
	}

	public InsetTopicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InsetTopicsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 初始化
	 * @param container
	 */
	public void init(ArrayList<XBResourceInfo> container, int width) {
		this.resInfos = container;
		scale = width / BASE_WIDTH;
		
		this.setBackgroundColor(Color.WHITE);
		holders = new ArrayList<ViewHolder>();
		
		RelativeLayout.LayoutParams params;
		LinearLayout.LayoutParams param;
		Context context = this.getContext();
		
		/* 
		 * Init title.
		 */
		title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_TITLE * scale);
		title.setTextColor(COLOR_TITLETEXT);
		title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		title.setPadding((int)(BASE_PADDING_H * scale), 0, 0, 0);
		title.setBackgroundColor(COLOR_TITLEBG);
		title.setText("圈子话题");
		params = new RelativeLayout.LayoutParams((int)(BASE_WIDTH * scale), (int)(BASE_TOP_HEIGHT * scale));
		title.setLayoutParams(params);
		this.addView(title);
		
		
		/*
		 * Init content layout
		 */
		contentLayout = new LinearLayout(context);
		contentLayout.setId(VIEW_ID_CONTENTLAYOUT);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 1 px side and bottom margins leave room for the border lines, and the top margin
		// places the list just under the title bar, because RelativeLayout puts children with no
		// position rules at the top-left corner.
		params.setMargins(1, (int)(BASE_TOP_HEIGHT * scale), 1, 1);
		contentLayout.setLayoutParams(params);
		
		this.addView(contentLayout);
		
		/*
		 * Init items view
		 */
		for(int i=0; i<container.size(); i++){
			ViewHolder holder = new ViewHolder();
			holder.index = i;
			holders.add(holder);

			/*
			 * Item
			 */
			RelativeLayout itemLayout = new RelativeLayout(context);
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			itemLayout.setLayoutParams(param);
			itemLayout.setId(VIEW_ID_ITEM);
			// The tag carries the resource so onClick can read its orid without going through the
			// holder's index.
			itemLayout.setTag(container.get(i));
			itemLayout.setOnClickListener(holder);
			contentLayout.addView(itemLayout);
			
			/*
			 * Temp
			 */
			RelativeLayout temp = new RelativeLayout(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			itemLayout.addView(temp);
			
			holder.tempText = new TextView(context);
			holder.tempText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_CONTENT * scale);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			holder.tempText.setText("   ");
			temp.addView(holder.tempText);
			
			
			/*
			 * Icon
			 */
			holder.icon = new ImageView(context);
			holder.icon.setId(VIEW_ID_ICON);
			holder.icon.setScaleType(ScaleType.FIT_XY);
			holder.icon.setScaleType(ScaleType.CENTER);
			params = new RelativeLayout.LayoutParams((int)(BASE_SIZE_ICON * scale), (int)(BASE_SIZE_ICON * scale));
			params.leftMargin = (int)(BASE_X_ITEM_ICON * scale);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.icon.setLayoutParams(params);
			holder.icon.setImageBitmap(Manager.decodeBitmap(context.getResources(), R.drawable.inset_topic_icon));
			temp.addView(holder.icon);
			
			/*
			 * Context
			 */
			holder.context = new TextView(context);
			holder.context.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_CONTENT * scale);
			holder.context.setTextColor(COLOR_GROUPTEXT);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = (int)(BASE_X_ITEM_CONTENT * scale);
			holder.context.setLayoutParams(params);
			holder.context.setText("正在加载···");
			itemLayout.addView(holder.context);
			
			/*
			 * Failed view
			 */
			holder.failedView = new LinearLayout(context);
			holder.failedView.setId(VIEW_ID_FAILED);
			holder.failedView.setOnClickListener(holder);
			holder.failedView.setBackgroundColor(Color.WHITE);
			holder.failedView.setGravity(Gravity.CENTER);
			holder.failedView.setOrientation(LinearLayout.HORIZONTAL);
			holder.failedView.setVisibility(View.GONE);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			holder.failedView.setLayoutParams(params);
			itemLayout.addView(holder.failedView);
			
			/*
			 * Failed icon.
			 */
			holder.failedIcon = new ImageView(context);
			holder.failedIcon.setScaleType(ScaleType.FIT_XY);
			param = new LinearLayout.LayoutParams((int)(BASE_FAILED_ICON_WIDTH * scale), (int)(BASE_FAILED_ICON_HEIGHT * scale));
			holder.failedIcon.setLayoutParams(param);
			holder.failedIcon.setImageResource(R.drawable.net_failed_icon);
			holder.failedView.addView(holder.failedIcon);
			
			/*
			 * Failed text.
			 */
			holder.failedText = new TextView(context);
			holder.failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
			holder.failedText.setTextColor(COLOR_OTHERTEXT);
			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			holder.failedText.setLayoutParams(param);
			holder.failedText.setText(getResources().getString(R.string.resource_load_fail_retry));
			holder.failedView.addView(holder.failedText);
		}

		/*
		 * Add border.
		 */
		line_b = new View(context);
		line_b.setBackgroundColor(COLOR_BORDER);
		params = new RelativeLayout.LayoutParams((int)(BASE_WIDTH * scale), 1);
		params.addRule(RelativeLayout.BELOW, VIEW_ID_CONTENTLAYOUT);
		line_b.setLayoutParams(params);
		this.addView(line_b);
		
		line_l = new View(context);
		line_l.setBackgroundColor(COLOR_BORDER);
		// The left and right lines align to the top and bottom of the content list, so they run
		// only beside the rows; the top line spans the title's top edge and the bottom line sits
		// below the list.
		params = new RelativeLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_ID_CONTENTLAYOUT);
		params.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_CONTENTLAYOUT);
		line_l.setLayoutParams(params);
		this.addView(line_l);
		
		line_t = new View(context);
		line_t.setBackgroundColor(COLOR_BORDER);
		params = new RelativeLayout.LayoutParams((int)(BASE_WIDTH * scale), 1);
		line_t.setLayoutParams(params);
		this.addView(line_t);
		
		line_r = new View(context);
		line_r.setBackgroundColor(COLOR_BORDER);
		params = new RelativeLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)(BASE_WIDTH * scale - 1);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_ID_CONTENTLAYOUT);
		params.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_CONTENTLAYOUT);
		line_r.setLayoutParams(params);
		this.addView(line_r);
		
		/*
		 * Request source info.
		 * IMPORTANT have to do it on the end of current method.
		 */
		for(int i=0; i<container.size(); i++){
			XBResourceInfo resInfo = container.get(i);
			ViewHolder vh = holders.get(i);
			if(resInfo==null || vh==null){
				break;
			}
			resInfo.setListener(vh);
			resInfo.loading();
		}
		
	}

	/**
	 * Moves the listener callbacks onto the view's thread. The weak reference keeps pending
	 * messages from holding the view alive; a message that arrives after the view is collected is
	 * dropped. msg.obj is always the ViewHolder that sent it.
	 */
	private static class UIHandler extends Handler{

		/** Message codes. */
		final static int MSG_WHAT_INITSTART = 1;
		final static int MSG_WHAT_INITSUCCEED = 2;
		final static int MSG_WHAT_INITFAILED = 3;
		
		private final WeakReference<InsetTopicsView> ref;
		
		UIHandler(InsetTopicsView v){
			ref = new WeakReference<InsetTopicsView>(v);
		}
		
		@Override
		public void handleMessage(Message msg) {
			InsetTopicsView v = ref.get();
			if(v!=null){
				ViewHolder holder = (ViewHolder) msg.obj;
				switch(msg.what){
				case MSG_WHAT_INITFAILED :
					// The failure text is formatted with the string that initFailed stored on the
					// holder just before posting this message.
					holder.failedText.setText(v.getResources().getString(R.string.reason_reoload, holder.failedMessage));
					holder.failedView.setVisibility(View.VISIBLE);
					break;
					
				case MSG_WHAT_INITSTART :
					holder.failedView.setVisibility(View.GONE);
					holder.context.setText("正在加载···");
					break;
					
				case  MSG_WHAT_INITSUCCEED :
					// Builds an optional quoted group-name prefix and a fixed suffix, then the
					// resource name. start and end are read around the name's append so only the
					// name gets the color and underline. Example: a one-letter group name gives a
					// 7-character prefix, so a 3-letter name is styled over 7 to 10.
					XBResourceInfo info = v.resInfos.get(holder.index);
					SpannableStringBuilder builder = new SpannableStringBuilder();
					if(info.groupName!=null){
						builder.append("“").append(info.groupName).append("”的精华帖");
					}else{
						builder.append("精华帖");
					}
					
					int start = builder.length();
					builder.append(info.getName());
					int end = builder.length();
					
					builder.setSpan(new ForegroundColorSpan(0xfffecd06), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.context.setText(builder);
					break;
				}
				

				super.handleMessage(msg);
			}
		}
		
	}
	
	private ArrayList<ViewHolder> holders;
	/**
	 * Serves as both the resource listener and the click listener of one row; index is the row's
	 * position in resInfos and holders.
	 */
	public class ViewHolder implements XBResInfoListener, OnClickListener{
		int index;
		TextView tempText;
		TextView context;
		
		ImageView failedIcon;
		LinearLayout failedView;
		TextView failedText;
		
		ImageView icon;

		/**
		 * Written by initFailed before its message is posted, and read back when UIHandler shows
		 * the failure text.
		 */
		String failedMessage;
		
		@Override
		public void initSucceed() {
			// Each callback only posts a message carrying this holder; all view changes happen in
			// UIHandler.handleMessage.
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITSUCCEED, this).sendToTarget();
		}

		@Override
		public void initFailed(String resId) {
			this.failedMessage = resId;
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITFAILED, this).sendToTarget();
		}

		@Override
		public void startInit() {
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITSTART, this).sendToTarget();
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id==VIEW_ID_ITEM){
				if(v.getTag()!=null && v.getTag() instanceof XBResourceInfo){
					Intent intent = new Intent(InsetTopicsView.this.getContext(), GroupTopicDetail.class);
					intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", ((XBResourceInfo)v.getTag()).getOrid());
					InsetTopicsView.this.getContext().startActivity(intent);
				}
				
				
			}else if(id==VIEW_ID_FAILED){
				XBResourceInfo resInfo = resInfos.get(index);
				resInfo.loading();
			}
		}
		
	}
	
	/**
	 * Does nothing when the scale is unchanged, so the first onSizeChanged at the width given to
	 * init costs nothing. Otherwise it rewrites the existing layout params and text sizes in place
	 * with the same formulas init uses, so any size added to init must be added here as well.
	 */
	private void relayoutChild(float scale){
		if(this.scale != scale){
			this.scale = scale;
			
			RelativeLayout.LayoutParams params;
			LinearLayout.LayoutParams param;
			
			params = (RelativeLayout.LayoutParams) line_t.getLayoutParams();
			params.width = (int) (BASE_WIDTH * scale);
			
			params = (RelativeLayout.LayoutParams) line_b.getLayoutParams();
			params.width = (int) (BASE_WIDTH * scale);
			
			params = (RelativeLayout.LayoutParams) line_r.getLayoutParams();
			params.leftMargin = (int)(BASE_WIDTH * scale - 1);
			
			title.setPadding((int)(BASE_PADDING_H * scale), 0, 0, 0);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_TITLE * scale);
			params = (RelativeLayout.LayoutParams) title.getLayoutParams();
			params.width = (int)(BASE_WIDTH * scale);
			params.height = (int) (BASE_TOP_HEIGHT * scale);
			
			for(int i=0; i<holders.size(); i++){
				ViewHolder holder = holders.get(i);
				
				params = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
				params.height = (int)(BASE_SIZE_ICON * scale);
				params.width = (int)(BASE_SIZE_ICON * scale);
				params.leftMargin = (int)(BASE_X_ITEM_ICON * scale);
				
				holder.tempText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_CONTENT * scale);
				holder.context.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_CONTENT * scale);
				params = (RelativeLayout.LayoutParams) holder.context.getLayoutParams();
				params.leftMargin = (int)(BASE_X_ITEM_CONTENT * scale);
				
				param = (LinearLayout.LayoutParams) holder.failedIcon.getLayoutParams();
				param.width = (int)(BASE_FAILED_ICON_WIDTH * scale);
				param.height = (int)(BASE_FAILED_ICON_HEIGHT * scale);
				
				holder.failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The height is ignored: every size follows the width alone. Example: width 1484 gives
		// scale 2, doubling every base size.
		float scale = w / BASE_WIDTH;
		relayoutChild(scale);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
}
