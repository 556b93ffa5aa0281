/*
 * Holds one access token per thread. The ThreadLocal is an instance field, so each CurrentContext
 * object has its own slot. Code that sets a token and code that reads it must therefore share the
 * same bean, and cleanAll removes the entry.
 */
package com.lc.ibps.api.base.context;

/**
 * <pre>
 * 描述：
 * 		当前线程的访问令牌，须注册为bean
 * </pre>
 */
public class CurrentContext {
	private final ThreadLocal<String> currentAccessToken = new ThreadLocal<>();

	public String getCurrentAccessToken() {
		return currentAccessToken.get();
	}

	public void setCurrentAccessToken(String accessToken) {
		currentAccessToken.set(accessToken);
	}

	public void cleanAll() {
		currentAccessToken.remove();
	}
}
