/*
 * Runs a named batch of callables on a thread pool and lets the caller collect each result or
 * failure by name afterwards. addTask wraps each callable on the calling thread, so the request,
 * logging, tenant and token context in force there travels with it. start submits the stored tasks
 * once, in insertion order, to the given executor or the default shared one, and the getters then
 * block on the matching FutureWrapper. The task map, the future map and the started flag are
 * shared by all calls, and every getter requires start to have run first.
 */
package com.lc.ibps.base.framework.executor;

import com.alibaba.ttl.TtlCallable;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * <pre>
 * 描述：
 * 		多任务执行器
 * </pre>
 */
public class MultiTaskExecutor {
	private static final Logger LOGGER = LoggerFactory.getLogger(MultiTaskExecutor.class);
	/**
	 * 执行器名称，默认是类名
	 */
	private String name = MultiTaskExecutor.class.getSimpleName();
	/**
	 * 执行器
	 */
	private ExecutorService executorService;
	/**
	 * 任务
	 */
	private Map<String, Callable<?>> tasks = new LinkedHashMap<>();
	/**
	 * future
	 */
	private Map<String, FutureWrapper> futures = new LinkedHashMap<>();

	/**
	 * Set once by start; it blocks a second submission and is checked by every getter.
	 */
	private AtomicBoolean started = new AtomicBoolean(false);

	/**
	 * Leaves the name at its default and the executor null, so start falls back to the default
	 * shared pool.
	 */
	public MultiTaskExecutor() {
	}

	public MultiTaskExecutor(ExecutorService executorService) {
		this(MultiTaskExecutor.class.getSimpleName(), executorService);
	}

	public MultiTaskExecutor(String name) {
		this(name, null);
	}

	public MultiTaskExecutor(String name, ExecutorService executorService) {
		super();
		this.name = name;
		this.executorService = executorService;
	}

	public void addTask(String taskName, Callable<?> task) {
		assertTaskName(taskName);
		Assert.notNull(task, StateEnum.ERROR_PARAMETER_TASK_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_TASK_REQUIRED.getCode());
		CurrentContext currentContext = AppUtil.getBean(CurrentContext.class);
		// Context is captured now, on the adding thread, not when the pool later runs the task. A
		// repeated taskName replaces the earlier callable but keeps its original position in the
		// LinkedHashMap.
		tasks.put(taskName, TtlCallable.get(new WrappedCallable<>(task, RequestContextHolder.getRequestAttributes(), LogUtil.getMDC(), TenantContext.getCurrentTenantId(), currentContext.getCurrentAccessToken(), TenantContext.getTenantToken(), currentContext)));
	}

	public Throwable getCause(String taskName) {
		assertTaskName(taskName);
		assertStarted();
		FutureWrapper futureWrapper = findFutureWrapper(taskName);
		// isOk blocks until the task finishes, so this returns null on success, otherwise the
		// task's throwable, or an InterruptedException if the wait itself was interrupted.
		return futureWrapper.isOk() ? null : futureWrapper.cause;
	}

	public <T> T getResult(String taskName) {
		assertTaskName(taskName);
		assertStarted();
		FutureWrapper futureWrapper = findFutureWrapper(taskName);
		return futureWrapper.safeGet();
	}

	public Map<String, ?> getResults() {
		assertStarted();
		// A capacity equal to the task count with load factor 1.0 lets the map fill without
		// rehashing.
		Map<String, Object> results = new LinkedHashMap<>(futures.size(), 1.0f);
		for (Map.Entry<String, FutureWrapper> entry : futures.entrySet()) {
			String taskName = entry.getKey();
			FutureWrapper futureWrapper = entry.getValue();
			// Blocks on each task in insertion order; a failed task gives a null entry, the same
			// as a task that returned null.
			results.put(taskName, futureWrapper.safeGet());
		}
		return results;
	}

	public boolean isDone() {
		assertStarted();
		// Does not block; a future that failed or was cancelled also counts as done.
		return futures.values().stream().allMatch(f -> f.future.isDone());
	}

