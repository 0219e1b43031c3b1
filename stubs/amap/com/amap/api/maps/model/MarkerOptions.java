// Stand-in for the AMap map SDK's marker options: holds the title, snippet and icon that a marker shows
// (no map is drawn, so position and the flags are taken and not kept).
package com.amap.api.maps.model;

public class MarkerOptions {
	String title, snippet;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		return this;
	}
}
