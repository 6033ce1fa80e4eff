/*
 * Runs work on the Android main thread or on one shared thread pool. UI work runs inline when the
 * caller is already on the main thread, and otherwise it is posted to a main-looper Handler.
 * Background and network posts use the same executor and differ only in the thread name they set
 * and the counter they update. Each counter counts the tasks of that kind running right now, not a
 * separate pool size.
 */
package support.vx.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import support.vx.util.ThreadUtil;

public class ThreadPoolFactory {

	private static final Handler mHandlerUi = new Handler(Looper.getMainLooper());
	private static final AtomicInteger mThreadBackgroundCount = new AtomicInteger();
	private static final AtomicInteger mThreadNetworkCount = new AtomicInteger();
	/**
	 * Core size 0 with a SynchronousQueue means nothing is queued: each execute hands the task to
	 * an idle thread or starts a new one, and idle threads end after 60 seconds.
	 */
	private static final ThreadPoolExecutor THREAD_POOL = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
			TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

	public static void postUiRunnable(final Runnable runnable) {
		if (ThreadUtil.isThreadUi()) {
			runnable.run();
		} else {
			mHandlerUi.post(runnable);
		}
	}

	public final static String THREAD_POOL_BACKGROUND_NAME = "thread_pool_background";
	public static void postBackgroundRunnable(final Runnable runnable) {
		THREAD_POOL.execute(new Runnable() {
			@Override
			public void run() {
				mThreadBackgroundCount.incrementAndGet();
				// The name and priority are set on the pooled thread and never restored, so a
				// reused thread keeps them into its next task.
				Thread.currentThread().setName(THREAD_POOL_BACKGROUND_NAME);
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				try {
					runnable.run();
				} finally {
					mThreadBackgroundCount.decrementAndGet();
				}
			}
		});
	}

	public final static String THREAD_POOL_NETWORK_NAME = "thread_pool_network";
	public static void postNetworkRunnable(final Runnable runnable) {
		THREAD_POOL.execute(new Runnable() {
			@Override
			public void run() {
				mThreadNetworkCount.incrementAndGet();
				Thread.currentThread().setName(THREAD_POOL_NETWORK_NAME);
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				try {
					runnable.run();
				} finally {
					mThreadNetworkCount.decrementAndGet();
				}
			}
		});
	}

	public static int getBackgroundThreadActiveCount() {
		return mThreadBackgroundCount.get();
	}

	public static int getNetworkThreadActiveCount() {
		return mThreadNetworkCount.get();
	}
}
