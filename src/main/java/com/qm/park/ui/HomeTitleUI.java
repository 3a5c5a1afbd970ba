/*
 * Builds a title bar with a fixed, scaled height. It has a centered single-line title, a back icon
 * on the left and a right-hand slot shared by a search icon, a text option and an image option.
 * Static setup methods pick the flags, construct the bar and add it to a parent RelativeLayout,
 * and setTitle and setOptionImg later decide which right-hand control is visible. Back, search,
 * the text option and images added by setOptionImg report clicks through onClick to the Callback.
 * In a child-app build on a main page, the back icon is hidden and, when the identify's mini
 * version is above a threshold, a right-hand button opens a market page or a download link.
 */
package com.qm.park.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.Identify;
import com.qm.common.Manager;
import com.qm.park.common.Constant;
import com.fennovo.qmpark.R;

public class HomeTitleUI extends RelativeLayout implements View.OnClickListener {

	/**
	 * Base sizes are pixels at scale 1; every use multiplies by uiScale and truncates to int, so
	 * BASE_HEIGHT 110 at uiScale 1.5 gives 165 px.
	 */
	private static final int BASE_HEIGHT = 110;
	private static final int BASE_TEXT_SIZE = 45;
	private static final int BASE_OPTIONTEXT_SIZE = 30;

	private static final int COLOR_BG = 0xfffecd06;
	private static final int COLOR_TEXT = 0xffffffff;

	private static final int BASE_SEARCH_WIDTH = 117;
	private static final int BASE_SEARCH_HEIGHT = 110;
	private static final int BASE_SEARCH_PADDINGH = 35;
	private static final int BASE_SEARCH_PADDINGV = 31;

	private static final int BASE_BACK_WIDTH = 116;
	private static final int BASE_BACK_HEIGHT = 110;
	private static final int BASE_BACK_PADDINGH = 42;
	private static final int BASE_BACK_PADDINGV = 32;

	/**
	 * Receives the bar's clicks; onOptionClick fires both for the text option and for an image set
	 * through setOptionImg.
	 */
	public interface Callback {
		public void onSeachClick();

		public void onBackClick();

		public void onOptionClick();
	}

	private final LinearLayout centerView;
	private final TextView textView;
	private final TextView optionView;
	private final ImageView searchView;
	/**
	 * Not final: it is null, the market button built in the constructor (tagged "more"), or the
	 * image last added by setOptionImg.
	 */
	private ImageView optionImg;
	private final ImageView backView;
	private final Callback callback;
	/**
	 * Bar height in pixels, computed once as BASE_HEIGHT times uiScale and returned by
	 * getRealHeight.
	 */
	private final int realHeight;
	private final float uiScale;

	/**
	 * showBack and hasSearch set the starting visibility of the back and search icons; isMainPage
	 * only matters in a child-app build.
	 */
	public HomeTitleUI(Activity act, float uiScale, Callback callback, boolean showBack, boolean hasSearch, boolean isMainPage) {
		// Views are built on the application context; act is used only by the market button, to
		// start an activity and set its transition.
		super(act.getApplicationContext());
		final Context context = act.getApplicationContext();
		this.realHeight = (int) (BASE_HEIGHT * uiScale);
		this.callback = callback;
		this.uiScale = uiScale;

		setBackgroundColor(COLOR_BG);

		// layout style
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (BASE_HEIGHT * uiScale));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		setLayoutParams(layoutParams);

