/*
 * Wraps the list of recommended articles; unlike the other results it has no return code field.
 */
package com.altevan.Fitness.model;

import java.util.List;

/**
 * 精选推荐轮播
 */
public class ArticleFocusResult {
	/** 推荐文章 */
	private List<ArticleFocus> data;

	public List<ArticleFocus> getData() {
		return data;
	}
}
