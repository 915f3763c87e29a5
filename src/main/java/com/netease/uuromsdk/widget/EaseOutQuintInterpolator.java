/*
 * Maps animation progress t from 0 to 1 through (t-1)^5+1, starting fast and easing into 1.
 */
package com.netease.uuromsdk.widget;

import android.view.animation.Interpolator;

/**
 * Rounded easing by EaseOutQuint method.
 */
final class EaseOutQuintInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * t * t * t + 1.0f;
	}

}
