/*
 * Holds the cached city list as one raw JSON string under an int id, with plain accessors only.
 */
package com.altevan.Fitness.db;

/**
 * 城市列表缓存
 */
public class CitysDb {
	/** 主键 */
	private int id;
	/** 城市列表的json */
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
