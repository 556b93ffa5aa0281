/*
 * Checks MultiTaskExecutor from the outside. Tasks should run concurrently, with results returned
 * by name in insertion order. A failing task should be reported under its name, with its exception
 * wrapped in BaseException. Misuse should be refused with StateEnum codes. The caller's request
 * attributes, MDC, tenant values and access token should reach the task thread and be gone from it
 * once the task is done.
 */
package com.lc.ibps.base.framework.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.slf4j.MDC;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class MultiTaskExecutorTest {
	/**
	 * One Spring context for the whole class, so AppUtil's static context is set and hands out
	 * this same CurrentContext bean.
	 */
	private static final CurrentContext CONTEXT = new AnnotationConfigApplicationContext(AppUtil.class, CurrentContext.class).getBean(CurrentContext.class);

	@Test
	public void runsTasksConcurrentlyByName() {
		// A caller with no MDC at all.
		MDC.clear();
		// Each task counts down, then waits for the other. The count of 2 reaches zero only if
		// both tasks run at the same time; otherwise await gives up after 5 seconds and returns
		// false.
		CountDownLatch latch = new CountDownLatch(2);
		Callable<Boolean> task = () -> {
			latch.countDown();
			return latch.await(5, TimeUnit.SECONDS);
		};
		MultiTaskExecutor executor = new MultiTaskExecutor();
		executor.addTask("b", task);
		executor.addTask("a", task);
		executor.start();
		// The order b then a follows insertion, not name order.
		assertEquals("{b=true, a=true}", executor.getResults().toString());
	}

	@Test
	public void tellsWhichTaskFailedAndWhy() {
		MultiTaskExecutor executor = new MultiTaskExecutor();
		executor.addTask("ok", () -> 1);
		executor.addTask("bad", () -> {
			throw new IOException();
		});
		executor.start();
		assertFalse(executor.waitForTasks());
		assertTrue(executor.isOk("ok"));
		assertFalse(executor.isOk("bad"));
		// The IOException arrives as the cause of a BaseException, and the failed task's result
		// reads as null.
		assertTrue(executor.getCause("bad") instanceof BaseException && executor.getCause("bad").getCause() instanceof IOException);
		assertEquals("{ok=1, bad=null}", executor.getResults().toString());
	}

	@Test
	public void refusesMisuse() {
		MultiTaskExecutor executor = new MultiTaskExecutor("x");
		assertCode(StateEnum.ERROR_PARAMETER_TASKNAME_REQUIRED, () -> executor.addTask(null, () -> 1));
		assertCode(StateEnum.ERROR_PARAMETER_TASK_REQUIRED, () -> executor.addTask("t", null));
		executor.addTask("t", () -> 1);
		// The name x given to the constructor fills the %s of the template.
		assertEquals("Start of x has not been invoked", assertCode(StateEnum.ERROR_DOES_NOT_INVOKE_START_METHOD, executor::isDone));
		executor.start();
		assertCode(StateEnum.ERROR_SYSTEM_TASK_HAS_STARTED, executor::start);
		// An unknown task name throws IllegalArgumentException rather than BaseException.
		assertThrows(IllegalArgumentException.class, () -> executor.getResult("y"));
	}

	@Test
	public void carriesCallerContextIntoTaskAndCleansIt() throws Exception {
		// Any non-null RequestAttributes is enough, since context() only checks that one is
		// present. The proxy answers every call with null.
		RequestContextHolder.setRequestAttributes((RequestAttributes) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { RequestAttributes.class }, (p, m, a) -> null));
		MDC.put("trace", "t");
		TenantContext.setTenantId("i");
		TenantContext.setTenantToken("tt");
		CONTEXT.setCurrentAccessToken("at");
		// With one thread, the later direct submit runs on the same thread that ran the task. The
		// all-null answer then shows that the context was cleared there.
		ExecutorService pool = Executors.newSingleThreadExecutor();
		MultiTaskExecutor executor = new MultiTaskExecutor(pool);
		executor.addTask("seen", MultiTaskExecutorTest::context);
		executor.start();
		assertEquals("true t i tt at", executor.getResult("seen"));
		// Submitted straight to the pool, bypassing the executor, so nothing from the caller is
		// carried in.
		assertEquals("false null null null null", pool.submit(MultiTaskExecutorTest::context).get());
		pool.shutdown();
	}

	private static String context() {
		return (RequestContextHolder.getRequestAttributes() != null) + " " + MDC.get("trace") + " " + TenantContext.getCurrentTenantId() + " " + TenantContext.getTenantToken() + " " + CONTEXT.getCurrentAccessToken();
	}

	/**
	 * Also returns the message, so a caller can check the formatted text.
	 */
	private static String assertCode(StateEnum state, ThrowingRunnable runnable) {
		BaseException e = assertThrows(BaseException.class, runnable);
		assertEquals(state.getCode(), e.getCode());
		return e.getMessage();
	}
}
