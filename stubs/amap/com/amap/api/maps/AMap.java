// Stand-in for the AMap map controller: keeps markers and listeners; no map is drawn, the markers' icons are
// only listed in the map view;
// clickMarker, clickInfoWindow and changeCamera let tests or a host deliver what a user's gestures would.
package com.amap.api.maps;

import java.util.ArrayList;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private final ViewGroup markerLayer;
	private final UiSettings uiSettings = new UiSettings();
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private Marker infoWindowMarker;
	private View infoWindow;

	AMap(ViewGroup markerLayer) {
		this.markerLayer = markerLayer;
	}

	/**
	 * moveToCenter is ignored here, whereas AMap moves its camera to show the added markers.
	 */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		for (MarkerOptions o : options) {
			Marker marker = new Marker(o);
			added.add(marker);
			View icon = marker.getIcon() == null ? null : marker.getIcon().getView();
			if (icon != null && icon.getParent() == null)
				markerLayer.addView(icon);
		}
		markers.addAll(added);
		return added;
	}

	/** The markers added since the last clear(). */
	public ArrayList<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		markers.clear();
		markerLayer.removeAllViews();
		infoWindowMarker = null;
		infoWindow = null;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null)
			return;
		if (enabled) {
			// no map is drawn, so the location has nowhere to show
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	/**
	 * Does nothing here. In AMap it sets how the my-location layer follows or rotates with the
	 * fix.
	 */
	public void setMyLocationType(int type) {
	}

	/** What a tap on the marker does: tells the OnMarkerClickListener, then shows the adapter's info window. */
	public void clickMarker(Marker marker) {
		// The listener's boolean is ignored, so the info window is shown even when it returns
		// true. AMap skips its default handling, showing the info window included, when the
		// listener returns true.
		if (markerClickListener != null)
			markerClickListener.onMarkerClick(marker);
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null)
				window = infoWindowAdapter.getInfoContents(marker);
		}
		infoWindowMarker = window != null ? marker : null;
		infoWindow = window;
	}

	/** The info window shown by the last clickMarker, or null. */
	public View getShownInfoWindow() {
		return infoWindow;
	}

	/** What a tap on the shown info window does: tells the OnInfoWindowClickListener. */
	public void clickInfoWindow() {
		if (infoWindowMarker != null && infoWindowClickListener != null)
			infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
	}

	/** What moving the map to target does: tells the OnCameraChangeListener (change, then finish). */
	public void changeCamera(LatLng target) {
		CameraPosition position = new CameraPosition(target);
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(position);
			cameraChangeListener.onCameraChangeFinish(position);
		}
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}
}