		// inner view
		{
			// center view for text
			centerView = new LinearLayout(context);
			centerView.setOnClickListener(this);
			centerView.setGravity(Gravity.CENTER);
			centerView.setOrientation(LinearLayout.HORIZONTAL);
			// The left and right padding equal the back and search widths, which reserves room for
			// the side icons so the centered title does not run under them.
			centerView.setPadding(
					(int) (BASE_BACK_WIDTH * uiScale), // left
					0, // top
					(int) (BASE_SEARCH_WIDTH * uiScale), // right
					0); // bottom
			RelativeLayout.LayoutParams cvp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			cvp.addRule(RelativeLayout.CENTER_IN_PARENT);
			centerView.setLayoutParams(cvp);
			addView(centerView);

			// text
			{
				textView = new TextView(context);
				textView.setTextColor(COLOR_TEXT);
				textView.setSingleLine();
				// With a single line and an end ellipsis, a long title is cut short instead of
				// wrapping beyond the fixed height.
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXT_SIZE * uiScale);
				LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(tvp);
				centerView.addView(textView);
			}

			// search
			{
				searchView = new ImageView(context);
				// The ids let onClick tell the views apart; optionImg gets no id and is matched by
				// reference instead.
				searchView.setId(R.id.titleuisearch);
				final int sh = (int) (BASE_SEARCH_PADDINGH * uiScale);
				final int sv = (int) (BASE_SEARCH_PADDINGV * uiScale);
				searchView.setPadding(sh, sv, sh, sv);
				final RelativeLayout.LayoutParams sip = new RelativeLayout.LayoutParams(
						(int) (BASE_SEARCH_WIDTH * uiScale),
						(int) (BASE_SEARCH_HEIGHT * uiScale));
				// Search, the text option and the option image all align to the parent's right
				// edge and share one slot, so the code hides the others before showing one of
				// them.
				sip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				searchView.setImageResource(R.drawable.park_title_search);
				searchView.setLayoutParams(sip);
				searchView.setOnClickListener(this);
				searchView.setVisibility(VISIBLE);
				if (!hasSearch) {
					searchView.setVisibility(GONE);
				}
				addView(searchView);
			}

