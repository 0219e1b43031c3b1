/*
 * Holds one recommended product for the home carousel; the fields have no setters, so they are
 * filled reflectively, as Gson does.
 */
package com.altevan.Fitness.model;

/**
 * 推荐产品
 */
public class Focus {
	/** 产品id */
	private String product_id;
	/** 产品名 */
	private String product_name;
	/** 图片地址 */
	private String picture;

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getPicture() {
		return picture;
	}
}
