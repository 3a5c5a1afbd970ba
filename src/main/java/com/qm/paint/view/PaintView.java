/*
 * Finger drawing surface that keeps finished strokes in a list, each with its own Paint fixed at
 * touch-down. It renders them into a transparent stroke bitmap drawn over a background that is
 * painted fresh each frame. Touch events build a smoothed Path; on release the stroke is drawn
 * into the layer, appended, and the redo list cleared. Undo and clearAll rebuild the layer from
 * the list, while redo draws only the restored stroke on top. The lists and layer are guarded by
 * the view's monitor, so getSnapShoot and saveBitmap can run off the UI thread.
 */
package com.qm.paint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qm.common.Constant;
import com.qm.paint.brush.interfaces.PaintViewCallBack;
import com.qm.paint.utils.BitMapUtils;
import com.qm.paint.utils.FirstCurrentPosition;

import java.util.ArrayList;

/**
 * 画板：0 铅笔, 1 蜡笔, 2 马克笔, 3 水笔, 4 水粉笔, 5 橡皮；背景 0 田字格, 1 米字格, 2 四线格, 3 纯色
 */
public class PaintView extends View {
	/**
	 * Painter index whose strokes clear pixels in the stroke layer, so they never touch the
	 * background.
	 */
	public static final int PAINTER_ERASER = 5;
	/**
	 * Background index for a solid fill. Indices 0 to 2 are line patterns, and any other value
	 * draws plain white with no lines.
	 */
	public static final int BG_COLOR = 3;

	/** 一笔：路径及其画笔 */
	private static class Stroke {
		final Path path = new Path();
		final Paint paint;

		Stroke(Paint paint) {
			this.paint = paint;
		}
	}

	private PaintViewCallBack callBack;
	/**
	 * Finished strokes in drawing order; replaying them rebuilds the stroke layer.
	 */
	private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	/**
	 * Strokes removed by undo, newest at the end; a new stroke or clearAll empties it.
	 */
	private final ArrayList<Stroke> undoneStrokes = new ArrayList<Stroke>();
	private final FirstCurrentPosition position = new FirstCurrentPosition();
	/**
	 * Stroke in progress between ACTION_DOWN and ACTION_UP/CANCEL, null otherwise.
	 */
	private Stroke curStroke;
	/** 笔迹层，背景单独绘制，橡皮只擦除笔迹 */
	private Bitmap strokeBitmap;
	private Canvas strokeCanvas;

	private int currentPainter = 0;
	private int brushSize;
	private int eraserSize;
	private int penColor = Color.BLACK;
	/**
	 * Stays -1 until setBgIndex is called, which means plain white.
	 */
	private int bgIndex = -1;
	private int bgColor = Color.WHITE;
	private final float density;

	/**
	 * The default brush is 4dp and the eraser 1.5 times that, e.g. 8px and 12px at density 2.
	 * Later setBrushSize calls do not change eraserSize.
	 */
	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		brushSize = (int) (4 * density);
		eraserSize = (int) (brushSize * 1.5f);
		// 蒙版滤镜需要软件绘制
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setCallBack(PaintViewCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each non-zero size change allocates a fresh layer and replays all strokes at their
		// original coordinates. Zero sizes are skipped because createBitmap rejects them.
		if (w > 0 && h > 0) {
			strokeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			strokeCanvas = new Canvas(strokeBitmap);
			redrawStrokes();
		}
	}

