/*
 * Drives the drawing board opened from the paradise tab. It draws strokes with the first five
 * tools, then checks a preset colour, the eraser, undo/redo, brush size via the seek bar, grid and
 * picked-colour backgrounds, and clearing. It then saves a named PNG, which is found again through
 * 我的画卷 and its detail page. touch turns a list of points into a single gesture, and the strokes,
 * the seek-bar drag and the colour wheel all go through it. tab clicks the bottom bar and drains
 * the main looper, so the chosen page exists before its views are looked up.
 */
package com.qm.paint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Constant;
import com.qm.paint.activity.MyArtActivity;
import com.qm.paint.activity.MyArtDetailActivity;
import com.qm.paint.view.PaintView;
import com.qm.park.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;

/** 奇米画板：乐园 → 画板，六种笔、颜色、粗细、背景、撤销重做清空、保存；我 → 我的画卷 → 作品详情 */
public class PaintGameActTest extends AppTestBase {
	static void touch(View v, float[][] points) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// The first point is DOWN, the last is UP and every point between is MOVE. A single
			// point yields only DOWN, and two points give DOWN then UP.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share one down time and are 10 ms apart. Each event is recycled after
			// dispatch.
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, points[i][0], points[i][1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	static void line(View v, float y) {
		// A horizontal stroke at height y, from x 20 to 140, in four points.
		touch(v, new float[][] { { 20, y }, { 60, y }, { 100, y }, { 140, y } });
	}

	/** 点击主界面底栏第 index 个标签（0 今日 1 乐园 2 社区 3 我） */
	static void tab(HomeActivity home, int index) {
		// The second child of homebottomui holds the tabs, in the index order given above.
		ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1);
		bar.getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void drawsSavesAndShowsInMyArt() throws Exception {
		// External storage is marked mounted before anything is saved to it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = home();
		tab(home, 1);
		waitFor(() -> home.findViewById(7) != null, 5000);
		home.findViewById(7).performClick();
		PaintGameAct act = next(home);
		PaintView paint = act.findViewById(R.id.paint_main_paintview);
		// The strokes reach x 140 and y 200, so the view must be larger than 150 by 200 for them
		// to land inside.
		assertTrue(paint.getWidth() > 150 && paint.getHeight() > 200);

		int[] tools = { R.id.paint_main_bottom_qianbi, R.id.paint_main_bottom_labi_l, R.id.paint_main_bottom_makebi_r,
				R.id.paint_main_bottom_shuibi, R.id.paint_main_bottom_shuifenbi_r, R.id.paint_main_bottom_erase };
		// Tool i must become painter i. Its stroke runs at y 30, 60, 90, 120 and 150, and each
		// stroke makes undo selectable.
		for (int i = 0; i < 5; i++) {
			click(act, tools[i]);
			assertEquals(i, paint.getCurrentPainter());
			line(paint, 30 + i * 30);
			assertTrue(act.findViewById(R.id.paint_main_top_undo).isSelected());
		}
		// 预置颜色：选第 8 个
		GridView colors = act.findViewById(R.id.paint_main_grid_colors);
		// Position 7 is the eighth preset. The pen colour must equal act.colors[7].
		colors.performItemClick(null, 7, 7);
		assertEquals(act.colors[7], paint.getPenColor());
		// 橡皮：隐藏颜色，改调橡皮大小
		click(act, tools[5]);
		assertEquals(5, paint.getCurrentPainter());
		assertEquals(View.GONE, colors.getVisibility());
		assertEquals(act.getString(R.string.set_ErraseSize), ((TextView) act.findViewById(R.id.paint_main_brushset_tv_title)).getText().toString());
		line(paint, 200);
		// 六笔全部撤销，再重做一笔
		for (int i = 0; i < 6; i++)
			click(act, R.id.paint_main_top_undo);
		assertFalse(act.findViewById(R.id.paint_main_top_undo).isSelected());
		assertTrue(act.findViewById(R.id.paint_main_top_redo).isSelected());
		click(act, R.id.paint_main_top_redo);
		assertTrue(paint.canUndo());

		// 粗细：拖动滑块到最右，笔变粗
		click(act, R.id.paint_main_bottom_qianbi);
		int before = paint.getBrushSize();
		View seek = act.findViewById(R.id.paint_main_adjust_size_seekbar);
		waitFor(() -> seek.getWidth() > 0, 2000);
		// Presses and releases at the right edge, mid-height. This must make the brush exactly
		// four times its previous size.
		touch(seek, new float[][] { { seek.getWidth() - 1, seek.getHeight() / 2f }, { seek.getWidth() - 1, seek.getHeight() / 2f } });
		assertEquals(before * 4, paint.getBrushSize());

		// 背景：田字格，再用取色器选纯色
		click(act, R.id.paint_main_bottom_selectbg);
		click(act, R.id.paint_main_bgselect_tian);
		assertTrue(act.findViewById(R.id.paint_main_bgselect_tian).isSelected());
		click(act, R.id.paint_main_bottom_selectbg);
		click(act, R.id.paint_main_bgselect_color);
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker's wheel is the first child of the dialog content.
		View wheel = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> wheel.getWidth() > 0, 2000);
		float r = wheel.getWidth() / 2f;
		// With r half the wheel's width, the gesture goes down at (1.9r, r) and ends at the centre
		// (r, r). The background must no longer be opaque white, and the dialog must close.
		touch(wheel, new float[][] { { r * 1.9f, r }, { r * 1.9f, r }, { r, r }, { r, r } });
		assertNotEquals(0xffffffff, paint.getBackGroundColor());
		assertFalse(picker.isShowing());

		// 清空
		click(act, R.id.paint_main_top_clear);
		// Clearing empties both undo and redo.
		assertFalse(paint.canUndo() || paint.canRedo());
		line(paint, 100);

		// 保存到 PATH_PAINT 下的 PNG
		click(act, R.id.paint_main_top_save);
		AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
		// The save dialog's custom view is the EditText that takes the file name.
		EditText name = (EditText) shadowOf(save).getView();
		name.setText("小花");
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File file = new File(Constant.PATH_PAINT + "小花.png");
		// Waits until the file has bytes and the progress dialog has been created and hidden.
		waitFor(() -> file.length() > 0 && act.progressDialog != null && !act.progressDialog.isShowing(), 5000);
		byte[] sig = new byte[4];
		try (FileInputStream in = new FileInputStream(file)) {
			assertEquals(4, in.read(sig));
		}
		// The first four bytes must match the start of the PNG signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, sig);
		Bitmap png = BitmapFactory.decodeFile(file.getPath());
		// The saved bitmap is as wide as the paint view.
		assertEquals(paint.getWidth(), png.getWidth());

		// 我 → 我的画卷 → 详情
		click(act, R.id.paint_main_top_back);
		assertTrue(act.isFinishing());
		tab(home, 3);
		waitFor(() -> home.findViewById(R.id.BTN_ID_MY_ARTS) != null, 5000);
		click(home, R.id.BTN_ID_MY_ARTS);
		MyArtActivity arts = next(home);
		ListView list = findList(arts.getWindow().getDecorView());
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 5000);
		assertEquals(1, list.getAdapter().getCount());
		// My Arts lists exactly one entry, the saved file's absolute path.
		assertEquals(file.getAbsolutePath(), list.getAdapter().getItem(0));
		list.getChildAt(0).performClick();
		MyArtDetailActivity detail = next(arts);
		// 图片按屏幕大小居中裁剪后铺满
		assertTrue(showsScreenSized(detail.getWindow().getDecorView(), detail.getResources().getDisplayMetrics()));
	}

	/**
	 * Depth-first search. It returns true at the first ImageView whose BitmapDrawable has exactly
	 * the display's pixel size; other drawables are skipped.
	 */
	static boolean showsScreenSized(View v, DisplayMetrics dm) {
		if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
			return b.getWidth() == dm.widthPixels && b.getHeight() == dm.heightPixels;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (showsScreenSized(((ViewGroup) v).getChildAt(i), dm))
					return true;
		return false;
	}

	/**
	 * Depth-first search returning the first ListView under v, or null if there is none.
	 */
	static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}
}
