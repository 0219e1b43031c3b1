/*
 * Stores the current city, as an id and a name, and a latitude and longitude pair, with plain
 * accessors. The coordinates are boxed Double, so an unset value is null rather than 0, and
 * unboxing it into a double throws a NullPointerException.
 */
package com.altevan.Fitness.db;

/**
 * 当前城市和位置
 */
public class LocationInfoDb {
	/** 主键 */
	private int id;
	/** 城市id */
	private String cityid;
	/** 城市名 */
	private String cityName;
	/** 纬度 */
	private Double geoLat;
	/** 经度 */
	private Double geoLng;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public Double getGeoLat() {
		return geoLat;
	}

	public void setGeoLat(Double geoLat) {
		this.geoLat = geoLat;
	}

	public Double getGeoLng() {
		return geoLng;
	}

	public void setGeoLng(Double geoLng) {
		this.geoLng = geoLng;
	}
}
