/*
 * Counts of unread items per kind (comments, notifications, private messages and stars) as plain
 * int fields with getters and setters. Each one defaults to zero when not set, so a missing value
 * reads as no new items.
 */
package com.solrevo.mua.api.pojo.message;

public class Msgstatus {

	private int commentNewCount;
	private int notifyNewCount;
	private int pmsgNewCount;
	private int starNewCount;
	public int getCommentNewCount() {
		return commentNewCount;
	}
	public void setCommentNewCount(int commentNewCount) {
		this.commentNewCount = commentNewCount;
	}
	public int getNotifyNewCount() {
		return notifyNewCount;
	}
	public void setNotifyNewCount(int notifyNewCount) {
		this.notifyNewCount = notifyNewCount;
	}
	public int getPmsgNewCount() {
		return pmsgNewCount;
	}
	public void setPmsgNewCount(int pmsgNewCount) {
		this.pmsgNewCount = pmsgNewCount;
	}
	public int getStarNewCount() {
		return starNewCount;
	}
	public void setStarNewCount(int starNewCount) {
		this.starNewCount = starNewCount;
	}
}
