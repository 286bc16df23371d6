package com.smart.player.client.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view between two angles about its centre in depth: about the Y axis, or the X axis when
 * rotateX is true; with reverse the depth grows as it turns, otherwise it shrinks back.
 */
public class Rotate3dAnimation extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private final boolean mRotateX;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depthZ, boolean reverse, boolean rotateX) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
		mRotateX = rotateX;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Created here because the framework calls initialize before the first
		// applyTransformation.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in the interpolated time. For example, 0 to 90 degrees at t = 0.5 gives 45.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore keep each frame's translate and rotate from adding onto the last.
		mCamera.save();
		// With a depth of 300 at t = 0.25, reverse gives z = 75 (growing from 0); otherwise z =
		// 225 (shrinking to 0).
		mCamera.translate(0.0f, 0.0f, mReverse ? mDepthZ * interpolatedTime
				: mDepthZ * (1.0f - interpolatedTime));
		if (mRotateX) {
			mCamera.rotateX(degrees);
		} else {
			mCamera.rotateY(degrees);
		}
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moves the centre to the origin before the turn and back after, so the view turns about
		// (mCenterX, mCenterY).
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
