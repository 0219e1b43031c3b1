/*
 * Stores one refresh time as a long millisecond value under an int id, with plain accessors.
 */
package com.altevan.Fitness.db;

/**
 * 推荐刷新时间
 */
public class RefushDb {
	/** 主键 */
	private int id;
	/** 刷新时间（毫秒） */
	private long data;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getData() {
		return data;
	}

	public void setData(long data) {
		this.data = data;
	}
}
