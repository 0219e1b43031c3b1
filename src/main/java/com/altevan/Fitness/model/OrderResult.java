/*
 * Wraps the order-list reply: a return code plus the Order rows.
 */
package com.altevan.Fitness.model;

import java.util.List;

/**
 * 订单列表
 */
public class OrderResult {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 订单 */
	private List<Order> data;

	public String getRet() {
		return ret;
	}

	public List<Order> getData() {
		return data;
	}
}
