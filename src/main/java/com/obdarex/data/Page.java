/*
 * Holds one page of messages through plain getters and setters: the page number, whether a further
 * page follows, the count of all matching messages and this page's messages.
 */
package com.obdarex.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of messages; total is the number of matching messages.
 */
public class Page {
	private int total;
	private boolean hasNext;
	private int pageNumber;
	/**
	 * Starts as an empty list, so a page that is never given a list reads as empty rather than
	 * null.
	 */
	private List<MessageInfo> list = new ArrayList<MessageInfo>();
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public boolean isHasNext() {
		return hasNext;
	}
	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public List<MessageInfo> getList() {
		return list;
	}
	public void setList(List<MessageInfo> list) {
		this.list = list;
	}
}
