/*
 * Wraps the search-configuration reply as a return code plus one ProjectData payload.
 */
package com.altevan.Fitness.model;

/**
 * 搜索配置
 */
public class Projects {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 项目、排序、最新版本和开通城市 */
	private ProjectData data;

	public String getRet() {
		return ret;
	}

	public ProjectData getData() {
		return data;
	}
}
