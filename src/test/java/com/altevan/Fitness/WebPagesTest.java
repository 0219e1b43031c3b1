/*
 * Opens each H5 page activity under Robolectric and checks what the shadow WebView recorded: the
 * address it loaded, the cookies set for that address and the header title. Pages are never
 * rendered here. The tests therefore call the WebViewClient callbacks, push history entries and
 * switch the shadow network by hand to drive loading, back navigation and the offline view. The
 * last test walks through three native screens and reads the usage records they leave on the stub
 * server.
 */
package com.altevan.Fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.altevan.Fitness.db.LocationInfoDb;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;

import net.tsz.afinal.FinalDb;
import stubserver.Model.Action;

/** The member's H5 pages: their address, cookies, header, offline view and page history; the usage records. */
public class WebPagesTest extends TestHost {

	/** The city and place the gym list stores once it has located the device. */
	static void storeLocation() {
		// Saved before the pages open, so their cookies can carry city_id=1.
		LocationInfoDb location = new LocationInfoDb();
		location.setCityid("1");
		location.setCityName("广州");
		location.setGeoLat(LAT);
		location.setGeoLng(LNG);
		FinalDb.create(RuntimeEnvironment.getApplication()).save(location);
	}

	static WebView page(Activity activity) {
		return (WebView) activity.findViewById(R.id.gyminfo);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass points the given intent at the screen, so one intent with its extras can open
		// several screens in turn, as the usage test does.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network reads as offline; the connected Wi-Fi info reads as online.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void eachPageOpensItsAddressWithTheMembersCookiesAndItsHeader() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		storeLocation();
		String skey = BaseUtil.getUserinfo().get("skey");
		assertFalse(skey.isEmpty());
		// Each row holds the screen, its start intent, the expected start of the address after
		// Constant.URL_PREFIX, and the header title. A prefix match allows parameters that follow,
		// such as the value after app_version=.
		Object[][] pages = {
				{ BuyOrderActivity.class, new Intent().putExtra("id", "2001"), "/mpage/gym/buy?id=2001&from=lekaapp", "支付订单" },
				{ BuyDetailActivity.class, new Intent().putExtra("id", "2001"), "/mpage/gym/buy_succ?id=2001&from=lekaapp", "购买成功" },
				{ MyOrderActivity.class, new Intent(), "/mpage/gym/my_order?from=lekaapp", "我的订单" },
				{ LekaVoucherActivity.class, new Intent().putExtra("user_id", "10001"), "/mpage/gym/my_leka?from=lekaapp", "健身券" },
				{ CollectActivity.class, new Intent(), "/mpage/gym/my_fav?from=clubapp", "我的收藏" },
				{ DiscountActivity.class, new Intent(), "/mpage/gym/my_coupon?from=clubapp", "优惠券" },
				{ PayHelpActivity.class, new Intent(), "/mpage/gym/my_help?from=fitnessapp", "支付帮助" },
				{ SuggestActivity.class, new Intent().putExtra("user_id", "10001"), "/mpage/gym/my_feedback?app_version=", "建议与反馈" } };
		for (Object[] p : pages) {
			@SuppressWarnings("unchecked")
			Activity a = open((Class<Activity>) p[0], (Intent) p[1]);
			String url = shadowOf(page(a)).getLastLoadedUrl();
			assertTrue(url, url.startsWith(Constant.URL_PREFIX + p[2]));
			assertEquals(p[3], text(a, R.id.webview_title));
			assertEquals(View.VISIBLE, a.findViewById(R.id.head_back).getVisibility());
			// The cookies are read for the loaded address, so the member's skey, id, city and app
			// version must all have been set for it.
			String cookies = CookieManager.getInstance().getCookie(url);
			assertTrue(cookies, cookies.contains("skey=" + skey) && cookies.contains("leka_userinfo=10001")
					&& cookies.contains("city_id=1") && cookies.contains("soft_version=fitness_android_1.1"));
		}
	}

