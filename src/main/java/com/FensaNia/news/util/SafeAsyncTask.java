/*
 * Wraps a Callable so subclasses override only the hooks they need; failures at any stage go to
 * onException, and onFinally closes every run, whichever path it took.
 */
package com.FensaNia.news.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;

/**
 * 后台任务：onPreExecute() 在调用线程，call() 在后台线程，之后 onSuccess(T) 或 onException(Exception)
 * 与 onFinally() 回到主线程。
 */
public abstract class SafeAsyncTask<T> implements Callable<T> {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	public void execute() {
		try {
			onPreExecute();
		} catch (Exception e) {
			onException(e);
			onFinally();
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				Exception error = null;
				try {
					result = call();
				} catch (Exception e) {
					error = e;
				}
				// Copied to final locals because the posted Runnable can only capture final
				// variables.
				final T done = result;
				final Exception failure = error;
				HANDLER.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (failure == null) {
								onSuccess(done);
							} else {
								onException(failure);
							}
						} catch (Exception e) {
							// An exception thrown by onSuccess or by an overridden onException
							// lands here, and onException is then called once more with it.
							onException(e);
						} finally {
							onFinally();
						}
					}
				});
			}
		});
	}

	protected void onPreExecute() throws Exception {
	}

	protected void onSuccess(T t) throws Exception {
	}

	protected void onException(Exception e) throws RuntimeException {
		Log.e("SafeAsyncTask", "task failed", e);
	}

	protected void onFinally() throws RuntimeException {
	}
}
