/*
 * Holds one coupon's cut amount, threshold amount, expiry time and status, all as strings, so
 * amount comparisons and date checks need conversion by the caller.
 */
package com.altevan.Fitness.model;

/**
 * 优惠券
 */
public class Discount {
	/** 减免金额 */
	private String price_cut;
	/** 满多少可用 */
	private String price_reach;
	/** 过期时间 yyyy-MM-dd HH:mm:ss */
	private String expire_date;
	/** 状态 */
	private String status;

	public String getPrice_cut() {
		return price_cut;
	}

	public String getPrice_reach() {
		return price_reach;
	}

	public String getExpire_date() {
		return expire_date;
	}

	public String getStatus() {
		return status;
	}
}
