/*
 * Wraps the payment-order reply: a return code, a message, and a map whose "data" key holds the
 * order string.
 */
package com.altevan.Fitness.model;

import java.util.Map;

/**
 * 支付宝支付订单
 */
public class PayOrder {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 提示信息 */
	private String info;
	/** 支付宝订单串在 data 键下 */
	private Map<String, String> data;

	public String getRet() {
		return ret;
	}

	public String getInfo() {
		return info;
	}

	public Map<String, String> getData() {
		return data;
	}
}
