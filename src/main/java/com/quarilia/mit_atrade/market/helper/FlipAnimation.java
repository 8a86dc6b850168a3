package com.quarilia.mit_atrade.market.helper;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D翻转：前半程转到侧面，后半程从另一侧转回正面
 */
public class FlipAnimation extends Animation {
	private float centerX;
	private float centerY;
	private Camera camera;

	public FlipAnimation() {
		setFillAfter(true);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final double radians = Math.PI * interpolatedTime;
		// Equals 180 × interpolatedTime, e.g. 0.25 gives 45°.
		float degrees = (float) (180.0 * radians / Math.PI);
		if (interpolatedTime >= 0.5f) {
			// The second half runs from -90° back to 0° instead of 90° to 180°, so the view ends
			// facing front, not mirrored.
			degrees -= 180.f;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		// Depth follows sin, peaking at 150 at the midpoint and returning to 0 at both ends.
		camera.translate(0.0f, 0.0f, (float) (150.0 * Math.sin(radians)));
		camera.rotateY(-degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// 以View中心为轴
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Created here because applyTransformation needs it along with the view size.
		camera = new Camera();
		centerX = width / 2f;
		centerY = height / 2f;
	}
}
