/*
 * Static per-thread tenant ID and tenant token, each set and cleared on its own. The clear methods
 * call remove, so a reused thread keeps no value, and a thread that never set one reads null.
 */
package com.lc.ibps.base.saas.context;

/**
 * <pre>
 * 描述：
 * 		当前线程的租户ID和租户令牌
 * </pre>
 */
public class TenantContext {
	private static final ThreadLocal<String> TENANT_ID = new ThreadLocal<>();
	private static final ThreadLocal<String> TENANT_TOKEN = new ThreadLocal<>();

	public static String getCurrentTenantId() {
		return TENANT_ID.get();
	}

	public static void setTenantId(String tenantId) {
		TENANT_ID.set(tenantId);
	}

	public static void clearTenantId() {
		TENANT_ID.remove();
	}

	public static String getTenantToken() {
		return TENANT_TOKEN.get();
	}

	public static void setTenantToken(String tenantToken) {
		TENANT_TOKEN.set(tenantToken);
	}

	public static void clearTenantToken() {
		TENANT_TOKEN.remove();
	}
}