	@Test
	public void signedOutPageOpensWithoutMemberCookies() {
		Activity a = open(CollectActivity.class, new Intent());
		String url = shadowOf(page(a)).getLastLoadedUrl();
		assertEquals(Constant.URL_PREFIX + "/mpage/gym/my_fav?from=clubapp", url);
		String cookies = CookieManager.getInstance().getCookie(url);
		// Signed out, the source cookie is set and no skey is.
		assertTrue(cookies, cookies.contains("toh5from=lekaapp") && !cookies.contains("skey="));
	}

	@Test
	public void loadingDialogShowsWhileThePageLoads() {
		Activity a = open(PayHelpActivity.class, new Intent());
		WebView wv = page(a);
		String url = shadowOf(wv).getLastLoadedUrl();
		// The shadow WebView fetches nothing, so the client's start and finish callbacks are
		// invoked directly to see the dialog open and close.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("支付帮助", text(a, R.id.webview_title));
	}

	@Test
	public void offlinePageShowsTheNoNetworkViewUntilRefreshFindsTheNetwork() {
		setOnline(false);
		Activity a = open(MyOrderActivity.class, new Intent());
		// Offline, nothing is loaded, and the no-network view replaces the page.
		assertNull(shadowOf(page(a)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.notnotwork).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.webview_display).getVisibility());
		click(a, R.id.click_refush);
		assertEquals(a.getString(R.string.network), lastToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.notnotwork).getVisibility());

		setOnline(true);
		// Once online, refresh loads the page's usual address and swaps the two views back.
		click(a, R.id.click_refush);
		assertEquals(View.GONE, a.findViewById(R.id.notnotwork).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.webview_display).getVisibility());
		assertEquals(Constant.URL_PREFIX + "/mpage/gym/my_order?from=lekaapp", shadowOf(page(a)).getLastLoadedUrl());
	}

	@Test
	public void backStepsThroughThePageHistoryThenCloses() {
		Activity a = open(BuyOrderActivity.class, new Intent().putExtra("id", "2001"));
		WebView wv = page(a);
		// Three entries: the back key goes back once, and the first header back goes back again.
		// The second header back finds no history left and finishes the screen.
		shadowOf(wv).pushEntryToHistory(shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).pushEntryToHistory(Constant.URL_PREFIX + "/mpage/gym/my_help?from=lekaapp");
		shadowOf(wv).pushEntryToHistory(Constant.URL_PREFIX + "/mpage/gym/my_order?from=lekaapp");
		View window = a.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(a.isFinishing());
		// a volume key is not a way back
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		click(a, R.id.back_gymdetail_gym);
		assertEquals(2, shadowOf(wv).getGoBackInvocations());
		assertFalse(a.isFinishing());
		click(a, R.id.back_gymdetail_gym);
		assertTrue(a.isFinishing());
	}

	@Test
	public void walkThroughTheAppLeavesUsageRecordsOnTheServer() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		Intent mine = new Intent().putExtra("user_id", "10001"); // as the My tab opens its lists
		click(open(OrderListActivity.class, mine), R.id.order_unpay);
		click(open(DiscountListActivity.class, mine), R.id.discount_unusable);
		click(open(UserinfoActivity.class, new Intent()), R.id.out);
		// Waits for three records, then settles so that a late extra record would show up in the
		// list.
		waitFor(() -> server.actions().size() >= 3);
		settle(200);
		List<String> walk = new ArrayList<String>();
		for (Action x : server.actions()) {
			walk.add(x.page_id + "/" + x.action_id);
			assertEquals("10001", x.user_id);
			assertEquals(Constant.APP_VERSION, x.soft_version);
			assertEquals("2", x.os_type);
		}
		// Sorted so the check does not depend on the order in which the records arrived.
		walk.sort(null);
		assertEquals(List.of("5/5", "7/4", "8/7"), walk);
	}
}
