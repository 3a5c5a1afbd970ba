/*
 * Shows one saved painting full-screen, with a back button that finishes the activity. The caller
 * passes the image file path as the IMG_PATH extra through startCuActivity. onCreate builds the
 * layout, then loadImg decodes that file, fits it to the display size and sets it on the image
 * view.
 */
package com.qm.paint.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.qm.common.Manager;
import com.qm.park.activity.BaseActivity;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.HomeTitleUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

/**
 * 我的作品详情缩略图
 */
public class MyArtDetailActivity extends BaseActivity {
	public static final String IMG_PATH = "imgPath";
	private RelativeLayout mainLayout;
	private VrPanoramaView panoWidgetView;
	private ImageView backImg;
	private ImageView imgView;
	protected HomeTitleUI titleUI;
	protected String imgPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Context context = getApplicationContext();
		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		imgView = new ImageView(context);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imgView.setLayoutParams(rllp);
		imgView.setBackgroundColor(0xffffffff);
		mainLayout.addView(imgView);
		backImg = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				100, 100);
		params.addRule(RelativeLayout.ALIGN_LEFT);
		params.addRule(RelativeLayout.ALIGN_TOP);
		backImg.setLayoutParams(params);
		backImg.setBackgroundColor(0xffffffff);
		backImg.setBackgroundResource(R.drawable.paint_btn_back);
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mainLayout.addView(backImg);
		AudioPlayingAniUI.setup(this, mainLayout,
				Manager.getUiScale(this), 0, 0, 0, 0);
		setContentView(mainLayout);
		AudioPlayingAniUI.setup(getApplicationContext(), mainLayout,
				Manager.getUiScale(this), 0, 0, 0, 0);
		super.onCreate(savedInstanceState);
		loadImg();
	}

	@Override
	public String getBasePageName() {
		StringBuffer simpleName = new StringBuffer();
		return simpleName.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,
				this, getSimplePageName(), false);
	}

	@Override
	public void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,
				this, getSimplePageName(), true);
	}

	/**
	 * 加载图片
	 */
	private void loadImg() {
		Bundle bundle = getIntent().getExtras();
		Bitmap bitmap;
		// Without the extra, or with a null path, the image view stays empty.
		if (bundle != null && bundle.containsKey(IMG_PATH)) {
			// startCuActivity stores a String, which is Serializable, so this read returns it
			// unchanged.
			imgPath = (String) bundle.getSerializable(IMG_PATH);
			if (imgPath != null) {
				Resources resources = getResources();
				DisplayMetrics dm = resources.getDisplayMetrics();
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				// The target is the full display in pixels, so the shown bitmap has the screen's
				// size and aspect ratio.
				bitmap = resizeBitMapImage(imgPath, width, height);
				imgView.setImageBitmap(bitmap);
			}
		}
	}
	
	public static void startCuActivity(Context context, String imgPath) {
		Intent intent = new Intent(context,
				MyArtDetailActivity.class);
		intent.putExtra(MyArtDetailActivity.IMG_PATH, imgPath);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Decodes the whole file at full size, then ThumbnailUtils.extractThumbnail scales it to cover
	 * the target and crops the centre. A 2000x2000 image on a 1080x1920 screen scales by 0.96 to
	 * 1920x1920 and keeps the middle 1080 columns. A file that cannot be decoded gives null, which
	 * leaves the view without an image.
	 */
	private Bitmap resizeBitMapImage(String filePath, int targetWidth,
			int targetHeight) {
		Bitmap bitMapImage = null;
		bitMapImage = BitmapFactory.decodeFile(filePath);
		bitMapImage = ThumbnailUtils.extractThumbnail(bitMapImage, targetWidth,
				targetHeight);
		return bitMapImage;
	}
}
