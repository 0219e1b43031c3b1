// Stand-in for the AMap map SDK's UI settings: no map and no buttons are drawn, so nothing is kept.
package com.amap.api.maps;

public class UiSettings {

	/**
	 * Ignored here. In AMap it shows or hides the locate button.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
