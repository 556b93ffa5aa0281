package com.lc.ibps.api.base.page;

/**
 * <pre>
 * 描述：
 * 		分页对象，页码从1开始
 * </pre>
 */
public record Page(int pageNo, int pageSize) {
}
