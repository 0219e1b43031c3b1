/*
 * Holds the cached home-page recommendation JSON as one string under an int id, with plain
 * accessors.
 */
package com.altevan.Fitness.db;

/**
 * 首页推荐缓存
 */
public class GymFocusDb {
	/** 主键 */
	private int id;
	/** 推荐产品的json */
	private String data;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
