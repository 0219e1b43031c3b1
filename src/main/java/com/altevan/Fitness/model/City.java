/*
 * Holds a city id and a name as strings, readable through getters only.
 */
package com.altevan.Fitness.model;

/**
 * 城市
 */
public class City {
	/** 城市id */
	private String id;
	/** 城市名 */
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
