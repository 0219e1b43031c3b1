/*
 * Holds the return code, message text and enterprise venue list, each exposed through a getter
 * only.
 */
package com.altevan.Fitness.model;

import java.util.List;

/**
 * 企业场馆列表
 */
public class EntGymResult {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 提示信息 */
	private String info;
	/** 场馆 */
	private List<EntGym> data;

	public String getRet() {
		return ret;
	}

	public String getInfo() {
		return info;
	}

	public List<EntGym> getData() {
		return data;
	}
}
