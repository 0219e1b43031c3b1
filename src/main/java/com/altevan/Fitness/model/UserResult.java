/*
 * BaseUtil.getUserinfo reads only the first element of data and treats a null or empty list as
 * logged out.
 */
package com.altevan.Fitness.model;

import java.util.List;

/**
 * 用户信息
 */
public class UserResult {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 提示信息 */
	private String info;
	/** 用户，第一个为当前用户 */
	private List<User> data;

	public String getRet() {
		return ret;
	}

	public String getInfo() {
		return info;
	}

	public List<User> getData() {
		return data;
	}
}
