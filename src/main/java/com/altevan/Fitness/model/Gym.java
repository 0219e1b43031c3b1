/*
 * Holds one venue product for a list row, with every value kept as a String, including the
 * distance in metres, the price and the sold count. Callers must parse any number themselves. With
 * no setters, the fields can only be filled reflectively.
 */
package com.altevan.Fitness.model;

/**
 * 场馆产品
 */
public class Gym {
	/** 产品id */
	private String product_id;
	/** 产品名 */
	private String product_name;
	/** 图片地址 */
	private String picture;
	/** 距离（米） */
	private String distance;
	/** 地址 */
	private String address;
	/** 价格 */
	private String price;
	/** 已售 */
	private String saled_count;

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getPicture() {
		return picture;
	}

	public String getDistance() {
		return distance;
	}

	public String getAddress() {
		return address;
	}

	public String getPrice() {
		return price;
	}

	public String getSaled_count() {
		return saled_count;
	}
}
