/*
 * Provides one process-wide Executor backed by a ThreadPoolExecutor, created lazily on the first
 * getInstance call. Tasks passed to execute go to the pool, which queues them in an unbounded
 * LinkedBlockingQueue once its core threads are busy.
 */
package com.obsalin.watch2.Iflytek.productmanager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadExecutor implements Executor {
	private ThreadPoolExecutor mThreadPoolExecutor;
	private static final int CORE_POOL_SIZE = 36;
	private static final int MAX_POOL_SIZE = 40;
	private static final int KEEP_ALIVE_TIME = 120;
	private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
	/**
	 * Static, yet only the single instance's pool ever uses it.
	 */
	private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>();
	
	/**
	 * Being volatile, together with the second null check under the lock, lets other threads see a
	 * fully built pool when they skip the lock.
	 */
	private static volatile ThreadExecutor sThreadExecutor;

	private ThreadExecutor() {
		mThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
				KEEP_ALIVE_TIME, TIME_UNIT, WORK_QUEUE);
	}

	public void execute(Runnable runnable) {
		// execute runs the task without a Future, so an exception from the task
		// reaches the worker thread's uncaught handler.
		mThreadPoolExecutor.execute(runnable);
	}

	public static Executor getInstance() {
		if (sThreadExecutor == null) {
			synchronized (ThreadExecutor.class) {
				if (sThreadExecutor == null) {
					sThreadExecutor = new ThreadExecutor();
				}
			}
		}
		return sThreadExecutor;
	}
}
