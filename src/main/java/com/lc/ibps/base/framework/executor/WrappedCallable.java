/*
 * Carries a caller's MDC map, request attributes, access token, tenant id and tenant token into
 * whichever thread runs the wrapped callable. It installs them before the call and clears them
 * afterwards.
 */
package com.lc.ibps.base.framework.executor;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.ThreadContextUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * <pre>
 * 描述：
 * 		包装Callable对象
 * </pre>
 */
public class WrappedCallable<T> implements Callable<T> {
	private final Callable<T> target;
	private final RequestAttributes requestAttributes;
	private final Map<String, String> contextMap;
	private final String tenantId;
	private final String currentAccessToken;
	private final String tenantToken;
	private final CurrentContext currentContext;

	public WrappedCallable(Callable<T> target, RequestAttributes requestAttributes, Map<String, String> contextMap, String tenantId, String currentAccessToken, String tenantToken, CurrentContext currentContext) {
		this.target = target;
		this.requestAttributes = requestAttributes;
		this.contextMap = contextMap;
		this.tenantId = tenantId;
		this.currentAccessToken = currentAccessToken;
		this.tenantToken = tenantToken;
		this.currentContext = currentContext;
	}

	@Override
	public T call() throws Exception {
		// The context is set before target runs, so code inside the target sees the caller's
		// request, tenant and token.
		try {
			LogUtil.setMDC(contextMap);
			RequestContextHolder.setRequestAttributes(requestAttributes);
			currentContext.setCurrentAccessToken(currentAccessToken);
			TenantContext.setTenantToken(tenantToken);
			TenantContext.setTenantId(tenantId);
			return target.call();
		} catch (Exception e) {
			// Checked and runtime exceptions both leave as a BaseException wrapping the original;
			// Errors are not caught here.
			throw new BaseException(e);
		} finally {
			// Runs on success and on failure, so a pooled thread does not carry this task's
			// tenant, token or request attributes into the next task it runs.
			TenantContext.clearTenantId();
			TenantContext.clearTenantToken();
			currentContext.cleanAll();
			ThreadContextUtil.cleanAll();
			RequestContextHolder.resetRequestAttributes();
		}
	}
}