			// option
			{
				optionView = new TextView(context);
				optionView.setOnClickListener(this);
				optionView.setId(R.id.titleuioption);
				optionView.setGravity(Gravity.CENTER);
				optionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_OPTIONTEXT_SIZE * uiScale);
				optionView.setTextColor(COLOR_TEXT);
				final int ph = (int) (BASE_SEARCH_PADDINGH * uiScale);
				optionView.setPadding(ph, 0, ph, 0);
				RelativeLayout.LayoutParams olp = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						(int) (BASE_HEIGHT * uiScale));
				olp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				optionView.setLayoutParams(olp);
				addView(optionView);
				// Starts hidden; only setTitle with a non-null rightTitle makes it visible.
				optionView.setVisibility(GONE);
			}

			// back
			{
				backView = new ImageView(context);
				backView.setId(R.id.titleuiback);
				final int ph = (int) (BASE_BACK_PADDINGH * uiScale);
				final int pv = (int) (BASE_BACK_PADDINGV * uiScale);
				backView.setPadding(ph, pv, ph, pv);
				final RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(
						(int) (BASE_BACK_WIDTH * uiScale),
						(int) (BASE_BACK_HEIGHT * uiScale));
				blp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				backView.setLayoutParams(blp);
				backView.setImageResource(R.drawable.park_title_back);
				backView.setOnClickListener(this);
				if (showBack) {
					backView.setVisibility(VISIBLE);
				} else {
					backView.setVisibility(GONE);
				}
				addView(backView);
			}
			
			// Runs after the hasSearch check, so a child-app build hides search even when
			// hasSearch is true.
			if (Constant.isChildApp()) {
				searchView.setVisibility(GONE);
			}
			
			if (Constant.isChildApp() && isMainPage) {
				backView.setVisibility(GONE);
				boolean isNeedShow = false;
				// With no identify, isNeedShow stays false and no market button is added.
				Identify identify = Manager.getIdentify();
				if (identify != null) {
					long currentVersion = identify.getVersion().getVersionMini();
					isNeedShow = currentVersion > 20150602;
				}

				if (isNeedShow) {
					// button leading to the full park app
					{
						final int width = (int) (BASE_SEARCH_WIDTH * uiScale);
						final int height = (int) (BASE_SEARCH_HEIGHT * uiScale);
						final int sh = (int) (28 * uiScale);
						final int sv = (int) (25 * uiScale);
						optionImg = new ImageView(context);
						// The "more" tag marks this view as the market button, so setOptionImg
						// refuses to replace it.
						optionImg.setTag("more");
						optionImg.setScaleType(ImageView.ScaleType.FIT_XY);
						optionImg.setPadding(sh, sv, sh, sv);
						optionImg.setImageResource(R.drawable.park_title_downpark);
						final RelativeLayout.LayoutParams sip = new RelativeLayout.LayoutParams(
								width,
								height);
						sip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						optionImg.setLayoutParams(sip);
						// This listener handles the click itself and never reaches the Callback.
						optionImg.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									// First tries the market details page, launched with
									// FLAG_ACTIVITY_NEW_TASK.
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.qm.park"));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									act.startActivity(intent);
									// Called right after startActivity so the new screen slides in
									// with these animations.
									act.overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
								} catch (ActivityNotFoundException e1) {
									// no market app: open the download page instead
									String url = Constant.APK_URL
											+ "?pid=" + Constant.PID + "&suberId="
											+ Manager.getIdentify().getUid() + "&versionCode="
											+ Manager.getIdentify().getVersion().getVersionCode() + "&did="
											+ Manager.getIdentify().getDid() + "&appId=" + 100;
									// Reached only when no app handles the market URI. The
									// fallback query reads Manager.getIdentify() again at click
									// time and opens the URL as a plain view intent. If that also
									// has no handler, the exception is caught and the click does
									// nothing.
									Intent i = new Intent();
									i.setAction(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									try {
										act.startActivity(i);
									} catch (ActivityNotFoundException e2) {
									}
								}

							}
						});
						addView(optionImg);
					}
				}
			}
		}

	}
	
	/**
	 * The argument goes straight to setBackgroundColor, so it is used as an ARGB color value that
	 * replaces COLOR_BG.
	 */
	public void setUIBg(int bgId){
		setBackgroundColor(bgId);
	}

	/**
	 * Builds a bar with search shown and the main-page case off.
	 */
	public static HomeTitleUI setup(Activity act, RelativeLayout parent, float uiScale, Callback callback,
			boolean showBack) {
		final HomeTitleUI view = new HomeTitleUI(act, uiScale, callback, showBack, true, false);
		parent.addView(view);
		return view;
	}

	/**
	 * Builds a bar with search hidden and the main-page case off.
	 */
	public static HomeTitleUI setupForMyArt(Activity act, RelativeLayout parent, float uiScale, Callback callback,
			boolean showBack) {
		final HomeTitleUI view = new HomeTitleUI(act, uiScale, callback, showBack, false, false);
		parent.addView(view);
		return view;
	}

	/**
	 * Builds a bar with search hidden and the main-page case off.
	 */
	public static HomeTitleUI setupWithoutSearch(Activity act, RelativeLayout parent, float uiScale, Callback callback,
			boolean showBack) {
		final HomeTitleUI view = new HomeTitleUI(act, uiScale, callback, showBack, false, false);
		parent.addView(view);
		return view;
	}

	/**
	 * Puts an image drawable in the right-hand slot; width and height are the image's base size,
	 * which is fitted to BASE_HEIGHT and then scaled. Returns false and changes nothing while the
	 * market button holds the slot; otherwise it hides search and the text option and returns
	 * true.
	 */
	public boolean setOptionImg(int id, int width, int height) {
		if (optionImg != null && optionImg.getTag() != null && "more".equals(optionImg.getTag())) {
			return false;
		}

		if (searchView != null) {
			searchView.setVisibility(GONE);
		}

		if (optionView != null) {
			optionView.setVisibility(GONE);
		}

		int _width = width;
		int _height = height;
		// A taller image is shrunk to BASE_HEIGHT keeping its ratio, so 200 by 220 becomes 100 by
		// 110.
		if (_height > BASE_HEIGHT) {
			_width = _width * BASE_HEIGHT / _height;
			_height = BASE_HEIGHT;
		}
		// The leftover height becomes equal padding on all sides, halved with integer division
		// before scaling. At uiScale 2, a 60 by 50 image gives offset (110-50)/2*2 = 60, so the
		// view is 240 by 220, matching the bar height.
		int offset = (int) ((BASE_HEIGHT - _height) / 2 * uiScale);
		width = (int) (_width * uiScale) + offset * 2;
		height = (int) (_height * uiScale) + offset * 2;

		// Each call adds a new view; its clicks go to onClick, which matches it by reference.
		optionImg = new ImageView(getContext());
		optionImg.setScaleType(ImageView.ScaleType.FIT_XY);
		optionImg.setPadding(offset, offset, offset, offset);
		optionImg.setImageResource(id);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		optionImg.setLayoutParams(layoutParams);
		optionImg.setOnClickListener(this);
		addView(optionImg);
		return true;
	}

	public static HomeTitleUI setup(Activity act, RelativeLayout parent, float uiScale, Callback callback,
			boolean showBack, int isMainPage) {
		HomeTitleUI view;
		// Only the value 1 means main page; any other value builds a normal bar.
		if (isMainPage == 1) {
			view = new HomeTitleUI(act, uiScale, callback, showBack, true, true);
		} else {
			view = new HomeTitleUI(act, uiScale, callback, showBack, true, false);
		}
		parent.addView(view);
		return view;
	}

	/**
	 * 是否显示搜索button
	 */
	public static HomeTitleUI setup(Activity act, RelativeLayout parent, float uiScale, Callback callback,
			boolean showBack, boolean hasSearch) {
		// Like the five-argument setup, but the caller chooses search visibility.
		final HomeTitleUI view = new HomeTitleUI(act, uiScale, callback, showBack, hasSearch, false);
		parent.addView(view);
		return view;
	}

	/**
	 * 是否显示搜索button
	 */
	public static HomeTitleUI setup(Activity act, RelativeLayout parent, float uiScale, Callback callback,
			boolean showBack, boolean hasSearch, int isMainPage) {
		HomeTitleUI view;
		// Only the value 1 means main page; any other value builds a normal bar.
		if (isMainPage == 1) {
			view = new HomeTitleUI(act, uiScale, callback, showBack, hasSearch, true);
		} else {
			view = new HomeTitleUI(act, uiScale, callback, showBack, hasSearch, false);
		}
		parent.addView(view);
		return view;
	}

	/**
	 * Sets the title and hides the text option; the search icon and option image keep their
	 * current visibility.
	 */
	public void setTitle(String title) {
		textView.setText(title);
		optionView.setVisibility(GONE);
	}

	/**
	 * With a null rightTitle only the title changes; otherwise search and the option image are
	 * hidden and the text option shows rightTitle.
	 */
	public void setTitle(String title, String rightTitle) {
		textView.setText(title);
		if (rightTitle != null) {
			if (searchView != null) {
				searchView.setVisibility(GONE);
			}
			if (optionImg != null) {
				optionImg.setVisibility(GONE);
			}
			optionView.setText(rightTitle);
			optionView.setVisibility(VISIBLE);
		}
	}
 
	/**
	 * Dispatches by id for back, search and the text option; an image from setOptionImg has no id
	 * and is matched with equals. Clicks on the market button never reach this method.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.titleuisearch) {
			callback.onSeachClick();
		} else if (view.getId() == R.id.titleuiback) {
			callback.onBackClick();
		} else if (view.getId() == R.id.titleuioption) {
			callback.onOptionClick();
		} else if (view.equals(optionImg)) {
			callback.onOptionClick();
		}
	}

	/**
	 * Returns the scaled height fixed at construction, the same value used in the bar's layout
	 * params.
	 */
	public int getRealHeight() {
		return realHeight;
	}

}
