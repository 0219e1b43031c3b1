/*
 * Wraps the map-venue reply: a return code plus the Mapgym markers to place.
 */
package com.altevan.Fitness.model;

import java.util.List;

/**
 * 地图场馆列表
 */
public class MapgymResult {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 场馆 */
	private List<Mapgym> data;

	public String getRet() {
		return ret;
	}

	public List<Mapgym> getData() {
		return data;
	}
}
