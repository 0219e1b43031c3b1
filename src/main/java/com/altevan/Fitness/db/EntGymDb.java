/*
 * Holds the cached enterprise venue list as one raw JSON string under an int id, with plain
 * accessors.
 */
package com.altevan.Fitness.db;

/**
 * 企业场馆缓存
 */
public class EntGymDb {
	/** 主键 */
	private int id;
	/** 企业场馆列表的json */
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
