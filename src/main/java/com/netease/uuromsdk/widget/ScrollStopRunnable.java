package com.netease.uuromsdk.widget;

/**
 * Sets the ViewPager's scroll state to idle and completes the scroll.
 */
class ScrollStopRunnable implements Runnable {

	final ViewPager pager;

	ScrollStopRunnable(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void run() {
		// The scroll state is set to 0 before completeScroll is called.
		pager.setScrollState(0);
		pager.completeScroll();
	}

}
