package com.sytavik.quickthefate.view.crop;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * 带进度框的后台任务
 */
public class ProgressUtils {

	/**
	 * Shows a progress dialog, runs job on a new thread and closes the dialog on the handler's
	 * thread when the job ends or the activity is destroyed, whichever comes first.
	 */
	public static void runWithProgress(MonitoredActivity activity, String title, String message,
			Runnable job, Handler handler) {
		// Indeterminate and not cancelable: the user cannot dismiss it with Back while the job
		// runs.
		ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
	}

	private static class BackgroundJob implements Runnable, MonitoredActivity.LifeCycleListener {
		private final MonitoredActivity activity;
		private final Runnable job;
		private final ProgressDialog dialog;
		private final Handler handler;
		private final Runnable cleanup = new Runnable() {
			public void run() {
				activity.removeLifeCycleListener(BackgroundJob.this);
				// Cleanup can run twice (on destroy, then when the job ends). This check makes the
				// second run only remove the listener again.
				if (dialog.getWindow() != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		};

		BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
			this.activity = activity;
			this.job = job;
			this.dialog = dialog;
			this.handler = handler;
			activity.addLifeCycleListener(this);
		}

		public void run() {
			try {
				job.run();
			} finally {
				// In finally, so the dialog closes even when job throws.
				handler.post(cleanup);
			}
		}

		public void onActivityDestroyed(MonitoredActivity activity) {
			// 界面没了，进度框马上收起；任务自己跑完
			cleanup.run();
			// Drops a cleanup already posted. One posted after this still runs and does nothing
			// further.
			handler.removeCallbacks(cleanup);
		}
	}
}
