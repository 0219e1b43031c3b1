/*
 * Wraps the article list held in data, exposed read-only through getData.
 */
package com.altevan.Fitness.model;

import java.util.List;

/**
 * 精选文章列表
 */
public class ArticleResult {
	/** 文章 */
	private List<Article> data;

	public List<Article> getData() {
		return data;
	}
}
