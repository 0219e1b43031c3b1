// Stand-in for the AMap location SDK: a device, so it hands on Android's last known location.
package com.amap.api.location;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

public class LocationManagerProxy {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<AMapLocationListener> listeners = new HashSet<AMapLocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * One fix is delivered, once, on the main thread, and provider, minTime and minDistance are
	 * ignored. AMap's SDK keeps sending fixes every minTime milliseconds until removeUpdates or
	 * destroy.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener))
					listener.onLocationChanged(locate());
			}
		});
	}

	/** Every provider's last known fix is read anyway, so this changes nothing. */
	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		listeners.clear();
		handler.removeCallbacksAndMessages(null);
	}

	private AMapLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (int i = 0; lm != null && last == null && i < PROVIDERS.length; i++) {
			try {
				last = lm.getLastKnownLocation(PROVIDERS[i]);
			} catch (RuntimeException e) { // no permission or no such provider
			}
		}
		if (last == null)
			return new AMapLocation("lbs", new AMapLocException(12, "no last known location"));
		return new AMapLocation(last, city(last));
	}

	private String city(Location l) {
		try {
			List<Address> list = new Geocoder(context).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
			if (list == null || list.isEmpty())
				return null;
			Address a = list.get(0);
			return a.getLocality() != null ? a.getLocality() : a.getAdminArea();
		} catch (Exception e) {
			return null;
		}
	}
}
