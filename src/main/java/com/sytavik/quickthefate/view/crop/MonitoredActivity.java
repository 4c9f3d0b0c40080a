/*
 * Keeps a list of lifecycle listeners and tells each one when this activity is destroyed, so work
 * started from it can clean up.
 */
package com.sytavik.quickthefate.view.crop;

import com.sytavik.quickthefate.activity.RootActivity;

import java.util.ArrayList;

/**
 * 可被监听生命周期的 Activity：后台任务（见 ProgressUtils）借此在界面销毁时收起进度框。
 */
public class MonitoredActivity extends RootActivity {

	public interface LifeCycleListener {
		void onActivityDestroyed(MonitoredActivity activity);
	}

	private final ArrayList<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

	/**
	 * Adding a listener that is already in the list does nothing, so each one is called once per
	 * destroy.
	 */
	public void addLifeCycleListener(LifeCycleListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeLifeCycleListener(LifeCycleListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loops over a copy because a listener may remove itself from the list inside its
		// callback.
		for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(listeners)) {
			listener.onActivityDestroyed(this);
		}
	}
}
