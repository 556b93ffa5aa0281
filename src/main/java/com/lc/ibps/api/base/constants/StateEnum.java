/*
 * Status codes paired with message templates. BaseException fills any %s in a template through
 * String.format from the arguments that Assert.isTrue passes on.
 */
package com.lc.ibps.api.base.constants;

/**
 * <pre>
 * 描述：
 * 		状态码
 * </pre>
 */
public enum StateEnum {
	ERROR_PARAMETER_TASK_REQUIRED(60001, "Task is required"),
	ERROR_PARAMETER_TASKNAME_REQUIRED(60002, "Task name is required"),
	/**
	 * The single %s takes the executor's name. The test expects "Start of x has not been invoked"
	 * for an executor named x.
	 */
	ERROR_SYSTEM_TASK_HAS_STARTED(60003, "Tasks of %s have already started"),
	ERROR_DOES_NOT_INVOKE_START_METHOD(60004, "Start of %s has not been invoked");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
