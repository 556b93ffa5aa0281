package com.lc.ibps.base.core.util;

import org.slf4j.MDC;

/**
 * <pre>
 * 描述：
 * 		清理线程上下文
 * </pre>
 */
public class ThreadContextUtil {
	public static void cleanAll() {
		// Pooled threads are reused, so one caller's MDC must not reach later work.
		MDC.clear();
	}
}
