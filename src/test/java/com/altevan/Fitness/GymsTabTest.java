/*
 * Drives the gyms tab of the main screen through Robolectric against the stub server from
 * TestHost, reading the list as rendered text rows and checking the form of the last product-list
 * request. openGymsTab fills the shared fields main, tab and list, which every helper reads, so
 * each test calls it (or repeats its steps) first. rows() renders adapter positions from 2 onward,
 * and metres and price split those rows on '|'. The tests cover the default nearest-first request,
 * paging, city changes, filters and sorts, the sticky bar, pull-to-refresh without a fix or a
 * server, and the pages that taps open.
 */
package com.altevan.Fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.altevan.Fitness.listview.XListView;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.view.WebViewPublic;

import stubserver.Model.Request;
import stubserver.StubServer;

/** The gyms tab (LekaActivity) inside the main screen. */
public class GymsTabTest extends TestHost {
	/**
	 * Set by openGymsTab, or by a test that repeats its steps; they stay null until then, so a
	 * helper called earlier throws a NullPointerException.
	 */
	private MainActivity main;
	private View tab;
	private XListView list;

	/** Starts the app as a user does and waits for the gyms tab's first list. */
	private void openGymsTab() {
		// Follows the splash to obtain the MainActivity intent, so the main screen starts as it
		// does from the launcher.
		Intent intent = LaunchTest.launch();
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Waits until all four tab fragments exist and the first, the gyms tab, has a view;
		// looking up views before that would run against a null view.
		waitFor(() -> main.fragments.size() == 4 && main.fragments.get(0).getView() != null);
		tab = main.fragments.get(0).getView();
		list = (XListView) tab.findViewById(R.id.gymlist);
		// The first list arrives asynchronously from the stub server, so the tab counts as open
		// only once at least one gym row renders.
		waitFor(() -> rows().size() > 0);
	}

	/**
	 * The XListView wraps the adapter with header and footer views; unwrapping yields the app's
	 * own adapter, where position 0 builds the banner and position 1 the sort bar.
	 */
	private ListAdapter adapter() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The gym rows as the user reads them: name|distance|address|price|sales. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ListAdapter a = adapter();
		// Starts at 2 to skip the banner and the sort bar; when a city has no products the loop
		// runs zero times and the result is empty.
		for (int i = 2; i < a.getCount(); i++) {
			// No recycled view is passed in, so each row is built fresh from the adapter's current
			// data.
			View row = a.getView(i, null, list);
			rows.add(text(row, R.id.gym_name) + "|" + text(row, R.id.gym_range) + "|" + text(row, R.id.gym_address) + "|"
					+ text(row, R.id.gym_price) + "|" + text(row, R.id.gym_sale_count));
		}
		return rows;
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (String row : rows()) {
			// The name is everything before the first '|'.
			names.add(row.substring(0, row.indexOf('|')));
		}
		return names;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Distance shown ("718米", "3.67公里") in metres. */
	private static double metres(String row) {
		// Field 1 is the distance: "3.67公里" is kilometres and gives 3.67 * 1000 = 3670, while
		// "718米" gives 718.0. Any other suffix makes parseDouble throw.
		String d = row.split("\\|")[1];
		return d.endsWith("公里") ? Double.parseDouble(d.replace("公里", "")) * 1000 : Double.parseDouble(d.replace("米", ""));
	}

	private static double price(String row) {
		// Field 3 is the price; "35.00元" gives 35.0.
		return Double.parseDouble(row.split("\\|")[3].replace("元", ""));
	}

	/** The form of the last gym-list request the app sent. */
	private Map<String, String> lastListRequest() {
		List<Request> requests = server.requests();
		// Walks backward so the newest matching request wins, because paging, filtering and city
		// changes each send a new one.
		for (int i = requests.size() - 1; i >= 0; i--) {
			// The path is compared ignoring case, so a lower-case form of the path also counts.
			if (requests.get(i).path.equalsIgnoreCase("/api/gym/getProducts")) {
				return requests.get(i).params;
			}
		}
		// Throws instead of returning null, so a missing request fails the test at this point.
		throw new AssertionError("no list request");
	}

