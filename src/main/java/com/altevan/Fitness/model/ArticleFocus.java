/*
 * Carries one recommended article's id, title and picture address as strings, exposed through
 * getters only.
 */
package com.altevan.Fitness.model;

/**
 * 推荐文章
 */
public class ArticleFocus {
	/** 文章id */
	private String id;
	/** 标题 */
	private String title;
	/** 图片地址 */
	private String picture;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picture;
	}
}
