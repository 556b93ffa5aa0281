package com.lc.ibps.base.framework.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <pre>
 * 描述：
 * 		共享的默认执行器
 * </pre>
 */
public class ExecutorServiceFactory {
	private static final ExecutorService DEFAULT_SHARED = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "multi-task-executor");
		// Daemon threads, so the shared pool never keeps the JVM from exiting.
		thread.setDaemon(true);
		return thread;
	});

	public static ExecutorService getDefaultSharedExecutorService() {
		return DEFAULT_SHARED;
	}
}