	/** Opens a drop-down of the sort bar in the list and taps its item. */
	private void choose(int buttonId, int dialogListId, int position) {
		// Builds the bar at position 1 and clicks its button; the drop-down that opens is then
		// found under the tab's mask_bottom, not in this bar view.
		View bar = adapter().getView(1, null, list);
		bar.findViewById(buttonId).performClick();
		settle(200);
		AbsListView items = (AbsListView) tab.findViewById(R.id.mask_bottom).findViewById(dialogListId);
		assertTrue(items.isShown());
		// Passes the item's view, its position and an id equal to the position, as a tap on that
		// entry would.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
	}

	/** Picks the city on the city page that the city button opens; the page returns it through the bridge. */
	private void changeCity(String id, String name) {
		tab.findViewById(R.id.change_city).performClick();
		// The city button starts CitylistActivity for a result; the shadow records that request so
		// it can be built and answered here.
		ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CitylistActivity.class.getName(), forResult.intent.getComponent().getClassName());
		CitylistActivity cities = Robolectric.buildActivity(CitylistActivity.class, forResult.intent).setup().get();
		WebView page = (WebView) cities.findViewById(R.id.gyminfo);
		// The city list is a web page on the server, loaded with from=lekaapp.
		assertEquals(Constant.URL_PREFIX + "/mpage/gym/city?from=lekaapp", shadowOf(page).getLastLoadedUrl());
		((WebViewPublic) shadowOf(page).getJavascriptInterface("leka")).back(id, name);
		assertTrue(cities.isFinishing());
		// Robolectric does not carry results between activities, so the city page's result code
		// and intent are delivered to MainActivity explicitly; the gyms tab reloads for the new
		// city from there.
		shadowOf(main).receiveResult(forResult.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
	}

	@Test
	public void listsTheCitysGymsFiltersSortsPagesChangesCityAndOpensPages() {
		openGymsTab();

		// the device's city (广州市, id 1), nearest first, as sent: the app's default order
		Map<String, String> sent = lastListRequest();
		// orderby 1 is the app's default nearest-first order, and latitude and longitude are the
		// device location seeded by TestHost.
		assertEquals("1", sent.get("city_id"));
		assertEquals("1", sent.get("orderby"));
		assertEquals(String.valueOf(LAT), sent.get("latitude"));
		assertEquals(String.valueOf(LNG), sent.get("longitude"));
		List<String> rows = rows();
		assertEquals(10, rows.size());
		assertEquals("越秀健身中心·健身单次卡|718米|广州市越秀区中山五路33号|35.00元|已售320张", rows.get(0));
		for (int i = 1; i < rows.size(); i++) {
			// Each distance must be no less than the one before it; the row text serves as the
			// failure message.
			assertTrue(rows.get(i), metres(rows.get(i - 1)) <= metres(rows.get(i)));
			assertTrue(rows.get(i), rows.get(i).contains("|广州市"));
		}
		// the banner shows the recommended products
		ViewPager banner = (ViewPager) adapter().getView(0, null, list).findViewById(R.id.adv_pager);
		assertEquals(3, banner.getAdapter().getCount());

		// load more appends page two (Guangzhou has 13 products); after a short page there is no more
		tab.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows().size() == 13);
		assertEquals("2", lastListRequest().get("page"));
		// Page one's ten rows stay first and unchanged, so page two was appended rather than
		// replacing them.
		assertEquals(rows, rows().subList(0, 10));
		tab.findViewById(R.id.xlistview_footer_content).performClick();
		settle(300);
		// Page two held 3 rows, fewer than 10, so the next tap only shows this toast and adds no
		// rows.
		assertEquals("没有更多数据", lastToast());
		assertEquals(13, rows().size());