	public boolean isOk(String taskName) {
		assertTaskName(taskName);
		assertStarted();
		FutureWrapper futureWrapper = findFutureWrapper(taskName);
		return futureWrapper.isOk();
	}

	/**
	 * 启动所有任务，提交后立即返回。
	 */
	public void start() {
		// With no tasks the flag stays false, so any getter called afterwards fails the started
		// assertion.
		if (tasks.isEmpty()) {
			return;
		}
		// compareAndSet makes a second start, even from another thread, throw instead of
		// submitting the tasks again.
		if (!started.compareAndSet(false, true)) {
			throw new BaseException(StateEnum.ERROR_SYSTEM_TASK_HAS_STARTED.getCode(), String.format(StateEnum.ERROR_SYSTEM_TASK_HAS_STARTED.getText(), name), name);
		}

		ExecutorService workers = getExecutorService();
		for (Map.Entry<String, Callable<?>> entry : tasks.entrySet()) {
			String taskName = entry.getKey();
			Callable<?> task = entry.getValue();
			Future<?> future = workers.submit(task);
			futures.put(taskName, new FutureWrapper(taskName, future));
		}
	}

	/**
	 * 等待所有任务都完成。
	 * 
	 * @return 所有任务都执行完成并且没抛异常时返回true；如果任何一个任务抛异常，返回false
	 */
	public boolean waitForTasks() {
		assertStarted();
		// allMatch stops at the first task that is not ok, so tasks after it in insertion order
		// are not waited on in that case.
		return futures.values().stream().allMatch(f -> f.isOk());
	}

	protected String getName() {
		return name;
	}

	protected void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}

	protected void setName(String name) {
		this.name = name;
	}

	private void assertStarted() {
		Assert.isTrue(started.get(), StateEnum.ERROR_DOES_NOT_INVOKE_START_METHOD.getText(), StateEnum.ERROR_DOES_NOT_INVOKE_START_METHOD.getCode(), name);
	}

	private void assertTaskName(String taskName) {
		Assert.notNull(taskName, StateEnum.ERROR_PARAMETER_TASKNAME_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_TASKNAME_REQUIRED.getCode());
	}

	private FutureWrapper findFutureWrapper(String taskName) {
		FutureWrapper futureWrapper = futures.get(taskName);
		if (futureWrapper == null) {
			throw new IllegalArgumentException(taskName + " is not exist in " + name);
		}
		return futureWrapper;
	}

	private ExecutorService getExecutorService() {
		return executorService != null ? executorService : ExecutorServiceFactory.getDefaultSharedExecutorService();
	}

	private static class FutureWrapper {
		private String taskName;
		private Future<?> future;
		private Object ret;
		private Throwable cause;

		public FutureWrapper(String taskName, Future<?> future) {
			this.taskName = taskName;
			this.future = future;
		}

		/**
		 * 如果任务完成了并且没有报错抛出，则返回true。 否则为false。
		 */
		public boolean isOk() {
			safeGet();
			return cause == null;
		}

		/**
		 * 不抛异常，遇到异常返回null
		 */
		@SuppressWarnings("unchecked")
		public <T> T safeGet() {
			// A null result is not cached, so a task that returned null goes back to future.get on
			// each call, which returns at once because the future is already done.
			if (ret != null) {
				return (T) ret;
			}
			if (cause != null) {
				return null;
			}

			try {
				ret = future.get();
				return (T) ret;
			} catch (InterruptedException e) {
				cause = e;
				// Restores the thread's interrupt flag; cause is kept so later calls return null
				// without waiting again.
				Thread.currentThread().interrupt();
				return null;
			} catch (ExecutionException e) {
				// For a task added through addTask, an exception thrown by the target arrives here
				// as the BaseException that WrappedCallable wraps it in, not as the original
				// exception.
				cause = e.getCause();
				LOGGER.error(taskName + " occured an exception:" + cause.getMessage(), cause);
				return null;
			}
		}
	}
}
