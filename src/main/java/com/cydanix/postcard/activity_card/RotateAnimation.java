package com.cydanix.postcard.activity_card;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips a view half a turn about its vertical axis through (centerX, centerY). forward turns it
 * one way, otherwise the other way. Past the halfway point the turn continues from the far side,
 * so the face shown in the second half is not mirrored; the listener gets the interpolated time of
 * every frame, so the caller can swap the faces at the halfway point.
 */
public class RotateAnimation extends Animation {

	public static final long DURATION = 500;
	/**
	 * How far the view moves away from the viewer at the middle of the flip.
	 */
	private static final float DEPTH_Z = 310.0f;

	private final float centerX;
	private final float centerY;
	private final boolean forward;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean forward) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.forward = forward;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}

		float toDegrees = forward ? 180.0f : -180.0f;
		float degrees = toDegrees * interpolatedTime;
		// Second half: come in from -90 (or 90) back to 0 instead of going on to 180.
		if (interpolatedTime > 0.5f) {
			degrees -= toDegrees;
		}
		float depth = DEPTH_Z * (0.5f - Math.abs(interpolatedTime - 0.5f));

		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0.0f, 0.0f, depth);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	public static interface InterpolatedTimeListener {
		void interpolatedTime(float t);
	}
}
