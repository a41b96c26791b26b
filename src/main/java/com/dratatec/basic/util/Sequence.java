package com.dratatec.basic.util;

/**
 * Paging state of a list loaded page by page. A paging is {page number, page size}; pages count
 * from 1.
 */
public class Sequence {
	private int page = 1;
	private int max = 20;

	public static Sequence create() {
		return new Sequence();
	}

	/** Page size: the most items one page holds. */
	public void setMax(int max) {
		this.max = max;
	}

	public int getMax() {
		return max;
	}

	public void setPageSize(int pageSize) {
		this.max = pageSize;
	}

	/** The paging of the page last handed out. */
	public int[] peek() {
		return new int[] { page, max };
	}

	public int[] getPaging() {
		return peek();
	}

	public int[] getCurrentPaging() {
		return peek();
	}

	public int[] getPage() {
		return peek();
	}

	public int[] getPageInfo() {
		return peek();
	}

	public int[] pageInfo() {
		return peek();
	}

	/** Goes back to the first page and returns its paging (as firstPage). */
	public int[] getInitialPaging() {
		return firstPage();
	}

	/** Goes back to the first page and returns its paging. */
	public int[] firstPage() {
		page = 1;
		return peek();
	}

	/** Moves to the next page and returns its paging. */
	public int[] nextPage() {
		page++;
		return peek();
	}

	public int[] next() {
		return nextPage();
	}

	/**
	 * The sequence itself has no last page: a list ends when the server sends a short page.
	 */
	public boolean hasNext() {
		return true;
	}
}
