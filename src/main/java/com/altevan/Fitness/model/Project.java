/*
 * A plain id and name pair, used both for projects and for sort options.
 */
package com.altevan.Fitness.model;

/**
 * 项目或排序方式
 */
public class Project {
	/** id */
	private String id;
	/** 名称 */
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
