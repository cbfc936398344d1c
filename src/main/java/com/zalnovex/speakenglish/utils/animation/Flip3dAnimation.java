/*
 * Spins a view a full 360 degrees about its vertical centre line, with a Camera producing each
 * frame's 3D rotation matrix. initialize records the centre from the view's size.
 * applyPropertiesInRotation sets the 600 ms length, the easing and no fill-after, and is called
 * before the animation starts; without it the Animation defaults apply.
 */
package com.zalnovex.speakenglish.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view once around its vertical centre line.
 */
public class Flip3dAnimation extends Animation {
	private final Camera camera = new Camera();
	private float centerX, centerY;

	public Flip3dAnimation(View view) {
		super();
	}

	public void applyPropertiesInRotation() {
		setDuration(600);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		centerX = width / 2f;
		centerY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(360 * interpolatedTime);
		camera.getMatrix(matrix);
		camera.restore();
		// The camera rotates about the origin, so the matrix first moves the view's centre to the
		// origin and then moves it back; without both translations the view would swing around its
		// top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
