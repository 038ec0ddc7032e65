/*
 * Starts an AsyncTask so several tasks can run concurrently on any Android version.
 */
package com.dalvoro.util;

import android.os.AsyncTask;
import android.os.Build;

public class UtilAsyncTask {

	/**
	 * 安全地执行AsyncTask,能够同时执行多个AsyncTask.
	 */
	@SuppressWarnings("unchecked")
	public static <Params, Progress, Result> void executeAsyncTask(AsyncTask<Params, Progress, Result> asyncTask, Params... params) {
		// From Honeycomb, execute() runs tasks serially; the thread pool lets them overlap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			asyncTask.execute(params);
		}
	}

}
