/*
 * Header row for one TodayBlock section: inflates ui_main_section_title, colors its title, detail
 * and "more" views, and sends taps on "more" to callback.openmore with the block's resource type.
 * setup sizes the row to full width and BASE_HEIGHT and, when data is present, calls setData,
 * which picks a theme color from the resource type and passes it with the texts to bindData.
 */
package com.qm.park.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qm.common.XbResourceType;
import com.qm.park.bean.TodayBlock;
import com.fennovo.qmpark.R;
import com.fennovo.qmpark.common.CommonFun;
import com.zhy.autolayout.AutoRelativeLayout;

public class MainSectionTitleUI extends AutoRelativeLayout implements View.OnClickListener {

	
	/**
	 * Rounds to the nearest pixel: scale 1.5 gives 120.5, truncated to 120; computed once when the
	 * class loads.
	 */
	private static final int BASE_HEIGHT=(int)(80*CommonFun.getUiScaleByAutoLayout()+0.5);
	
	private static final int COLOR_BG=0xFFFFFFFF;
	
	/**
	 * Fixed at construction from the block, or -1 when there is none; setData reads this field
	 * rather than the block it is given.
	 */
	private final int resourceType;
	private final ResourceUnitUI.Callback callback;
	
	private AutoRelativeLayout mainLayout;
	private ImageView img_left;
	private TextView text_title;
	private TextView text_detail;
	private TextView btn_more;
	private ImageView img_line;
	
	
	public MainSectionTitleUI(Context context,ResourceUnitUI.Callback callback,TodayBlock data) {
		super(context);
		
		if(data!=null){
			resourceType=data.getResType();
		}
		else{
			resourceType=-1;
		}
		
		setBackgroundColor(COLOR_BG);
		
		mainLayout = (AutoRelativeLayout) View.inflate(context, R.layout.ui_main_section_title, null);
		addView(mainLayout);
		
		img_left = (ImageView) mainLayout.findViewById(R.id.main_section_title_ui_img_left);
		
		text_title = (TextView)mainLayout.findViewById(R.id.main_section_title_ui_text_title);
		text_title.setTextColor(0xFF8C6239);
		text_detail = (TextView)mainLayout.findViewById(R.id.main_section_title_ui_text_detail);
		text_detail.setTextColor(0xFFA5A5A5);
		btn_more = (TextView)mainLayout.findViewById(R.id.main_section_title_ui_btn_more);
		btn_more.setTextColor(0xFFFF5B42);
		btn_more.setOnClickListener(this);
		img_line = (ImageView) mainLayout.findViewById(R.id.main_section_title_ui_img_line);
		
		this.callback=callback;
	}

	@Override
	public void onClick(View v) {
		// Sends -1 when the header was built without data.
		if(v.getId()==R.id.main_section_title_ui_btn_more){
			if(callback!=null)
				callback.openmore(resourceType);
		}
	}
	
	public static MainSectionTitleUI setup(Context context,ResourceUnitUI.Callback callback/*分派的回调器*/,TodayBlock data){
		MainSectionTitleUI view = new MainSectionTitleUI(context,callback,data);
		AutoRelativeLayout.LayoutParams alp = new AutoRelativeLayout.LayoutParams(-1, BASE_HEIGHT);
		view.setLayoutParams(alp);
		if(data!=null){
			view.setData(data);
		}
		return view;
	}
	
	/**
	 * 基于视图的主题颜色，文字和详情绑定到可视图像组件
	 * @param resourceColor 主题颜色资源ID
	 * @param text 标题，为null时不修改
	 * @param textDetail 详情，为null时不修改
	 * @param bHasMore 是否显示“更多”按钮
	 */
	public void bindData(int resourceColor,String text,String textDetail,boolean bHasMore){
		img_left.setBackgroundResource(resourceColor);
		img_line.setBackgroundResource(resourceColor);
		if(text!=null)
			text_title.setText(text);
		if(textDetail!=null)
			text_detail.setText(textDetail);
		btn_more.setEnabled(bHasMore);
		// INVISIBLE keeps the button's space in the layout, and disabling it stops clicks while it
		// is hidden.
		btn_more.setVisibility(bHasMore?View.VISIBLE:View.INVISIBLE);
		
	}

	public void setData(TodayBlock data){
		int resourceColor;
		// default shares the XINGBOOK branch, so any unknown type also gets C8; only
		// XBRESTYPE_VIDEO maps to C1.
		switch(resourceType){
		default:
		case XbResourceType.XBRESTYPE_XINGBOOK:{
			resourceColor = R.color.C8;
			break;
		}
		case XbResourceType.XBRESTYPE_VIDEO:{
			resourceColor=R.color.C1;
			break;
		}
		case XbResourceType.XBRESTYPE_TINGTING:{
			resourceColor = R.color.C8;
			break;
		}
		case -1:{
			resourceColor = R.color.C8;
			break;
		}
		}
		
		// Null names become empty strings so bindData clears the old text instead of leaving it
		// unchanged.
		String name = data.getName()!=null?data.getName():"";
		String subName = data.getSubName()!=null?data.getSubName():"";
		bindData(resourceColor, name, subName, data.getHasMore());
	}
}
