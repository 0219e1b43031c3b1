/*
 * Holds the cached venue product list as one raw JSON string under an int id, with plain
 * accessors.
 */
package com.altevan.Fitness.db;

/**
 * 场馆产品缓存
 */
public class GymDb {
	/** 主键 */
	private int id;
	/** 产品列表的json */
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
