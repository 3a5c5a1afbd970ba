/*
 * Builds a square thumbnail tile for an audio album and binds it to a resource, wrapping a single
 * audio as a one-item album. setupView creates every child view once, positioned around the
 * thumbnail: a hidden top spacer, a download tag at top-right, a selector at top-left, a
 * translucent info strip along the bottom with an icon and point text, a play icon at
 * bottom-right, and the name below. setData is called for each resource to fill these views and
 * toggle their visibility. onClick either toggles selection through ISelectInterface while select
 * mode is on, or opens the album. Passing a non-null ISelectInterface switches the tile to its
 * selection variant, which hides the info strip, the play icon and the download tag.
 */
package com.qm.audio.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.bean.XbResource;
import com.qm.common.Constant;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.helper.DatabaseHelper;
import com.qm.park.ui.ISelectInterface;
import com.fennovo.qmpark.R;

/**
 * blocks内的音频专辑item界面
 * 
 */
public class BlockAudioItemUI_Series extends RelativeLayout implements IXbResUI, View.OnClickListener {

	private static final int BASE_THUMB_WIDTH = 220;
	private static final int BASE_THUMB_HEIGHT = 220;
	private static final int BASE_PLAYICON_SIZE = 60;
	private static final int BASE_PLAYICON_MARGIN = 8;
	private static final int BASE_DOWNTAG_SIZE = 60;

	private static final int BASE_SELECTER_SIZE=42;
	
	private static final int COLOR_INFO_BGCOLOR = 0x4D000000;
	private static final int COLOR_INFO_TEXTCOLOR = Color.WHITE;
	private static final int BASE_INFO_TEXTSIZE = 28;
	private static final int BASE_INFO_PADDING = 6;

	private static final int BASE_NAME_PADDINGV = 24;
	private static final int BASE_NAME_TEXTSIZE = 28;
	private static final int COLOR_NAME_TEXTCOLOR = 0xFF666666;

	private ImageView thumbView;
	private TextView pointView;
	private TextView nameView;
	private View selectorView;

	private View downTag;
	private View topPaddingView;
	private final Context context;
	private AudioAlbum album;
	private ISelectInterface selectInterface=null;

	public BlockAudioItemUI_Series(final Context context, final float uiScale, final boolean needPaddingH) {
		super(context);
		this.context = context;
		setupView(uiScale, needPaddingH);
	}

	public BlockAudioItemUI_Series(final Context context, final float uiScale, final boolean needPaddingH,ISelectInterface selectInterface) {
		super(context);
		this.context = context;
		// Must be assigned before setupView runs, because setupView's last step checks it to hide
		// the info strip and play icon; the other constructor leaves it null.
		this.selectInterface = selectInterface;
		setupView(uiScale, needPaddingH);
	}
	
