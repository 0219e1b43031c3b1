/*
 * Carries one card's ids, number, unit price, status, name and update time, all kept as strings as
 * received. The price is text rather than a number and the update time is not parsed, so callers
 * must convert both themselves.
 */
package com.altevan.Fitness.model;

/**
 * 卡券
 */
public class Card {
	/** 卡券id */
	private String id;
	/** 订单id */
	private String order_id;
	/** 券号 */
	private String card_number;
	/** 单价 */
	private String each_price;
	/** 状态 */
	private String status;
	/** 名称 */
	private String name;
	/** 更新时间 yyyy-MM-dd HH:mm:ss */
	private String update_time;

	public String getId() {
		return id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getCard_number() {
		return card_number;
	}

	public String getEach_price() {
		return each_price;
	}

	public String getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}

	public String getUpdate_time() {
		return update_time;
	}
}
