/*
 * Holds a cached order list JSON string with its order type as a String, so lists of different
 * types can be stored as separate records.
 */
package com.altevan.Fitness.db;

/**
 * 订单缓存
 */
public class OrderDb {
	/** 主键 */
	private int id;
	/** 订单列表的json */
	private String data;
	/** 订单类型 */
	private String type;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
