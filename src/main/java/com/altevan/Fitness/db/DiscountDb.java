/*
 * Holds a cached coupon list JSON string with its type kept as a String, so the usable and
 * unusable lists can sit in separate records.
 */
package com.altevan.Fitness.db;

/**
 * 优惠券缓存
 */
public class DiscountDb {
	/** 主键 */
	private int id;
	/** 优惠券列表的json */
	private String data;
	/** 类型，1可用 2不可用 */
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
