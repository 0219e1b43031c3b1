/*
 * Wraps the payment-order reply whose data map holds the parameters the payment call needs,
 * alongside a return code and a message.
 */
package com.altevan.Fitness.model;

import java.util.Map;

/**
 * 微信支付订单
 */
public class WxpayResult {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 提示信息 */
	private String info;
	/** 微信支付参数 */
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
