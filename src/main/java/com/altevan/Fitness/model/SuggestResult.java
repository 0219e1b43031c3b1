package com.altevan.Fitness.model;

/**
 * 意见反馈
 */
public class SuggestResult {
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
