/*
 * Holds a cached card list JSON string tied to one order through order_id, so cards for different
 * orders can sit in separate records.
 */
package com.altevan.Fitness.db;

/**
 * 订单卡券缓存
 */
public class CardDb {
	/** 主键 */
	private int id;
	/** 卡券列表的json */
	private String data;
	/** 订单id */
	private String order_id;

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

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
}