	public void setupView(final float uiScale, final boolean needPaddingH) {
		setOnClickListener(this);
		if (needPaddingH) {
			// Horizontal padding scales with the UI, e.g. uiScale 0.5 gives 13 px on each side.
			int padding=(int) (26 * uiScale);
			setPadding(padding,0,padding,0);
		}

		topPaddingView = new View(context);
		topPaddingView.setId(R.id.blockui_toppadding);
		// A 1-pixel-wide spacer whose height is 26 scaled pixels; it starts GONE and setData shows
		// it only when needTopPadding is true.
		RelativeLayout.LayoutParams topPaddingViewLP = new RelativeLayout.LayoutParams(1, (int) (26 * uiScale));
		topPaddingView.setLayoutParams(topPaddingViewLP);
		topPaddingView.setVisibility(View.GONE);
		addView(topPaddingView);

		thumbView = new ImageView(context);
		thumbView.setId(R.id.videoitemui_thumb);
		thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
		thumbView.setBackgroundColor(0xFFCCCCCC);
		// The thumbnail is square at 220 scaled pixels, e.g. 330 x 330 px at uiScale 1.5, and the
		// other views anchor to its id.
		RelativeLayout.LayoutParams thumbViewLP = new RelativeLayout.LayoutParams((int) (BASE_THUMB_WIDTH * uiScale),
				(int) (BASE_THUMB_HEIGHT * uiScale));
		// Anchoring below the spacer lets setData push the whole tile down just by making the
		// spacer visible.
		thumbViewLP.addRule(RelativeLayout.BELOW, R.id.blockui_toppadding);
		thumbView.setLayoutParams(thumbViewLP);
		addView(thumbView);

		int size;
		size = (int) (BASE_DOWNTAG_SIZE * uiScale);
		downTag = new View(context);
		downTag.setBackgroundResource(R.drawable.park_audio_series_downtag);
		RelativeLayout.LayoutParams downTagLP = new RelativeLayout.LayoutParams(size, size);
		downTagLP.addRule(RelativeLayout.ALIGN_TOP, R.id.videoitemui_thumb);
		downTagLP.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
		downTag.setLayoutParams(downTagLP);
		// Hidden by default; setData shows it only for downloaded albums, and never in the
		// selection variant.
		downTag.setVisibility(View.GONE);
		addView(downTag);
		
		selectorView = new View(context);
		selectorView.setBackgroundResource(R.drawable.park_mydownload_selector_icon);
		size = (int) (BASE_SELECTER_SIZE * uiScale);
		RelativeLayout.LayoutParams selectorViewLP = new RelativeLayout.LayoutParams(size, size);
		selectorViewLP.addRule(RelativeLayout.ALIGN_TOP, R.id.videoitemui_thumb);
		selectorViewLP.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
		// Both margins are 10 scaled pixels, inset from the thumbnail's top-left corner;
		// visibility is decided later in setData.
		selectorViewLP.leftMargin=selectorViewLP.topMargin=(int) (10*uiScale);
		
		selectorView.setLayoutParams(selectorViewLP);
		addView(selectorView);
		
		

		// The strip is aligned to the thumbnail's left, right and bottom edges, so it spans the
		// thumbnail's width as an overlay.
		RelativeLayout infoLayout = new RelativeLayout(context);
		int padding = (int) (BASE_INFO_PADDING * uiScale);
		infoLayout.setPadding(padding, padding, padding, padding);
		infoLayout.setBackgroundColor(COLOR_INFO_BGCOLOR);
		RelativeLayout.LayoutParams infoLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		infoLayoutLP.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
		infoLayoutLP.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
		infoLayoutLP.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.videoitemui_thumb);
		infoLayout.setLayoutParams(infoLayoutLP);
		addView(infoLayout);

		View recommendIcon = new View(context);
		recommendIcon.setId(R.id.videoitemui_recommend);
		size = (int) (BASE_INFO_TEXTSIZE * uiScale);
		// Sized to the info text size so the icon matches the height of the point text beside it.
		RelativeLayout.LayoutParams recommendIconLP = new RelativeLayout.LayoutParams(size, size);
		recommendIconLP.addRule(RelativeLayout.CENTER_VERTICAL);
		recommendIcon.setLayoutParams(recommendIconLP);
		recommendIcon.setBackgroundResource(R.drawable.park_today_recommend_white);
		infoLayout.addView(recommendIcon);