		// a city with no products (北京市), then 广州市 again: load more works again
		changeCity("3", "北京市");
		// Waits on both the request and an empty list, so rows still left over from 广州市 cannot end
		// the wait early.
		waitFor(() -> "3".equals(lastListRequest().get("city_id")) && rows().isEmpty());
		changeCity("1", "广州市");
		waitFor(() -> "1".equals(lastListRequest().get("city_id")) && rows().size() == 10);
		// The earlier no-more state was reset by the city change: this tap reaches 13 rows again.
		tab.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows().size() == 13);

		// the bar sticks to the top once the list scrolls past the banner
		list.setSelection(6);
		settle(200);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.sus_order).getVisibility());
		list.setSelection(0);
		settle(200);
		assertEquals(View.GONE, tab.findViewById(R.id.sus_order).getVisibility());

		// filter 游泳: the city's swimming products, nearest first
		choose(R.id.filter, R.id.gridView, 1);
		waitFor(() -> "1".equals(lastListRequest().get("project")) && rows().size() == 4);
		// Picking an item also closes the drop-down's mask.
		assertEquals(View.GONE, tab.findViewById(R.id.mask_bottom).getVisibility());
		assertEquals(List.of("越秀健身中心·游泳单次卡", "东山游泳羽毛球馆·游泳单次卡", "海珠滨江游泳馆·游泳单次卡", "珠江新城运动馆·游泳单次卡"),
				names());

		// sort 价格最低 within the filter: cheapest first
		choose(R.id.order, R.id.list, 3);
		waitFor(() -> "4".equals(lastListRequest().get("orderby")) && !names().get(0).startsWith("越秀"));
		assertEquals(List.of("珠江新城运动馆·游泳单次卡", "越秀健身中心·游泳单次卡", "海珠滨江游泳馆·游泳单次卡", "东山游泳羽毛球馆·游泳单次卡"),
				names());
		// Filter position 0 sends project=0 and brings back the whole city with the price sort
		// kept, so prices rise along the first page.
		choose(R.id.filter, R.id.gridView, 0);
		waitFor(() -> "0".equals(lastListRequest().get("project")) && rows().size() == 10);
		rows = rows();
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i), price(rows.get(i - 1)) <= price(rows.get(i)));
		}

		// the city button opens the city page; the page returns 深圳市
		changeCity("2", "深圳市");
		// 深圳市 has only 3 products, a single short page, and the city label follows the city
		// picked.
		waitFor(() -> "2".equals(lastListRequest().get("city_id")) && rows().size() == 3);
		assertEquals("深圳市", ((TextView) tab.findViewById(R.id.city)).getText().toString());
		assertEquals(List.of("南山悦动健身·健身单次卡", "南山悦动健身·游泳单次卡", "福田瑜伽空间·瑜伽课"), names());

		// tapping a product opens its page
		while (nextStarted() != null) {
		}
		// List positions run three ahead of rows() indices (the list's header view, the banner and
		// the bar), as in the other test's 12 + 3; position 5 is row 2, 福田瑜伽空间·瑜伽课.
		list.performItemClick(null, 3 + 2, 5);
		Intent gym = nextStarted();
		assertEquals(GymActivity.class.getName(), gym.getComponent().getClassName());
		GymActivity gymPage = Robolectric.buildActivity(GymActivity.class, gym).setup().get();
		// The product page loads the detail URL for that row's product id, 116.
		assertEquals(Constant.URL_PREFIX + "/mpage/gym/detail?id=116&from=lekaapp",
				shadowOf((WebView) gymPage.findViewById(R.id.gyminfo)).getLastLoadedUrl());

		// the search box opens the search page, whose search button loads the result page for the keyword
		tab.findViewById(R.id.search).performClick();
		Intent search = nextStarted();
		assertEquals(LekaSearchAcitivity.class.getName(), search.getComponent().getClassName());
		LekaSearchAcitivity searchPage = Robolectric.buildActivity(LekaSearchAcitivity.class, search).setup().get();
		WebView searchView = (WebView) searchPage.findViewById(R.id.gyminfo);
		assertEquals(Constant.URL_PREFIX + "/mpage/gym/search?subfrom=index&from=lekaapp", shadowOf(searchView).getLastLoadedUrl());
		((TextView) searchPage.findViewById(R.id.search_keyword)).setText("瑜伽 课");
		click(searchPage, R.id.search_start);
		assertEquals(Constant.URL_PREFIX + "/mpage/gym/search_result?keyword=" + Uri.encode("瑜伽 课") + "&from=lekaapp",
				shadowOf(searchView).getLastLoadedUrl());
	}

	/** Drags the list down by this many pixels, as a finger does. */
	private void pullDown(int pixels) {
		// Every event shares the same down time and event time, t.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves in 20-pixel steps: for 600 pixels that is y = 10, 30, ..., 610, 31 moves, before
		// the lift at 610.
		for (int y = 10; y <= 10 + pixels; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10 + pixels, 0));
	}

	@Test
	public void pullDownRefreshesAndKeepsEveryShownRowTappable() {
		// a member's later start: the located city is stored, so the tab's requests carry the session
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		WebPagesTest.storeLocation();
		String session = "PHPSESSID=" + BaseUtil.getUserinfo().get("phpsessionid");
		openGymsTab();
		tab.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows().size() == 13);

		// Counts earlier requests, so only the refresh's own requests are inspected.
		int before = server.requests().size();
		pullDown(600);
		// The header content's parent is the view whose height grows with the pull; a positive
		// height means the refresh header is open.
		View header = (View) tab.findViewById(R.id.xlistview_header_content).getParent();
		assertTrue(header.getLayoutParams().height > 0);
		// A refresh sends at least three requests, including the banner's getRecommend and page 1
		// of the list.
		waitFor(() -> server.requests().size() >= before + 3);
		List<String> paths = new ArrayList<String>();
		for (Request r : server.requests().subList(before, server.requests().size())) {
			paths.add(r.path.toLowerCase());
			if (r.path.startsWith("/api/gym/")) {
				// Each /api/gym/ request must carry the session; the path and cookie form the
				// failure message.
				assertTrue(r.path + ": " + r.cookie, r.cookie.contains(session));
			}
		}
		assertTrue(paths.toString(), paths.contains("/api/gym/getrecommend"));
		assertEquals("1", lastListRequest().get("page"));
		// The header collapses to 0 once the refresh completes.
		waitFor(() -> header.getLayoutParams().height == 0);

		// an empty banner reply, then no server at all: each refresh still closes
		server.noRecommendedProducts();
		pullDown(600);
		assertTrue(header.getLayoutParams().height > 0);
		waitFor(() -> header.getLayoutParams().height == 0);
		// With the server stopped the refresh fails; the finally block restarts it and reassigns
		// the shared field, so later steps and tests still have a server.
		server.stop();
		try {
			pullDown(600);
			assertTrue(header.getLayoutParams().height > 0);
			waitFor(() -> header.getLayoutParams().height == 0);
		} finally {
			server = StubServer.start();
		}

		// the page-two rows still shown open their products
		List<String> names = names();
		assertEquals(13, names.size());
		assertEquals("珠江新城运动馆·羽毛球场2小时", names.get(12));
		// List position 15 is row 12, three ahead as above; product_id 109 shows the tap reached
		// that row's product.
		list.performItemClick(null, 12 + 3, 12);
		Intent gym = nextStarted();
		assertEquals(GymActivity.class.getName(), gym.getComponent().getClassName());
		assertEquals("109", gym.getStringExtra("product_id"));
	}

	@Test
	public void withoutALocationFixARefreshAndMoreStillAsk() {
		// a first start on a device that has no location yet: no list comes by itself
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			shadowOf(lm).setLastKnownLocation(provider, null);
		}
		Intent intent = LaunchTest.launch();
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor(() -> main.fragments.size() == 4 && main.fragments.get(0).getView() != null);
		tab = main.fragments.get(0).getView();
		list = (XListView) tab.findViewById(R.id.gymlist);
		// Neither load more nor the pull waits for a fix: the pull still brings a first page of 10
		// rows, and the request goes out without a latitude value.
		tab.findViewById(R.id.xlistview_footer_content).performClick();
		pullDown(600);
		waitFor(() -> rows().size() == 10);
		assertEquals("", lastListRequest().get("latitude"));
	}
}
