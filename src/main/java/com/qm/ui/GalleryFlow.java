/*
 * Shows a cover-flow Gallery by giving each child a static 3D transform. The farther a child's
 * center lies from the padded center of the gallery, the more it turns about the Y axis and moves
 * back. Its offset is measured in child widths and clamped to one width on either side.
 */
package com.qm.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流：偏离中心的项绕Y轴转开并后退
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	private static final int MAX_ROTATION = 60;
	private static final int MAX_ZOOM = 120;
	private final Camera camera = new Camera();

	public GalleryFlow(Context context) {
		this(context, null);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this flag, Gallery would not call getChildStaticTransformation for its children.
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int width = child.getWidth();
		// A child that has not been laid out yet has zero width; returning false leaves it
		// untransformed and avoids dividing by zero.
		if (width == 0) {
			return false;
		}
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		// For example, a child 100 wide whose center sits 50 px right of the center gets an offset
		// of 0.5. It is pushed back 60 and rotated -30 degrees.
		float offset = (child.getLeft() + width / 2f - center) / width;
		offset = Math.max(-1f, Math.min(1f, offset));
		camera.save();
		camera.translate(0, 0, MAX_ZOOM * Math.abs(offset));
		camera.rotateY(-offset * MAX_ROTATION);
		Matrix m = t.getMatrix();
		camera.getMatrix(m);
		camera.restore();
		// The translations before and after make the rotation and the push pivot on the child's
		// center instead of its top-left corner.
		m.preTranslate(-width / 2f, -child.getHeight() / 2f);
		m.postTranslate(width / 2f, child.getHeight() / 2f);
		return true;
	}
}
