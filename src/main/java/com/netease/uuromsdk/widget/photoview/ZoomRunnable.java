/*
 * When the PhotoView's current scale is above its targetScale, derives a focal point from the
 * display rectangle and asks the view's zoomHelper to zoom from the current scale to the target.
 * At or below the target, it does nothing.
 */
package com.netease.uuromsdk.widget.photoview;

/**
 * Zooms the view back to its target scale when the current scale exceeds it.
 */
class ZoomRunnable implements Runnable {

	ZoomRunnable(final PhotoView _view) {
		view = _view;
	}

	@Override
	public void run() {
		final float currentScale = view.getScale();
		if (currentScale > view.targetScale) {
			// Example: a current scale of 4 and a target of 2 give a deltaScale of 2 and an f of
			// -1.
			final float deltaScale = 1f / (1f - view.targetScale / currentScale);
			final float f = 1f - deltaScale;
			final float centerX = view.getWidth()/2;
			final float centerY = view.getHeight()/2;
			final float left = view.displayRect.left*f;
			final float top = view.displayRect.top*f;
			final float right = view.getWidth()*deltaScale + view.displayRect.right*f;
			final float bottom = view.getHeight()*deltaScale + view.displayRect.bottom*f;
			// If right does not exceed left, the view's center is clamped into the range between
			// right and left.
			final float focalX = right > left ? (right + left)/2f : Math.min(Math.max(right, centerX), left);
			final float focalY = bottom > top ? (bottom + top)/2f : Math.min(Math.max(bottom, centerY), top);
			view.zoomHelper.zoomTo(currentScale, view.targetScale, focalX, focalY);
		}
	}

	final PhotoView view;

}
