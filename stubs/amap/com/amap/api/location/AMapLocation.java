// Stand-in for the AMap location SDK's fix: an Android Location plus an error holder and the city name.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final AMapLocException exception;
	private final String city;

	public AMapLocation(Location location, String city) {
		super(location);
		this.exception = new AMapLocException(0, "success");
		this.city = city;
	}

	public AMapLocation(String provider, AMapLocException exception) {
		super(provider);
		this.exception = exception;
		this.city = null;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getCity() {
		return city;
	}
}
