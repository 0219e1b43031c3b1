/*
 * Holds one order row as read-only Strings filled reflectively; status is a raw code and
 * status_desc its display text, so screens can show the text without mapping codes themselves.
 */
package com.altevan.Fitness.model;

/**
 * 订单
 */
public class Order {
	/** 订单id */
	private String order_id;
	/** 产品id */
	private String product_id;
	/** 产品名 */
	private String product_name;
	/** 图片地址 */
	private String picture;
	/** 下单时间 yyyy-MM-dd HH:mm:ss */
	private String submit_time;
	/** 数量 */
	private String total_count;
	/** 状态 */
	private String status;
	/** 状态说明 */
	private String status_desc;

	public String getOrder_id() {
		return order_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getPicture() {
		return picture;
	}

	/**
	 * The fixed-width yyyy-MM-dd HH:mm:ss pattern, the same one CodeUtils.getcurtime produces,
	 * makes plain string comparison order these times chronologically.
	 */
	public String getSubmit_time() {
		return submit_time;
	}

	public String getTotal_count() {
		return total_count;
	}

	public String getStatus() {
		return status;
	}

	public String getStatus_desc() {
		return status_desc;
	}
}
