/*
 * Holds a return code string next to the list of cities, both read-only through getters.
 */
package com.altevan.Fitness.model;

import java.util.List;

/**
 * 城市列表
 */
public class CityResult {
	/** 返回码，"0"为成功 */
	private String ret;
	/** 城市 */
	private List<City> data;

	public String getRet() {
		return ret;
	}

	public List<City> getData() {
		return data;
	}
}
