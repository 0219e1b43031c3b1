/*
 * A generic reply carrying only a return code and a message, for calls with no data.
 */
package com.altevan.Fitness.model;

/**
 * 通用返回
 */
public class PublicReuslt {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 提示信息 */
	private String info;

	public String getRet() {
		return ret;
	}

	public String getInfo() {
		return info;
	}
}
