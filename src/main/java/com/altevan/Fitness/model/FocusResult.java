/*
 * Wraps the carousel reply; getData yields the list that ImageCycleView.setImageResources takes,
 * where null shows the default picture.
 */
package com.altevan.Fitness.model;

import java.util.List;

/**
 * 首页推荐轮播
 */
public class FocusResult {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 推荐产品 */
	private List<Focus> data;

	public String getRet() {
		return ret;
	}

	public List<Focus> getData() {
		return data;
	}
}