	/**
	 * Builds the Paint for a new stroke from the current colour, size and painter, so setter calls
	 * only affect strokes started afterwards. Painter 3 and any index not listed get the plain
	 * round-capped pen.
	 */
	private Paint createPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(penColor);
		paint.setStrokeWidth(brushSize);
		switch (currentPainter) {
			case 0: // 铅笔
				paint.setAlpha(0xdd);
				break;
			case 1: // 蜡笔：粗糙的笔迹
				// Roughens the path into 2dp segments displaced by up to brushSize/4 + 1; e.g.
				// brushSize 8 gives 3px.
				paint.setPathEffect(new DiscretePathEffect(2 * density, brushSize / 4f + 1));
				paint.setAlpha(0xbb);
				break;
			case 2: // 马克笔：半透明方头
				paint.setStrokeCap(Paint.Cap.SQUARE);
				paint.setAlpha(0x88);
				break;
			case 4: // 水粉笔：边缘晕开
				// The blur radius grows with size: brushSize 9 gives 4px.
				paint.setMaskFilter(new BlurMaskFilter(brushSize / 3f + 1, BlurMaskFilter.Blur.NORMAL));
				break;
			case PAINTER_ERASER:
				// CLEAR wipes layer pixels under the stroke, revealing the background drawn
				// beneath it in onDraw.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				paint.setStrokeWidth(eraserSize);
				break;
			default: // 水笔
				break;
		}
		return paint;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (callBack != null) {
					callBack.onTouchDown();
				}
				// The Paint is fixed here, so changing painter, colour or size mid-stroke takes
				// effect only at the next touch-down.
				curStroke = new Stroke(createPaint());
				curStroke.path.moveTo(x, y);
				position.firstX = position.currentX = x;
				position.firstY = position.currentY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (curStroke == null) {
					return true;
				}
				// Uses the previous point as control and the midpoint to the new point as end,
				// which smooths the line. E.g. previous (10,10) and new (20,30) give control
				// (10,10) and end (15,20).
				curStroke.path.quadTo(position.currentX, position.currentY, (x + position.currentX) / 2, (y + position.currentY) / 2);
				position.currentX = x;
				position.currentY = y;
				if (currentPainter == PAINTER_ERASER) {
					// Eraser strokes go into the layer on every move so the clearing shows live;
					// the whole path so far is drawn again each time.
					drawOnStrokes(curStroke);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (curStroke == null) {
					return true;
				}
				// 点一下也画出一个点
				curStroke.path.lineTo(x == position.firstX && y == position.firstY ? x + 0.5f : x, y);
				// Commits the final path to the layer; for the eraser this repeats clearing
				// already done, which changes nothing.
				drawOnStrokes(curStroke);
				synchronized (this) {
					strokes.add(curStroke);
					// A new stroke makes the undone strokes unreachable, so the redo list is
					// reset.
					undoneStrokes.clear();
				}
				curStroke = null;
				invalidate();
				if (callBack != null) {
					callBack.onHasDraw();
				}
				return true;
		}
		// Down and move redraw to show the live stroke; other action codes also reach this point.
		invalidate();
		return true;
	}

	private synchronized void drawOnStrokes(Stroke stroke) {
		if (strokeCanvas != null) {
			strokeCanvas.drawPath(stroke.path, stroke.paint);
		}
	}

	private synchronized void redrawStrokes() {
		// Before the first non-zero size there is no layer. Strokes stay in the list and are
		// replayed once onSizeChanged creates it.
		if (strokeBitmap == null) {
			return;
		}
		// The layer must be wiped to transparent first, or undone strokes would stay visible.
		strokeBitmap.eraseColor(Color.TRANSPARENT);
		for (Stroke stroke : strokes) {
			strokeCanvas.drawPath(stroke.path, stroke.paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas, getWidth(), getHeight());
		if (strokeBitmap != null) {
			canvas.drawBitmap(strokeBitmap, 0, 0, null);
		}
		// 橡皮直接作用在笔迹层上，其他笔在抬起前单独绘制
		if (curStroke != null && currentPainter != PAINTER_ERASER) {
			canvas.drawPath(curStroke.path, curStroke.paint);
		}
	}

	private void drawBackground(Canvas canvas, int w, int h) {
		canvas.drawColor(bgIndex == BG_COLOR ? bgColor : Color.WHITE);
		if (bgIndex < 0 || bgIndex >= BG_COLOR) {
			return;
		}
		Paint solid = new Paint(Paint.ANTI_ALIAS_FLAG);
		solid.setStyle(Paint.Style.STROKE);
		solid.setStrokeWidth(Math.max(1, density));
		// The cell edge is 72dp, e.g. 144px at density 2.
		int cell = (int) (72 * density);
		if (bgIndex == 2) { // 四线格：每组四条线，第三条为红色基线
			solid.setColor(0xff7fb3e0);
			float gap = cell / 4f;
			// Groups of four lines one gap apart start every five gaps, and a group is drawn only
			// if its last line lies above the bottom. E.g. at density 2 the gap is 36, and groups
			// start at 36, 216 and 396.
			for (float top = gap; top + gap * 3 < h; top += gap * 5) {
				for (int i = 0; i < 4; i++) {
					solid.setColor(i == 2 ? 0xffe07f7f : 0xff7fb3e0);
					canvas.drawLine(0, top + gap * i, w, top + gap * i, solid);
				}
			}
			return;
		}
		solid.setColor(0xff6fbf73);
		Paint dash = new Paint(solid);
		dash.setStrokeWidth(Math.max(1, density / 2));
		dash.setPathEffect(new DashPathEffect(new float[] { 4 * density, 4 * density }, 0));
		// Centres the whole cells by splitting the leftover space; e.g. w 1080 with cell 144
		// leaves 72, so cells start at 36 and seven fit across.
		int left = (w % cell) / 2, top = (h % cell) / 2;
		for (int x = left; x + cell <= w; x += cell) {
			for (int y = top; y + cell <= h; y += cell) {
				float cx = x + cell / 2f, cy = y + cell / 2f;
				// Dashed centre lines come first, and the solid border is drawn last over them;
				// borders of neighbouring cells coincide.
				canvas.drawLine(cx, y, cx, y + cell, dash);
				canvas.drawLine(x, cy, x + cell, cy, dash);
				if (bgIndex == 1) { // 米字格加两条对角线
					canvas.drawLine(x, y, x + cell, y + cell, dash);
					canvas.drawLine(x + cell, y, x, y + cell, dash);
				}
				canvas.drawRect(x, y, x + cell, y + cell, solid);
			}
		}
	}

	public void clearAll() {
		synchronized (this) {
			strokes.clear();
			undoneStrokes.clear();
		}
		redrawStrokes();
		invalidate();
	}

	public void undo() {
		synchronized (this) {
			if (strokes.isEmpty()) {
				return;
			}
			// Moves the newest stroke to the undone list. The layer is then rebuilt from the
			// remaining strokes, because a path already drawn into a bitmap cannot be taken out.
			undoneStrokes.add(strokes.remove(strokes.size() - 1));
		}
		redrawStrokes();
		invalidate();
	}

	public void redo() {
		Stroke stroke;
		synchronized (this) {
			if (undoneStrokes.isEmpty()) {
				return;
			}
			stroke = undoneStrokes.remove(undoneStrokes.size() - 1);
			strokes.add(stroke);
		}
		// The restored stroke is the newest, so drawing it on top gives the same result as a full
		// replay.
		drawOnStrokes(stroke);
		invalidate();
	}

	public synchronized boolean canUndo() {
		return !strokes.isEmpty();
	}

	public synchronized boolean canRedo() {
		return !undoneStrokes.isEmpty();
	}

	/**
	 * @param type 0 田字格, 1 米字格, 2 四线格, 3 纯色
	 * @param color 纯色背景的颜色
	 */
	public void setBgIndex(int type, int color) {
		bgIndex = type;
		// Any pattern type resets bgColor to white, so getBackGroundColor reports white unless the
		// background is a solid colour.
		bgColor = type == BG_COLOR ? color : Color.WHITE;
		invalidate();
	}

	public int getBackGroundColor() {
		return bgColor;
	}

	/**
	 * 整幅画(含背景)，可在非UI线程调用
	 */
	public synchronized Bitmap getSnapShoot() {
		// Clamped to at least 1px so createBitmap does not fail before layout. The stroke still in
		// progress is not included.
		int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawBackground(canvas, w, h);
		if (strokeBitmap != null) {
			canvas.drawBitmap(strokeBitmap, 0, 0, null);
		}
		return bitmap;
	}

	/**
	 * 保存草稿到作品目录，成功返回文件路径，失败返回null
	 */
	public String saveBitmap(String name) {
		// Always a .png file under Constant.PATH_PAINT, named as given, so an existing file with
		// that name is overwritten.
		String path = Constant.PATH_PAINT + name + ".png";
		return BitMapUtils.saveToSdCard(path, getSnapShoot()) ? path : null;
	}

	public int getCurrentPainter() {
		return currentPainter;
	}

	public void setCurrentPainterType(int type) {
		// Types outside 0 to 5 are ignored, and the current painter stays.
		if (type >= 0 && type <= PAINTER_ERASER) {
			currentPainter = type;
		}
	}

	public void setBrushSize(int size) {
		brushSize = size;
	}

	public int getBrushSize() {
		return brushSize;
	}

	public void setEraserSize(int size) {
		eraserSize = size;
	}

	public void setPenColor(int color) {
		penColor = color;
	}

	public int getPenColor() {
		return penColor;
	}
}
