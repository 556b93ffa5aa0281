/*
 * Runtime exception carrying an int code. The wrapping constructor keeps the cause and sets the
 * code to 0, while the coded constructor builds its message with String.format(message, args).
 */
package com.lc.ibps.base.core.exception;

/**
 * <pre>
 * 描述：
 * 		带状态码的运行时异常
 * </pre>
 */
public class BaseException extends RuntimeException {
	private final int code;

	public BaseException(Throwable cause) {
		super(cause);
		code = 0;
	}

	public BaseException(int code, String message, Object... args) {
		super(String.format(message, args));
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
