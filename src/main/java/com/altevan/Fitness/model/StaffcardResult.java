/*
 * Wraps the staff-card reply: a return code plus the list of Staffcard entries.
 */
package com.altevan.Fitness.model;

import java.util.List;

/**
 * 员工卡列表
 */
public class StaffcardResult {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 员工卡 */
	private List<Staffcard> data;

	public String getRet() {
		return ret;
	}

	public List<Staffcard> getData() {
		return data;
	}
}
