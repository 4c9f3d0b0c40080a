package com.common.request;

import android.os.AsyncTask;

/**
 * 后台任务基类：doInBackground 在工作线程执行，onPostExecute 等回调在主线程执行。
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
