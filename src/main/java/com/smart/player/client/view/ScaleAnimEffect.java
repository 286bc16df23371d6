/*
 * setAttributs stores the scales and a duration, and each createAnimation call builds a new
 * ScaleAnimation from the values stored at that moment. setAttributs therefore has to come first:
 * before it every field is zero, which gives a zero-length animation at zero scale.
 */
package com.smart.player.client.view;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Builds the scale animation a pressed key plays, about the view's centre.
 */
public class ScaleAnimEffect {

	private float fromXScale;
	private float toXScale;
	private float fromYScale;
	private float toYScale;
	private long duration;

	public void setAttributs(float fromXScale, float toXScale, float fromYScale,
			float toYScale, long duration) {
		this.fromXScale = fromXScale;
		this.toXScale = toXScale;
		this.fromYScale = fromYScale;
		this.toYScale = toYScale;
		this.duration = duration;
	}

	public Animation createAnimation() {
		ScaleAnimation animation = new ScaleAnimation(fromXScale, toXScale,
				fromYScale, toYScale, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(duration);
		return animation;
	}
}
