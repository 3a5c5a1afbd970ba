/*
 * Builds a full-screen dimmed overlay whose white panel, pinned to the bottom by gravity, shows a
 * title and up to four option rows chosen once in the constructor by the has flags. Each row is a
 * divider followed by a horizontal layout with an icon at child 0 and a label at child 1. showView
 * fills the title, stores the item, updates selected and enabled states on whichever rows exist
 * and makes the overlay visible. onClick forwards a row tap, with that stored item, to the current
 * OptionClickListener and then hides the overlay; a tap on the dimmed area only hides it. Pixel
 * sizes come from getScaleSize, which multiplies design values by uiScale.
 */
package com.qm.ting.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qm.common.Manager;
import com.fennovo.qmpark.R;

public class TingListOptionView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * The final size fields here are design units that become pixels only through getScaleSize at
	 * the point of use.
	 */
	public final int title_leftright = 30;
	/**
	 * Both text sizes are overwritten in the constructor, with a pixel size from the dimension
	 * resource and nine tenths of it.
	 */
	public int title_TextSize = 36;
	public int option_TextSzie = 30;
	public final int option_iconSize = 55;
	public final int option_top = 20;
	public final int option_right = 20;
	public final int option_bottom = 20;
	public final int option_left = 20;
	public final int option_textleft = 20;
	public int title_color = 0x9C9C9C9C;
	public final int line_color = 0x22000000;// 分割线颜色
	public final int line_h = 1;// 分割线高度
	private final int bg = 0x33000000;// 背景
	private final int contentBg = 0xffffffff;
	private final Context context;
	private final LinearLayout contentView;
	private LinearLayout option_collect, option_del, option_down,
			option_linkBook;
	public final float uiScale;
	private TextView title;
	private Object item;

	private OptionClickListener listener;

	public TingListOptionView(Activity act, boolean hasDown,
			boolean hasCollect, boolean hasLinkBook, boolean hasDel) {
		super(act.getApplicationContext());
		context = act.getApplicationContext();
		title_TextSize = context.getResources().getDimensionPixelSize(
				R.dimen.ting_item_album_cdlist_name_textsize);
		// Integer math truncates: a 36 px title gives 36 * 9 / 10 = 32 px option text.
		option_TextSzie = title_TextSize * 9 / 10;
		uiScale = Manager.getUiScale(act);
		setBackgroundColor(bg);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// Starts hidden and only showView makes it visible; the bottom gravity keeps the white
		// panel under the dim area at the foot of the screen.
		setVisibility(View.GONE);
		setGravity(Gravity.BOTTOM);
		contentView = new LinearLayout(context);
		{
			contentView.setBackgroundColor(contentBg);
			contentView.setOrientation(LinearLayout.VERTICAL);
			contentView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		addView(contentView);

		// Rows whose flag is false are never created and keep a null field, which setupEnable,
		// setupSelected, showView and onClick all tolerate.
		initView(hasDown, hasCollect, hasLinkBook, hasDel);
		initListener();
	}

	private void initView(boolean hasDown, boolean hasCollect,
			boolean hasLinkBook, boolean hasDel) {
		title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_TextSize);
		title.setTextColor(context.getResources().getColorStateList(
				R.color.ting_list_option_textcolor));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(getScaleSize(title_leftright), getScaleSize(20),
				getScaleSize(title_leftright), getScaleSize(20));
		params.gravity = Gravity.CENTER;
		title.setLayoutParams(params);
		contentView.addView(title);
		// Rows always appear in the order download, collect, related book, delete, whatever order
		// the flags were passed in.
		if (hasDown)
			option_down = addOptionView(1);
		if (hasCollect)
			option_collect = addOptionView(2);
		if (hasLinkBook)
			option_linkBook = addOptionView(3);
		if (hasDel)
			option_del = addOptionView(4);
	}

	/**
	 * Each call appends a divider and then the row to contentView, so every row, including the
	 * first, sits below a separator line.
	 */
	private LinearLayout addOptionView(int option) {
		// An option number outside 1 to 4 keeps this fallback icon and a null label.
		int icon_path = R.drawable.icon;
		String text = null;
		// 添加分割线
		{
			TextView line = new TextView(context);
			line.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					getScaleSize(line_h)));
			line.setBackgroundColor(line_color);
			contentView.addView(line);
		}
		LinearLayout v = new LinearLayout(context);
		{
			v.setOrientation(LinearLayout.HORIZONTAL);
			v.setGravity(Gravity.CENTER_VERTICAL);
			v.setPadding(getScaleSize(option_left), getScaleSize(option_top),
					getScaleSize(option_right), getScaleSize(option_bottom));
			v.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			contentView.addView(v);
		}
		ImageView icon = new ImageView(context);
		{
			icon.setLayoutParams(new LayoutParams(getScaleSize(option_iconSize),
					getScaleSize(option_iconSize)));
			icon.setScaleType(ScaleType.FIT_XY);
		}
		TextView titleView = new TextView(context);
		{
			titleView.setTextColor(context.getResources().getColorStateList(
					R.color.ting_list_option_textcolor));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, option_TextSzie);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(getScaleSize(option_textleft), 0, 0, 0);
			params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
			titleView.setLayoutParams(params);
		}
		switch (option) {
		case 1:// 下载
			icon_path = R.drawable.ting_option_download_selector;
			text = "下载";
			break;
		case 2:// 收藏或取消收藏
			icon_path = R.drawable.ting_option_collect_selector;
			text = "收藏";
			break;
		case 3:// 相关书籍
			icon_path = R.drawable.ting_option_book_selector;
			text = "相关奇米书";
			break;
		case 4:// 删除
			icon_path = R.drawable.ting_option_delete_selector;
			text = "删除";
			break;
		}
		icon.setImageResource(icon_path);
		titleView.setText(text);
		// Child order matters: showView reads child 1 as the TextView when it relabels the collect
		// row.
		v.addView(icon);
		v.addView(titleView);
		// All rows share this view as their listener; onClick tells them apart by comparing
		// against the stored row fields.
		v.setOnClickListener(this);
		return v;
	}

	private void initListener() {
		// A tap on the dimmed area reaches onClick as this view and only hides the overlay.
		setOnClickListener(this);// 点击空白隐藏
		// The no-op default keeps listener non-null, so onClick can call it before setListener is
		// ever used.
		listener = new OptionClickListener() {

			@Override
			public void onLinkBookClick(View v, Object item) {
			}

			@Override
			public void onDownClick(View v, Object item) {
			}

			@Override
			public void onDelClick(View v, Object item) {
			}

			@Override
			public void onCollectClick(View v, Object item) {
			}
		};
	}

	public void setListener(OptionClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Comparing against a null row field is simply false, so rows that were never created
		// never match; clicks from any other view return without hiding.
		if (v.equals(option_collect))
			listener.onCollectClick(v, item);
		else if (v.equals(option_del))
			listener.onDelClick(v, item);
		else if (v.equals(option_down))
			listener.onDownClick(v, item);
		else if (v.equals(option_linkBook))
			listener.onLinkBookClick(v, item);
		else if (!v.equals(this))
			return;
		// Hiding happens after the callback, so the listener still sees the overlay visible.
		setVisibility(View.GONE);
	}

	public void showView(String title, Object item, boolean canDown,
			boolean canDel, boolean isCollectionMode, boolean canLinkBook) {
		this.title.setText(title);
		this.item = item;
		// isCollectionMode true marks the collect row selected and labels it 收藏; false clears the
		// selection and labels it 取消收藏.
		setupSelected(option_collect, isCollectionMode);
		setupEnable(option_del, canDel);
		setupEnable(option_down, canDown);
		setupEnable(option_linkBook, canLinkBook);
		if (option_collect != null) {
			if (isCollectionMode)
				((TextView) option_collect.getChildAt(1)).setText("收藏");
			else
				((TextView) option_collect.getChildAt(1)).setText("取消收藏");
		}
		setVisibility(View.VISIBLE);
	}

	public void showView(String title, Object item) {
		// Enables every row that exists and shows the collect row in collection mode.
		showView(title, item, true, true, true, true);
	}

	/**
	 * The state is copied to the icon and label so their selector drawable and colour state list
	 * follow the row; if the row already has the requested state it returns at once and its
	 * children are left untouched.
	 */
	private void setupEnable(LinearLayout v, boolean isCan) {
		if (v == null)
			return;
		if (isCan) {
			if (v.isEnabled())
				return;
			v.setEnabled(true);
			for (int i = 0; i < v.getChildCount(); i++)
				v.getChildAt(i).setEnabled(true);
		} else {
			if (!v.isEnabled())
				return;
			v.setEnabled(false);
			for (int i = 0; i < v.getChildCount(); i++)
				v.getChildAt(i).setEnabled(false);
		}
	}

	private void setupSelected(LinearLayout v, boolean isSelected) {
		if (v == null)
			return;
		if (isSelected) {
			if (v.isSelected())
				return;
			v.setSelected(true);
			for (int i = 0; i < v.getChildCount(); i++)
				v.getChildAt(i).setSelected(true);
		} else {
			if (!v.isSelected())
				return;
			v.setSelected(false);
			for (int i = 0; i < v.getChildCount(); i++)
				v.getChildAt(i).setSelected(false);
		}
	}

	/**
	 * Rounds by adding 0.5 and truncating, but never lets a non-zero size collapse to 0: with
	 * uiScale 0.4, line_h 1 gives 0.9, truncated to 0 and forced to 1 so the divider stays
	 * visible, while -1 gives 0.1, truncated to 0 and forced to -1.
	 */
	private int getScaleSize(int date) {
		int res = (int) (date * uiScale + 0.5f);
		if (res == 0) {
			if (date == 0)
				res = 0;
			else if (date > 0)
				res = 1;
			else
				res = -1;
		}
		return res;
	}

	/**
	 * Each callback receives the tapped row and the item last passed to showView, and the overlay
	 * hides right after the call returns.
	 */
	public interface OptionClickListener {
		public void onCollectClick(View v, Object item);

		public void onDownClick(View v, Object item);

		public void onDelClick(View v, Object item);

		public void onLinkBookClick(View v, Object item);
	}
}
