/*
 * Holds a return code string and the coupon list, both exposed read-only.
 */
package com.altevan.Fitness.model;

import java.util.List;

/**
 * 优惠券列表
 */
public class DiscountResult {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 优惠券 */
	private List<Discount> data;

	public String getRet() {
		return ret;
	}

	public List<Discount> getData() {
		return data;
	}
}
