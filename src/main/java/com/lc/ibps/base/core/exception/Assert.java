/*
 * Guards that throw a coded BaseException when a condition is false. The message is a
 * String.format template filled from args; notNull passes no args, so its message is formatted
 * with none.
 */
package com.lc.ibps.base.core.exception;

/**
 * <pre>
 * 描述：
 * 		断言，不满足时抛出BaseException
 * </pre>
 */
public class Assert {
	public static void notNull(Object object, String message, int code) {
		isTrue(object != null, message, code);
	}

	public static void isTrue(boolean expression, String message, int code, Object... args) {
		if (!expression) {
			throw new BaseException(code, message, args);
		}
	}
}
