// Stand-in for the AMap map SDK's marker: keeps title, snippet and icon (nothing is drawn).
package com.amap.api.maps.model;

public class Marker {
	private final String title, snippet;
	private BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}
}
