/*
 * Holds a return code, message text and one data string, all read-only; callers convert data from
 * text themselves.
 */
package com.altevan.Fitness.model;

/**
 * 验证码
 */
public class CodeResult {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 提示信息 */
	private String info;
	/** 验证码（搜索计数时为场馆数） */
	private String data;

	public String getRet() {
		return ret;
	}

	public String getInfo() {
		return info;
	}

	public String getData() {
		return data;
	}
}
