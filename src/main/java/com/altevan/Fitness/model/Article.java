/*
 * Carries one article's id, title, small picture address and summary, all as strings. Only getters
 * exist, so nothing in the class sets the fields.
 */
package com.altevan.Fitness.model;

/**
 * 文章
 */
public class Article {
	/** 文章id */
	private String id;
	/** 标题 */
	private String title;
	/** 小图地址 */
	private String small_picture;
	/** 摘要 */
	private String summary;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSmall_picture() {
		return small_picture;
	}

	public String getSummary() {
		return summary;
	}
}
