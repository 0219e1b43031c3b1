/*
 * Wraps the refundable-amount reply; values are looked up by key in getData, and a missing key
 * yields null.
 */
package com.altevan.Fitness.model;

import java.util.Map;

/**
 * 可退款金额
 */
public class MaxPriceResult {
	/** 返回码，"0"为成功 */
	private String ret;
	/** max_price 最多可退，already_price 已退 */
	private Map<String, String> data;

	public String getRet() {
		return ret;
	}

	public Map<String, String> getData() {
		return data;
	}
}
