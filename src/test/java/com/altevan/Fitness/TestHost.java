/*
 * Base class for every Robolectric test here. Before each test it starts and resets StubServer,
 * puts the app's static fields back to their first values and gives the device a last known
 * location. Subclasses drive screens with click and signIn, then call waitFor or settle, which
 * pump the main looper while replies come back from other threads. lastToast and nextStarted read
 * what the app showed or started.
 */
package com.altevan.Fitness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.altevan.Fitness.util.Constant;

import stubserver.StubServer;

/**
 * The host the app runs on in tests: the stand-in server, the device's location (in Guangzhou,
 * where the server has gyms) with its geocoder, and waiting for replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.DeviceGeocoder.class)
public abstract class TestHost {
	/**
	 * Coordinates used for the device's GPS and network fix.
	 */
	public static final double LAT = 23.1291, LNG = 113.2644;
	public static final String MEMBER_PHONE = "13800138000", MEMBER_PASSWORD = "123456";

	/**
	 * Replaced at each test start, and by tests that stop the server and start it again.
	 */
	protected StubServer server;

	/** The device's geocoder: the city of the device's location. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> list = new ArrayList<Address>();
			Address address = new Address(Locale.CHINA);
			address.setLocality("广州市");
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			list.add(address);
			return list;
		}
	}

	@Before
	public void startHost() throws Exception {
		server = StubServer.start();
		// Each test starts from the server's reset state before any statics or location are set.
		server.reset();
		// the statics that the app keeps go back to what a fresh process has
		Constant.INIT_FLAG_CITY = false;
		Constant.INIT_FLAG_FOCUS = false;
		Constant.INIT_FLAG_TOKEN = false;
		Constant.SEARCH_KEYWORD = "";
		Constant.MAPSEARCH_KEYWORD = "";
		fresh(LekaActivity.class, "projectType", "0");
		fresh(LekaActivity.class, "orderbyType", "1");
		fresh(LekaActivity.class, "geoLat", null);
		fresh(LekaActivity.class, "geoLng", null);
		fresh(LekaActivity.class, "cityid", null);
		fresh(DiscountListActivity.class, "USABLE_TYPE", "1");
		fresh(LekaVoucherListActivity.class, "USABLE_TYPE", "2");
		placeDevice(LAT, LNG);
	}

	private static void fresh(Class<?> owner, String name, Object value) throws Exception {
		// getDeclaredField reaches private static fields, and set takes a null target because the
		// field is static. A renamed field makes every test fail here with NoSuchFieldException.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Gives the device a last known location. */
	public static void placeDevice(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled and given the same fix, stamped now, so the app gets a
		// location from whichever provider it asks.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(lat);
			location.setLongitude(lng);
			location.setTime(System.currentTimeMillis());
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, location);
		}
	}

	/** Runs the main looper until the condition holds (replies arrive from other threads), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before each check so that results posted from worker threads are
			// delivered; a condition that is already true returns after one idle.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test once 10 s have passed without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for a while, for replies that change nothing a test can wait for. */
	public static void settle(long ms) {
		// Pumps for wall-clock time, not looper time; a ms of 0 or less runs no idle at all.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The text of the latest toast ("" when none). */
	public static String lastToast() {
		// A toast with no custom view is read through its text; one with the app's own view is
		// read from that view's R.id.text. Either way, a missing toast gives an empty string.
		if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
			return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast();
		}
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		return text == null ? "" : text.getText().toString();
	}

	/** The next activity started by the app, or null. */
	public static Intent nextStarted() {
		// Removes the intent from the queue, so each started activity is returned once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Fails with the id when the activity has no such view, rather than throwing a
		// NullPointerException.
		assertTrue("no view " + id, view != null);
		view.performClick();
	}

	/** Signs the member in through the login screen, as a user does. */
	public static void signIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_phone)).setText(phone);
		((TextView) login.findViewById(R.id.login_pwd)).setText(password);
		click(login, R.id.login_submit);
		// The login screen finishing marks a successful sign-in; a refused sign-in fails by
		// timeout.
		waitFor(() -> login.isFinishing());
	}
}