		pointView = new TextView(context);
		// Pixel units apply uiScale directly instead of the system font scaling of sp.
		pointView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INFO_TEXTSIZE * uiScale);
		pointView.setTextColor(COLOR_INFO_TEXTCOLOR);
		RelativeLayout.LayoutParams pointViewLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pointViewLP.addRule(RelativeLayout.RIGHT_OF, R.id.videoitemui_recommend);
		pointViewLP.addRule(RelativeLayout.CENTER_VERTICAL);
		pointView.setLayoutParams(pointViewLP);
		infoLayout.addView(pointView);

		View playView = new View(context);
		playView.setBackgroundResource(R.drawable.park_audio_series_playicon);
		size = (int) (BASE_PLAYICON_SIZE * uiScale);
		RelativeLayout.LayoutParams playViewLP = new RelativeLayout.LayoutParams(size, size);
		playViewLP.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
		playViewLP.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.videoitemui_thumb);
		// Inset 8 scaled pixels from the thumbnail's bottom-right corner.
		playViewLP.bottomMargin = playViewLP.rightMargin = (int) (BASE_PLAYICON_MARGIN * uiScale);
		playView.setLayoutParams(playViewLP);
		addView(playView);

		nameView = new TextView(context);
		nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
		nameView.setGravity(Gravity.CENTER);
		padding = (int) (BASE_NAME_PADDINGV * uiScale);
		nameView.setPadding(0, padding, 0, padding);
		// Long names wrap to at most two lines and end with an ellipsis.
		nameView.setMaxLines(2);
		nameView.setEllipsize(TextUtils.TruncateAt.END);

		RelativeLayout.LayoutParams nameViewLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		nameViewLP.addRule(RelativeLayout.BELOW, R.id.videoitemui_thumb);
		nameViewLP.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
		nameViewLP.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
		nameView.setLayoutParams(nameViewLP);
		addView(nameView);
		
		if (selectInterface != null) {
			infoLayout.setVisibility(View.GONE);
			playView.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Clicks before setData has bound an album do nothing.
		if (album != null) {
			boolean isSelectMode=false;
			if (selectInterface!=null) {
				isSelectMode=selectInterface.isSelectMode();
			}
			if (isSelectMode) {
				if (selectInterface!=null) {
					// changeSelected returns the new selected state for this orid, and the
					// selector's look follows it.
					selectorView.setSelected(selectInterface.changeSelected(album.getOrid()));
				}
			}else {
				XbResourceType.startResourceActivity(context, album);
			}
		}
	}

	@Override
	public int getResType() {
		// With no bound album, reports the series type derived from XBRESTYPE_TINGTING.
		return album != null ? album.getResType() : XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_TINGTING);
	}

	@Override
	public void setData(final XbResource res, final int blockResType, final boolean needTopPadding) {
		try {
			// A res that is not an AudioAlbum makes the cast throw; the catch leaves album null so
			// the AudioBean branch below can run.
			this.album = (AudioAlbum) res;
		} catch (Exception e) {
			e.printStackTrace();
			this.album = null;
		}

		// 单个音频包装成只含一项的专辑
		if (this.album == null && res instanceof AudioBean) {
			AudioBean ab = (AudioBean) res;
			// The album's type is the series type derived from the audio's own type; its name,
			// orid and point are copied, and its download flag is set only when the audio's state
			// is DOWNSTATE_DOWNLOADED.
			album = new AudioAlbum(XbResourceType.getSeriesType(ab.getResType()));
			album.setName(ab.getName());
			album.setOrid(ab.getOrid());
			album.addItem(ab);
			album.setPoint(ab.getPoint());

			if (ab.getDownstate() == XbResource.DOWNSTATE_DOWNLOADED) {
				album.setDownloadByAudioBean(true);
			} else {
				album.setDownloadByAudioBean(false);
			}
		}

		if (album == null) {
			// An unusable resource hides the whole tile, leaving the child views unchanged.
			setVisibility(View.GONE);
		} else {
			try {
				// The mark comes from the database by orid and type; any exception here is
				// swallowed so the tile still renders.
				Manager manager = Manager.getInstanceCanNull();
				DatabaseHelper helper = null;
				if (manager != null) {
					helper = manager.getDatabaseHelper();
				}
				album.setMark(helper.getAudioAlbumMark(album.getOrid(), album.getResType()));
			} catch (Exception e) {
			}

			setVisibility(View.VISIBLE);
			if (needTopPadding) {
				topPaddingView.setVisibility(View.VISIBLE);
			} else {
				topPaddingView.setVisibility(View.GONE);
			}
			// The app mode picks both the thumbnail source and the download flag: the four listed
			// modes use the orid-keyed URL and isDownloadByAudioBean, every other mode uses
			// getThumbUrl and isDownload.
			switch (Constant.TJ_APPMODE) {
			case ENUM_APPMODE_DEV:
			case ENUM_APPMODE_PRO:
			case ENUM_APPMODE_PRO_DEMO:
			case ENUM_APPMODE_ALI:
				ImageHelper.setImageWithCache(album.getYclrcThumbUrl(false, album.getOrid()), thumbView, -1, false, true, 0f);
				// Skipped in the selection variant, where the tag stays GONE from setupView.
				if (selectInterface==null) {
					downTag.setVisibility(album.isDownloadByAudioBean() ? View.VISIBLE : View.GONE);
				}
				break;
			default:
				ImageHelper.setImageWithCache(album.getThumbUrl(false), thumbView, -1, false, true, 0f);
				if (selectInterface==null) {
					downTag.setVisibility(album.isDownload() ? View.VISIBLE : View.GONE);
				}
				break;
			}

			pointView.setText(album.getPointStr());
			nameView.setText(album.getName());
			
			// The selector shows only while select mode is on, and its checked state is restored
			// from isSelected each time a tile is rebound.
			if (selectInterface!=null && selectInterface.isSelectMode()) {
				selectorView.setVisibility(View.VISIBLE);
				selectorView.setSelected(selectInterface.isSelected(album.getOrid()));
			} else {
				selectorView.setVisibility(View.GONE);
			}
		}
	}
}
