/*
 * Holds one cached article list as a raw JSON string under an int id, with plain accessors.
 */
package com.altevan.Fitness.db;

/**
 * 精选文章缓存
 */
public class ArticleDb {
	/** 主键 */
	private int id;
	/** 文章列表的json */
	private String data;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
