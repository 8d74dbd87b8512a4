/*
 * Builds one shared ThreadPoolExecutor on first use and hands background work to it, either
 * through execute or through the executor returned by getExecutor. Pool size follows the processor
 * count, at most 128 tasks wait in the queue, and idle threads, core ones included, end after 300
 * seconds.
 */
package com.velvilor.core.app;

import android.support.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
	private final ThreadPoolExecutor executor;

	private volatile static ThreadPoolManager instance = null;

	// 线程执行池
	private ThreadPoolManager() {
		BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(128);
		TimeUnit unit = TimeUnit.SECONDS;
		int cpuCount = Runtime.getRuntime().availableProcessors(); // CPU核心数
		// CPU count minus one, kept between 2 and 4: 1 or 2 CPUs give 2, 4 CPUs give 3, 8 CPUs
		// give 4.
		int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4)); // 核心线程数
		// For example, 4 CPUs give 9; threads beyond the core count start only once the 128-slot
		// queue is full.
		int maximumPoolSize = cpuCount * 2 + 1; // 总工作线程(最大线程数)
		long keepAliveTime = 300; // 临时线程的存活时间
		ThreadFactory factory = new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger(1);

			@Override public Thread newThread(@NonNull Runnable r) {
				return new Thread(r, "SPThreadPoolManager #" + mCount.getAndIncrement());
			}
		};
		// With every thread busy and the queue full, execute throws RejectedExecutionException to
		// the caller.
		RejectedExecutionHandler handler = new ThreadPoolExecutor.AbortPolicy();
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue, factory, handler);
		executor.allowCoreThreadTimeOut(true);
	}

	public static ThreadPoolManager getInstance() {
		if (instance == null) {
			synchronized (ThreadPoolManager.class) {
				if (instance == null) {
					instance = new ThreadPoolManager();
				}
			}
		}
		return instance;
	}

	public ThreadPoolExecutor getExecutor() {
		return executor;
	}

	// 统一管理 处理耗时的子线程操作
	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}


}
