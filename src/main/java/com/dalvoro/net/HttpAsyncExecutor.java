package com.dalvoro.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs RequestTasks in AsyncTask's order: onPreExecute at once on the calling (main) thread,
 * doInBackground on the shared thread pool, then progress updates and the result on the main
 * thread, in the order they were sent. Several tasks may run at the same time.
 */
public class HttpAsyncExecutor {

	private static HttpAsyncExecutor instance;

	/**
	 * Bound to the main looper, so every callback runs on the main thread whatever thread calls
	 * execute.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so that concurrent first calls create one instance.
	 */
	public static synchronized HttpAsyncExecutor getInstance() {
		if (instance == null) {
			instance = new HttpAsyncExecutor();
		}
		return instance;
	}

	/**
	 * The params array is handed to doInBackground as it is. The context is the caller's; the
	 * callbacks are delivered whatever has become of it.
	 */
	@SuppressWarnings("unchecked")
	public <Params, Progress, Result> void execute(Context context, final RequestTask<Params, Progress, Result> task, final Params... params) {
		// Set before the background work starts, so sendProgressUpdate always finds a handler.
		task.handler = handler;
		// Runs at once on the caller's thread, before any background work.
		task.onPreExecute();
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = task.doInBackground(params);
				// Queued behind any progress updates already posted from doInBackground, so
				// onPostExecute comes last.
				handler.post(new Runnable() {
					@Override
					public void run() {
						task.onPostExecute(result);
					}
				});
			}
		});
	}

	public static abstract class RequestTask<Params, Progress, Result> {

		private Handler handler;

		protected void onPreExecute() {
		}

		@SuppressWarnings("unchecked")
		protected abstract Result doInBackground(Params... params);

		@SuppressWarnings("unchecked")
		protected void onProgressUpdate(Progress... values) {
		}

		protected void onPostExecute(Result result) {
		}

		/**
		 * Called from doInBackground; onProgressUpdate gets the same array on the main thread,
		 * before onPostExecute.
		 */
		@SuppressWarnings("unchecked")
		protected final void sendProgressUpdate(final Progress... values) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onProgressUpdate(values);
				}
			});
		}
	}
}
