/*
 * Tests the map tab through AMap's map object: openMapTab follows the splash into the main screen
 * and taps the third tab, and the helpers identify markers by the gym name inflated into each
 * marker's icon view. The tests check the nearby markers, the info window and the gym page it
 * opens, that moving the camera about 1 km sends nothing while a 3.6 km move replaces the markers,
 * and the keyword search. That search returns from MapSearchActivity with result code 3001 and
 * shows at most ten gyms a page.
 */
package com.altevan.Fitness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.altevan.Fitness.util.Constant;

/** The map tab (FoundActivity): nearby gyms as markers, their info windows, moving the map, keyword search. */
public class MapTabTest extends TestHost {
	// The seeded gyms within 2 km of the device (TestHost.LAT/LNG), nearest first.
	private static final List<String> NEARBY = Arrays.asList("越秀健身", "动感瑜伽", "东山游泳");

	/** Opens the app as a user does (splash, then the main screen) and shows the map tab. */
	private static MainActivity openMapTab() {
		// Only the splash's side effects are needed; started intents are polled, skipping others,
		// until one targets MainActivity.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent[] main = new Intent[1];
		waitFor(() -> (main[0] = nextStarted()) != null && main[0].getComponent() != null
				&& main[0].getComponent().getClassName().equals(MainActivity.class.getName()));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.tab_content);
		// Waits for the first tab's view before tapping, so the tap has tab fragments to switch
		// between.
		waitFor(() -> content.getChildCount() > 0);
		((RadioGroup) activity.findViewById(R.id.tabs_rg)).getChildAt(2).performClick();
		// The map view exists only once the map tab's fragment has built its view.
		waitFor(() -> activity.findViewById(R.id.map) != null);
		return activity;
	}

	private static AMap map(MainActivity activity) {
		return ((MapView) activity.findViewById(R.id.map)).getMap();
	}

	/** The names shown on the map's markers. */
	private static List<String> markerNames(AMap map) {
		List<String> names = new ArrayList<String>();
		for (Marker m : map.getMarkers())
			names.add(((TextView) m.getIcon().getView().findViewById(R.id.gym_name_map)).getText().toString());
		return names;
	}

	private static Marker marker(AMap map, String name) {
		// Indexes the same marker list markerNames read; an unknown name gives -1, and get throws.
		return map.getMarkers().get(markerNames(map).indexOf(name));
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void markersAreNearbyGymsAndTheInfoWindowOpensThatGym() {
		MainActivity activity = openMapTab();
		AMap map = map(activity);
		waitFor(() -> !map.getMarkers().isEmpty());
		assertEquals(NEARBY, markerNames(map));

		map.clickMarker(marker(map, "动感瑜伽"));
		View window = map.getShownInfoWindow();
		assertEquals("动感瑜伽", ((TextView) window.findViewById(R.id.found_title)).getText().toString());
		// The window shows the distance from the device, 1.21 km for this gym, and its rating.
		assertEquals("距离您1.21公里", ((TextView) window.findViewById(R.id.found_address)).getText().toString());
		assertEquals(4.0f, ((RatingBar) window.findViewById(R.id.ratingbar)).getRating(), 0.01f);
		// The image view's tag holds the image URL built on the stub server's base URL.
		assertEquals(server.baseUrl() + "/img/gym2.png", window.findViewById(R.id.found_img).getTag());

		// Clicking the shown window starts GymDetailActivity for that gym, whose page URL carries
		// id=2.
		map.clickInfoWindow();
		Intent page = nextStarted();
		assertEquals(GymDetailActivity.class.getName(), page.getComponent().getClassName());
		GymDetailActivity gym = Robolectric.buildActivity(GymDetailActivity.class, page).setup().get();
		assertEquals(Constant.URL_PREFIX + "/mpage/gym/gym?id=2&from=lekaapp",
				shadowOf((WebView) gym.findViewById(R.id.gyminfo)).getLastLoadedUrl());
	}

	@Test
	public void movingTheMapMoreThan2kmReplacesTheMarkers() {
		MainActivity activity = openMapTab();
		AMap map = map(activity);
		waitFor(() -> !map.getMarkers().isEmpty());
		// The request count before moving, to show that the short move asks for nothing.
		int asked = server.requests().size();

		map.changeCamera(new LatLng(LAT + 0.009, LNG)); // about 1 km: no new request
		settle(300);
		// Under the 2 km threshold both the request count and the markers stay the same.
		assertEquals(asked, server.requests().size());
		assertEquals(NEARBY, markerNames(map));

		map.changeCamera(new LatLng(23.1250, 113.3000)); // about 3.6 km east, at 天河体育
		// Waits for the marker set to change, then expects only the gym near the new centre.
		waitFor(() -> !NEARBY.equals(markerNames(map)));
		assertEquals(Arrays.asList("天河体育"), markerNames(map));
		map.clickMarker(marker(map, "天河体育"));
		map.clickInfoWindow();
		// The info window of 天河体育 opens its page with gym_id 4.
		assertEquals("4", nextStarted().getStringExtra("gym_id"));
	}

	/** Searches the map for the keyword through the search page, as a user does. */
	private static void searchMap(MainActivity activity, String keyword) {
		click(activity, R.id.mapsearch);
		Intent request = nextStarted();
		assertEquals(MapSearchActivity.class.getName(), request.getComponent().getClassName());
		// The search page is started for a result; its search button finishes it with code 3001
		// and the keyword, which is delivered back to MainActivity here because Robolectric does
		// not.
		MapSearchActivity search = Robolectric.buildActivity(MapSearchActivity.class, request).setup().get();
		((TextView) search.findViewById(R.id.search_keyword)).setText(keyword);
		click(search, R.id.search_start);
		assertTrue(search.isFinishing());
		assertEquals(3001, shadowOf(search).getResultCode());
		shadowOf(activity).receiveResult(request, 3001, shadowOf(search).getResultIntent());
	}

	@Test
	public void keywordSearchShowsTheCountAndPagesThenCancelReturnsToNearby() {
		MainActivity activity = openMapTab(); // signed out
		AMap map = map(activity);
		waitFor(() -> !map.getMarkers().isEmpty());

		searchMap(activity, "广州");

		// the 12 gyms of the device's city (广州市) have 广州 in their address
		waitFor(() -> "1-10(共12个健身房)".equals(text(activity, R.id.trun_page_text)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.turn_page).getVisibility());
		assertEquals(10, map.getMarkers().size());
		assertEquals(View.GONE, activity.findViewById(R.id.found_left).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.found_right).getVisibility());

		// Page 2 shows the remaining 2 markers, 11-12; now only the left arrow shows.
		click(activity, R.id.found_right);
		waitFor(() -> "11-12(共12个健身房)".equals(text(activity, R.id.trun_page_text)));
		assertEquals(2, map.getMarkers().size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.found_left).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.found_right).getVisibility());

		click(activity, R.id.found_left);
		waitFor(() -> "1-10(共12个健身房)".equals(text(activity, R.id.trun_page_text)));

		// a new keyword asked on page 2 starts at its own page 1
		click(activity, R.id.found_right);
		waitFor(() -> "11-12(共12个健身房)".equals(text(activity, R.id.trun_page_text)));
		searchMap(activity, "天河");
		// The new keyword 天河 is shown from its first page, 1-2, although page 2 was showing
		// before.
		waitFor(() -> "1-2(共2个健身房)".equals(text(activity, R.id.trun_page_text)));
		assertEquals(2, map.getMarkers().size());

		// Cancel hides the pager and brings back the nearby markers.
		click(activity, R.id.mapcancel);
		assertEquals(View.GONE, activity.findViewById(R.id.turn_page).getVisibility());
		waitFor(() -> NEARBY.equals(markerNames(map)));
	}

	@Test
	public void mapSearchReturnsOnlyAKeywordOtherThanTheLastOne() {
		String[] words = { "天河", "天河", "越秀" };
		boolean[] returns = { true, false, true };
		for (int i = 0; i < words.length; i++) {
			// Each search page is built fresh, so the repeat of 天河 is detected across instances:
			// the previous keyword is kept outside the activity.
			MapSearchActivity search = Robolectric.buildActivity(MapSearchActivity.class).setup().get();
			((TextView) search.findViewById(R.id.search_keyword)).setText(words[i]);
			click(search, R.id.search_start);
			// A repeated word leaves the page open; a different one finishes it with the keyword
			// as its result.
			assertEquals(words[i], returns[i], search.isFinishing());
			if (returns[i])
				assertEquals(words[i], shadowOf(search).getResultIntent().getStringExtra("keyword"));
		}
	}
}
