/*
 * Holds the cached search configuration as one raw JSON string under an int id, with plain
 * accessors.
 */
package com.altevan.Fitness.db;

/**
 * 搜索配置缓存
 */
public class ConfigDb {
	/** 主键 */
	private int id;
	/** 搜索配置的json */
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
