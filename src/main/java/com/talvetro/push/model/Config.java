/*
 * Immutable value for one config-table row. ConfigDao fills it in projection order, and the three
 * ints hold the table's integer columns exactly as read.
 */
package com.talvetro.push.model;

public class Config {
	private String tag;
	private int max;
	private int noticeReturn;
	private int isStart;

	public Config(String tag, int max, int noticeReturn, int isStart) {
		this.tag = tag;
		this.max = max;
		this.noticeReturn = noticeReturn;
		this.isStart = isStart;
	}

	public String getTag() {
		return tag;
	}

	public int getMax() {
		return max;
	}

	public int getNoticeReturn() {
		return noticeReturn;
	}

	public int getIsStart() {
		return isStart;
	}
}
