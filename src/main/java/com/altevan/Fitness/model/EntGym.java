/*
 * Carries one enterprise venue's id, short name, address and distance. The distance is a string,
 * so sorting or arithmetic needs parsing first.
 */
package com.altevan.Fitness.model;

/**
 * 企业场馆
 */
public class EntGym {
	/** 场馆id */
	private String id;
	/** 简称 */
	private String shortname;
	/** 地址 */
	private String address;
	/** 距离（米） */
	private String distance;

	public String getId() {
		return id;
	}

	public String getShortname() {
		return shortname;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}
}
