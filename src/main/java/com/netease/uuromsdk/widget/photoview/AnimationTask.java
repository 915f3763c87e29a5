/*
 * Base runnable for PhotoView animations, holding the target view, start and end times, and
 * running and finished flags.
 */
package com.netease.uuromsdk.widget.photoview;

public abstract class AnimationTask implements Runnable {

	public AnimationTask(PhotoView view) {
		this.view = view;
	}
	public void stop() {
		running = false;
		finished = true;
	}
	protected final PhotoView view;
	protected long startTime;
	protected long endTime;
	protected boolean running;
	protected boolean finished;
}
