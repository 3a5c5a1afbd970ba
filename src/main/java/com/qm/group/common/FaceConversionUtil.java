/*
 * Builds the emoji table once as a lazy singleton. The constructor pairs each drawable id with the
 * text code at the same index, fills the panel list, and hands the id-to-code map to FaceReplace.
 * onFaceClick then edits an EditText, inserting a code that FaceReplace renders as an image, or
 * deleting a whole known code as one unit.
 */
package com.qm.group.common;

import android.content.Context;
import android.text.Editable;
import android.util.SparseArray;
import android.widget.EditText;

import com.qm.group.bean.EmojiBean;
import com.fennovo.qmpark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * desp:表情表（文字码与图片对应），首次取实例时载入并初始化 FaceReplace，可在非UI线程调用
 */
public class FaceConversionUtil {

	/**
	 * Index-aligned with FACE_CODES; the constructor loops over FACE_IDS.length, so FACE_CODES
	 * must be at least as long and in the same order.
	 */
	private static final int[] FACE_IDS = {
			R.drawable.emoji_weixiao, R.drawable.emoji_daxiao, R.drawable.emoji_haixiu, R.drawable.emoji_keai,
			R.drawable.emoji_tiaopi, R.drawable.emoji_jingya, R.drawable.emoji_nanguo, R.drawable.emoji_daku,
			R.drawable.emoji_shengqi, R.drawable.emoji_shuijiao, R.drawable.emoji_yiwen, R.drawable.emoji_deyi,
			R.drawable.emoji_guzhang, R.drawable.emoji_woshou, R.drawable.emoji_shengli, R.drawable.emoji_qiang,
			R.drawable.emoji_ruo, R.drawable.emoji_meigui, R.drawable.emoji_taiyang, R.drawable.group_detail_taoxin };
	private static final String[] FACE_CODES = {
			"[微笑]", "[大笑]", "[害羞]", "[可爱]",
			"[调皮]", "[惊讶]", "[难过]", "[大哭]",
			"[生气]", "[睡觉]", "[疑问]", "[得意]",
			"[鼓掌]", "[握手]", "[胜利]", "[强]",
			"[弱]", "[玫瑰]", "[太阳]", "[桃心]" };

	private static FaceConversionUtil instance;

	/** 表情面板的全部表情，末尾为删除键 */
	private final List<EmojiBean> faceList = new ArrayList<EmojiBean>();

	private FaceConversionUtil(Context context) {
		SparseArray<String> faces = new SparseArray<String>();
		for (int i = 0; i < FACE_IDS.length; i++) {
			faces.put(FACE_IDS[i], FACE_CODES[i]);
			EmojiBean bean = new EmojiBean();
			bean.id = FACE_IDS[i];
			bean.character = FACE_CODES[i];
			faceList.add(bean);
		}
		// The delete entry carries only this drawable id and no character; onFaceClick recognises
		// it by the id.
		EmojiBean del = new EmojiBean();
		del.id = R.drawable.group_topic_face_del;
		faceList.add(del);
		FaceReplace.getInstance(context, false).init(faces, context.getApplicationContext());
	}

	/**
	 * Synchronized so that only one instance is built even when the first call comes from a
	 * background thread; the context of that first call is the one used.
	 */
	public static synchronized FaceConversionUtil getInstace(Context context) {
		if (instance == null) {
			instance = new FaceConversionUtil(context);
		}
		return instance;
	}

	public List<EmojiBean> getFaceList() {
		return faceList;
	}

	/**
	 * 表情面板点击：删除键删去光标前的一个表情码或一个字，其它表情把文字码插入光标处并显示为图片
	 */
	public void onFaceClick(EditText edit, EmojiBean bean) {
		Editable text = edit.getText();
		// A negative selection start means there is no cursor, so the edit goes at the end of the
		// text.
		int end = edit.getSelectionStart();
		if (end < 0) end = text.length();
		if (bean.id == R.drawable.group_topic_face_del) {
			if (end == 0) return;
			int start = end - 1;
			// When the character before the cursor is ']', back up to the nearest '[' and widen
			// the deletion only if that span is a known code. For example, "hi[微笑]" with the
			// cursor at the end loses all four code characters, while "a]" loses just ']'.
			if (text.charAt(start) == ']') {
				int open = text.toString().lastIndexOf('[', start);
				if (open >= 0 && isFaceCode(text.subSequence(open, end).toString())) start = open;
			}
			text.delete(start, end);
		} else if (bean.character != null) {
			// The image height is 1.2 times the text size in pixels, e.g. 40px text gives 48.
			int h = (int) (edit.getTextSize() * 1.2f);
			text.insert(end, FaceReplace.getInstance(edit.getContext(), false).replace(bean.character, h));
		}
	}

	private static boolean isFaceCode(String s) {
		for (String code : FACE_CODES) {
			if (code.equals(s)) return true;
		}
		return false;
	}
}
