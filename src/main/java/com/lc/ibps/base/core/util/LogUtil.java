package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

/**
 * <pre>
 * 描述：
 * 		日志MDC的复制与设置
 * </pre>
 */
public class LogUtil {
	public static Map<String, String> getMDC() {
		return MDC.getCopyOfContextMap();
	}

	public static void setMDC(Map<String, String> contextMap) {
		// A caller with no MDC hands in null, which not every MDC adapter takes.
		MDC.setContextMap(contextMap == null ? Map.of() : contextMap);
	}
}
