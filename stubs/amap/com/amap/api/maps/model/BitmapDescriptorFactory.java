// Stand-in for the AMap map SDK's icon factory: wraps the given view.
package com.amap.api.maps.model;

import android.view.View;

public class BitmapDescriptorFactory {
	/**
	 * Keeps the live view, whereas AMap draws the view into a bitmap once.
	 */
	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(view);
	}
}
