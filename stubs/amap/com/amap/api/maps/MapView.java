// Stand-in for the AMap map view: a renderer, so a plain FrameLayout holding one AMap; it draws no map and
// only lists the markers' icons.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MapView extends FrameLayout {
	private final AMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout markerLayer = new LinearLayout(context);
		markerLayer.setOrientation(LinearLayout.VERTICAL);
		addView(markerLayer);
		map = new AMap(markerLayer);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * These lifecycle calls do nothing here. AMap's MapView needs them to run and free its map
	 * renderer.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
