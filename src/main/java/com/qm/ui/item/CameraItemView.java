/*
 * Shows a live camera preview inside the item's area while its page is entered. Preview needs both
 * the entered flag and a valid surface, which can come in either order. So afterEnter and
 * surfaceCreated each try startPreview, and whichever comes second succeeds. beforeLeave and
 * surfaceDestroyed each stop and release the camera.
 */
package com.qm.ui.item;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.tallenix.xbook.item.BaseItem;

import com.qm.common.DisplayHelper;
import com.qm.ui.page.BasePageView;

/**
 * 摄像头项：在本项区域显示前置摄像头的预览（进入页面开始，离开页面结束）
 */
@SuppressWarnings("deprecation")
public class CameraItemView extends BaseItemView implements SurfaceHolder.Callback {
	private final SurfaceView surface;
	private Camera camera;
	private boolean entered;

	public CameraItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper) {
		super(context, pageView, item, displayHelper);
		surface = new SurfaceView(context);
		surface.getHolder().addCallback(this);
		addView(surface);
	}

	@Override
	public void afterEnter() {
		super.afterEnter();
		entered = true;
		startPreview();
	}

	private void startPreview() {
		// A camera that is already open makes this a no-op, so a second trigger does not open it
		// twice.
		if (camera != null || !entered || surface.getHolder().getSurface() == null || !surface.getHolder().getSurface().isValid())
			return;
		try {
			int id = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			// The last front-facing camera found wins; with none, id stays 0 and the first camera
			// is opened.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
					id = i;
			}
			camera = Camera.open(id);
			camera.setPreviewDisplay(surface.getHolder());
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed open or preview releases whatever was opened, so a later enter or surface
			// creation can start over.
			stopPreview();
		}
	}

	private void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void beforeLeave() {
		super.beforeLeave();
		entered = false;
		stopPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
	}
}
