package com.sytavik.quickthefate.date.widget;

/**
 * 滚轮开始、结束滚动的监听
 */
public interface OnWheelScrollListener {
	/**
	 * Called on the first drag or fling movement, once per scrolling run.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Called once the wheel has come to rest on an item.
	 */
	void onScrollingFinished(WheelView wheel);
}
