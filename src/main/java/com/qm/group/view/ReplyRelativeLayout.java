/*
 * Runs a reply input bar whose children come from the inflated layout. onFinishInflate wires the
 * text field, the emoji grid fed by FaceConversionUtil, and the thumbnail strip. Clicks on the
 * field, the emoji button and the image button each close the other two of keyboard, emoji grid
 * and image strip. Picked images arrive through addBitmap, which keeps bitmapPaths and the
 * thumbnail views in step. The owner supplies a Callback that opens the image picker.
 */
package com.qm.group.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qm.group.adapter.FaceAdapter;
import com.qm.group.bean.EmojiBean;
import com.qm.group.common.FaceConversionUtil;
import com.qm.group.common.GroupUtils;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

/**
 * 回复输入框：文字（含表情面板）与待上传图片。子控件来自布局（group_view_reply），
 * 收起时的高度为 getMinHeight()。
 */
public class ReplyRelativeLayout extends RelativeLayout implements View.OnClickListener {

	public interface Callback {
		/** 请求选择图片（相册/拍照） */
		void showViewSelectedImage();
	}

	/** 待上传图片的本地路径 */
	public ArrayList<String> bitmapPaths = new ArrayList<String>();
	protected EditText edit;
	private View btnImg;
	private GridView faceView;
	private View imgView;
	private LinearLayout imgLayout;
	private Callback callback;
	private boolean postEnabled = true;
	private CharSequence defaultHint;

	public ReplyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		edit = (EditText) findViewById(R.id.group_input_edit);
		// The layout's hint is saved so clearContent can restore it when given null.
		defaultHint = edit.getHint();
		edit.setOnClickListener(this);
		findViewById(R.id.group_input_face).setOnClickListener(this);
		btnImg = findViewById(R.id.group_input_img);
		btnImg.setOnClickListener(this);
		imgView = findViewById(R.id.group_input_imgview);
		imgLayout = (LinearLayout) findViewById(R.id.group_input_imgs);
		findViewById(R.id.group_input_imgadd).setOnClickListener(this);
		faceView = (GridView) findViewById(R.id.group_input_facegrid);
		// The grid shows FaceConversionUtil's list, so a click position maps straight to the
		// EmojiBean at that position.
		final FaceAdapter adapter = new FaceAdapter(getContext(), FaceConversionUtil.getInstace(getContext()).getFaceList());
		faceView.setAdapter(adapter);
		faceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FaceConversionUtil.getInstace(getContext()).onFaceClick(edit, (EmojiBean) adapter.getItem(position));
			}
		});
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** 收起状态（只有输入行）的高度 */
	public int getMinHeight() {
		return getResources().getDimensionPixelSize(R.dimen.group_reply_bar_height);
	}

	public void hiddenImgBtn() {
		btnImg.setVisibility(View.GONE);
	}

	public void hideImm() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	public void hideFaceView() {
		faceView.setVisibility(View.GONE);
	}

	public void hideImgView() {
		imgView.setVisibility(View.GONE);
	}

	public boolean isPostEnabled() {
		return postEnabled;
	}

	public void setPostEnabled(boolean enabled) {
		// Disabling also disables the text field; postEnabled itself is only reported back through
		// isPostEnabled.
		postEnabled = enabled;
		edit.setEnabled(enabled);
	}

	public String getContent() {
		return edit.getText().toString();
	}

	public void addBitmap(String path) {
		// The thumbnail is loaded first; if it comes back null, the path is not recorded and
		// nothing is shown.
		final int size = getResources().getDimensionPixelSize(R.dimen.group_input_img_size);
		Bitmap bm = GroupUtils.loadBitmapFileThumb(path, size);
		if (bm == null) return;
		bitmapPaths.add(path);
		final ImageView img = new ImageView(getContext());
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setImageBitmap(bm);
		img.setTag(path);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a thumbnail removes it; List.remove(Object) drops the first equal path,
				// so with a duplicated path only one entry goes.
				bitmapPaths.remove(v.getTag());
				imgLayout.removeView(v);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		// The gap is an eighth of the thumbnail size, e.g. 80px thumbnails get a 10px right
		// margin.
		params.rightMargin = size / 8;
		// Inserted before the last child, so that child stays at the end; clearContent depends on
		// this when it keeps exactly one child.
		imgLayout.addView(img, imgLayout.getChildCount() - 1, params);
		imgView.setVisibility(View.VISIBLE);
	}

	/** 清空输入与图片；hint 不为null时作为提示（如"回复xx"） */
	public void clearContent(String hint) {
		edit.setText("");
		edit.setHint(hint == null ? defaultHint : hint);
		// Paths and thumbnail views are cleared together; the loop removes from the front until
		// only the final child is left.
		bitmapPaths.clear();
		while (imgLayout.getChildCount() > 1) imgLayout.removeViewAt(0);
	}

	/**
	 * Closes both panels, then focuses the field and asks InputMethodManager to show the keyboard.
	 */
	public void startEdit() {
		hideFaceView();
		hideImgView();
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.showSoftInput(edit, 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.group_input_edit) {
			hideFaceView();
			hideImgView();
		} else if (id == R.id.group_input_face) {
			hideImm();
			hideImgView();
			faceView.setVisibility(faceView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.group_input_img) {
			hideImm();
			hideFaceView();
			// With no images yet, the button goes straight to the picker; otherwise it toggles the
			// strip, whose imgadd view opens the picker for more.
			if (bitmapPaths.isEmpty()) {
				if (callback != null) callback.showViewSelectedImage();
			} else {
				imgView.setVisibility(imgView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		} else if (id == R.id.group_input_imgadd) {
			if (callback != null) callback.showViewSelectedImage();
		}
	}
}
