/*
 * Holds a return code string next to an order's card list, both exposed read-only.
 */
package com.altevan.Fitness.model;

import java.util.List;

/**
 * 订单的卡券列表
 */
public class CardResult {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 卡券 */
	private List<Card> data;

	public String getRet() {
		return ret;
	}

	public List<Card> getData() {
		return data;
	}
}
