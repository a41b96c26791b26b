package com.dratatec.basic.utils;

/**
 * Paging by index: the index of the page to request and how many items to ask for.
 */
public class PageConfig {
	private int pageIndex;
	private int pageSize = 20;

	public static PageConfig create() {
		return new PageConfig();
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** How many items the next request asks for: one page. */
	public int getNextRequestCount() {
		return pageSize;
	}
}
