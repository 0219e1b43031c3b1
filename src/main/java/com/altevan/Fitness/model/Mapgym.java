/*
 * Describes one venue marker on a map; latitude, longitude, distance and star are all Strings, so
 * callers must parse them before building coordinates or comparing values, and the fields are
 * filled only reflectively.
 */
package com.altevan.Fitness.model;

/**
 * 地图上的场馆
 */
public class Mapgym {
	/** 场馆id */
	private String id;
	/** 纬度 */
	private String latitude;
	/** 经度 */
	private String longitude;
	/** 距离（米） */
	private String distance;
	/** 简称 */
	private String fourshortname;
	/** 图片地址 */
	private String picture;
	/** 星级 */
	private String star;

	public String getId() {
		return id;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getDistance() {
		return distance;
	}

	public String getFourshortname() {
		return fourshortname;
	}

	public String getPicture() {
		return picture;
	}

	public String getStar() {
		return star;
	}
}
