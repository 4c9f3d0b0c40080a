package com.sytavik.quickthefate.date.widget;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {
	/**
	 * Called each time the current item changes, also while the wheel is being dragged.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
