/*
 * Calls the methods of the WebViewPublic object that each H5 screen registers as the JavaScript
 * interface "leka", the way page script would. It then checks their effects: requests and state on
 * the stub server, toasts, started screens, dialogs, header views, and the javascript: URL each
 * call loads to hand its reply to the named page callback. open, page, text and storeLocation come
 * from WebPagesTest. Many bridge methods answer asynchronously, so the tests wait with waitFor or
 * settle before asserting.
 */
package com.altevan.Fitness;

import static com.altevan.Fitness.WebPagesTest.open;
import static com.altevan.Fitness.WebPagesTest.page;
import static com.altevan.Fitness.WebPagesTest.storeLocation;
import static com.altevan.Fitness.WebPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.view.WebViewPublic;

/** The JS bridge "leka" of the H5 pages, called as the pages call it. */
public class BridgeTest extends TestHost {

	static WebViewPublic bridge(Activity activity) {
		// The shadow WebView keeps the objects passed to addJavascriptInterface, so the test calls
		// the same instance the page would.
		return (WebViewPublic) shadowOf(page(activity)).getJavascriptInterface("leka");
	}

	/** What the page's callback was handed last. */
	static String callback(Activity activity) {
		// Replies reach the page by loading a javascript: URL, so the last loaded URL is the last
		// reply. Any other URL means no callback has been made yet.
		String url = shadowOf(page(activity)).getLastLoadedUrl();
		return url.startsWith("javascript:") ? url : null;
	}

	static Intent started(Class<?> screen) {
		// Takes starts until one targets the screen, dropping any that come before it. It returns
		// null when none does.
		for (Intent it; (it = nextStarted()) != null;) {
			if (it.getComponent() != null && it.getComponent().getClassName().equals(screen.getName())) {
				return it;
			}
		}
		return null;
	}

	@Test
	public void payByAlipayEndsInTheUnpaidAnswer() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		Activity a = open(BuyOrderActivity.class, new Intent().putExtra("id", "2001"));
		// With no result set through setResultForTest the payment fails, the order stays at status
		// 1 and the paid screen is not opened.
		bridge(a).pay("2001", "1");
		waitFor(() -> "支付失败".equals(lastToast()));
		assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/api/order/payOrder")
				&& "2001".equals(r.params.get("order_id")) && "1".equals(r.params.get("payment"))));
		assertEquals("1", server.order("2001").status);
		assertNull(started(BuyDetailActivity.class));

		// The set status makes the payment succeed, so BuyDetailActivity opens for the order. The
		// finally block clears it so later calls are not affected.
		PayTask.setResultForTest("resultStatus={9000};result={};memo={}");
		try {
			bridge(a).pay("2001", "1");
			Intent[] paid = new Intent[1];
			waitFor(() -> (paid[0] = started(BuyDetailActivity.class)) != null);
			assertEquals("2001", paid[0].getStringExtra("id"));
		} finally {
			PayTask.setResultForTest(null);
		}

		bridge(a).pay("2002", "1"); // paid already: the server's answer is shown
		waitFor(() -> "订单不是待支付状态".equals(lastToast()));
	}

	@Test
	public void payByWechatSaysWechatIsNotInstalled() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		Activity a = open(BuyOrderActivity.class, new Intent().putExtra("id", "2006"));
		// Payment 2 goes through WeChat. With no client installed the bridge stops before paying,
		// and the order stays at status 1.
		bridge(a).pay("2006", "2");
		waitFor(() -> "请先安装微信客户端".equals(lastToast()));
		assertEquals("1", server.order("2006").status);
	}

	@Test
	public void addcolTogglesTheFavouriteAndHandsTheReplyToThePage() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		Activity a = open(CollectActivity.class, new Intent());
		// Member 10001 starts with gym 3 as a favourite, so addcol here removes it.
		assertTrue(server.favourites("10001").contains("3"));
		bridge(a).addcol("3", "favback");
		waitFor(() -> callback(a) != null);
		assertFalse(server.favourites("10001").contains("3"));
		assertEquals("取消收藏成功", lastToast());
		// The reply JSON reaches favback with collected 0 for a removed favourite and 1 for an
		// added one.
		assertTrue(callback(a), callback(a).startsWith("javascript:favback({") && callback(a).contains("\"collected\":\"0\""));
	}

	@Test
	public void addcolSignedOutLogsInFirstThenAddsTheFavourite() {
		// The user is signed out, so addcol opens LoginActivity marked from H5 instead of calling
		// the server.
		storeLocation();
		Activity a = open(GymDetailActivity.class, new Intent().putExtra("gym_id", "5"));
		bridge(a).addcol("5", "favback");
		Intent login = started(LoginActivity.class);
		assertEquals("H5", login.getStringExtra("from"));
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((TextView) l.findViewById(R.id.login_phone)).setText(MEMBER_PHONE);
		((TextView) l.findViewById(R.id.login_pwd)).setText(MEMBER_PASSWORD);
		click(l, R.id.login_submit);
		// After the login the pending favourite is added and its reply is handed to the page
		// without another tap.
		waitFor(() -> callback(a) != null);
		assertTrue(l.isFinishing());
		assertTrue(server.favourites("10001").contains("5"));
		assertEquals("收藏成功", lastToast());
		assertTrue(callback(a), callback(a).startsWith("javascript:favback({") && callback(a).contains("\"collected\":\"1\""));
	}

	@Test
	public void applyRefundMarksTheCardsAndHandsTheReplyToThePage() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		Activity a = open(LekaVoucherActivity.class, new Intent().putExtra("user_id", "10001"));
		bridge(a).applyRefund("2002", "3001,3002", "refundback");
		waitFor(() -> callback(a) != null);
		// Cards 3001 and 3002 of order 2002 move to status 4, while the third card, which was not
		// named, stays at 3.
		assertEquals("4", server.cards("2002").get(0).status);
		assertEquals("4", server.cards("2002").get(1).status);
		assertEquals("3", server.cards("2002").get(2).status);
		assertEquals("申请退款成功", lastToast());
		// ret 0 in the reply means success.
		assertTrue(callback(a), callback(a).startsWith("javascript:refundback({\"ret\":\"0\""));
	}

	@Test
	public void cancelrefundPutsTheCardBackAndHandsTheReplyToThePage() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		Activity a = open(LekaVoucherActivity.class, new Intent().putExtra("user_id", "10001"));
		bridge(a).cancelrefund("2003", "3004", "cancelback");
		waitFor(() -> callback(a) != null);
		assertEquals("3", server.cards("2003").get(0).status);
		assertEquals("取消退款成功", lastToast());
		assertTrue(callback(a), callback(a).startsWith("javascript:cancelback({\"ret\":\"0\""));
	}

	@Test
	public void cancleOrderCancelsTheUnpaidOrderOnly() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		Activity a = open(MyOrderActivity.class, new Intent());
		bridge(a).cancleOrder("2002", "orderback"); // paid: refused, the page is not called
		waitFor(() -> "只能取消未支付的订单".equals(lastToast()));
		assertNull(callback(a));
		// The refusal leaves the paid order at status 2; only the unpaid order moves from 1 to 3.
		assertEquals("2", server.order("2002").status);

		bridge(a).cancleOrder("2001", "orderback");
		waitFor(() -> callback(a) != null);
		assertEquals("3", server.order("2001").status);
		assertEquals("取消订单成功", lastToast());
		assertTrue(callback(a), callback(a).startsWith("javascript:orderback({\"ret\":\"0\""));
	}

	@Test
	public void wechatShareOffersWechatMomentsSmsAndCancel() {
		Activity a = open(LekaVoucherActivity.class, new Intent());
		// Type 2 with a moments link offers all four options. Tapping WeChat closes the dialog
		// even though nothing can be sent.
		bridge(a).wechatShare("2", "健身券", "送你一张健身券", Constant.URL_PREFIX + "/mpage/gym/my_leka", Constant.URL_PREFIX
				+ "/mpage/gym/share?id=2002", "shareback");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog share = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.weixin_ll, R.id.circlefriends_ll, R.id.message_ll, R.id.share_cancel }) {
			assertEquals(View.VISIBLE, share.findViewById(id).getVisibility());
		}
		share.findViewById(R.id.weixin_ll).performClick(); // WeChat is not installed here: nothing is sent
		assertFalse(share.isShowing());

		// A new dialog is awaited by identity, since the earlier one is still the latest until
		// this call shows its own.
		bridge(a).wechatShare("1", "健身券", "送你一张健身券", "", "", "shareback"); // no moments
		waitFor(() -> ShadowDialog.getLatestDialog() != share);
		Dialog friendsOnly = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, friendsOnly.findViewById(R.id.circlefriends_ll).getVisibility());
		friendsOnly.findViewById(R.id.message_ll).performClick();
		// The SMS option starts an empty smsto: compose screen with the share description as the
		// body.
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("送你一张健身券", sms.getStringExtra("sms_body"));
		assertFalse(friendsOnly.isShowing());
	}

	@Test
	public void locationAndLoginHandTheirAnswerToThePage() {
		Activity a = open(DiscountActivity.class, new Intent());
		// Before any location is stored, the reply is ret 1 with empty data. After storeLocation
		// it is ret 0 with city 1 and the stored coordinates.
		bridge(a).location("locback"); // not located yet
		settle(50);
		assertEquals("javascript:locback({\"ret\":1,\"info\":\"\",\"data\":[]})", callback(a));
		storeLocation();
		bridge(a).location("locback");
		settle(50);
		assertEquals("javascript:locback({\"ret\":0,\"info\":\"\",\"data\":[{\"cityid\":\"1\",\"cityname\":\"广州\",\"lat\":\""
				+ LAT + "\",\"lng\":\"" + LNG + "\"}]})", callback(a));

		bridge(a).login("loginback");
		Intent login = started(LoginActivity.class);
		assertEquals("H5", login.getStringExtra("from"));
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((TextView) l.findViewById(R.id.login_phone)).setText(MEMBER_PHONE);
		((TextView) l.findViewById(R.id.login_pwd)).setText(MEMBER_PASSWORD);
		click(l, R.id.login_submit);
		waitFor(() -> l.isFinishing());
		// A login from H5 calls the page back with ret 0.
		assertEquals("javascript:loginback({\"ret\":0,\"info\":\"\",\"data\":[]})", callback(a));
		String cookies = CookieManager.getInstance().getCookie(Constant.URL_PREFIX);
		// The session is also written as cookies on the site prefix, skey and leka_userinfo
		// holding member 10001, so the page's own requests carry it.
		assertTrue(cookies, cookies.contains("skey=") && cookies.contains("leka_userinfo=10001"));
	}

	@Test
	public void choosedialogHandsTheChoiceToThePage() {
		Activity a = open(MyOrderActivity.class, new Intent());
		bridge(a).choosedialog("确定取消订单吗？", "chooseback");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消订单吗？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(50);
		// The positive button answers ret 0 and the negative one answers ret 1.
		assertEquals("javascript:chooseback({\"ret\":0,\"info\":\"\",\"data\":[]})", callback(a));

		bridge(a).choosedialog("确定取消订单吗？", "chooseback");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(50);
		assertEquals("javascript:chooseback({\"ret\":1,\"info\":\"\",\"data\":[]})", callback(a));
	}

	@Test
	public void setpiccountAndSetkeywordFillTheHeader() {
		Activity a = open(GymDetailActivity.class, new Intent().putExtra("gym_id", "1"));
		// A non-empty count puts the name in webview_title and 共12张 in the now visible title_text.
		bridge(a).setpiccount("越秀健身中心", "12", "1");
		settle(50);
		assertEquals("越秀健身中心", text(a, R.id.webview_title));
		assertEquals("共12张", text(a, R.id.title_text));
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_text).getVisibility());

		bridge(a).setpiccount("瑜伽", "", "2"); // no picture count: the name goes to the search box
		settle(50);
		assertEquals("瑜伽", text(a, R.id.search_keyword));

		bridge(a).setkeyword("1", "游泳");
		settle(50);
		assertEquals("游泳", text(a, R.id.search_keyword));
	}

	@Test
	public void backFormsCloseThePageWithTheirResult() {
		Activity plain = open(PayHelpActivity.class, new Intent());
		// back() only finishes the screen. Each form needs a fresh activity because the one before
		// it is already finishing.
		bridge(plain).back();
		assertTrue(plain.isFinishing());

		Activity search = open(PayHelpActivity.class, new Intent());
		bridge(search).back("瑜伽");
		assertTrue(search.isFinishing());
		// back(keyword) answers 3001 with the keyword, and back(cityid, cityname) answers 1000
		// with both extras.
		assertEquals(3001, shadowOf(search).getResultCode());
		assertEquals("瑜伽", shadowOf(search).getResultIntent().getStringExtra("keyword"));

		Activity city = open(PayHelpActivity.class, new Intent());
		bridge(city).back("2", "深圳市");
		assertEquals(1000, shadowOf(city).getResultCode());
		assertEquals("2", shadowOf(city).getResultIntent().getStringExtra("cityid"));
		assertEquals("深圳市", shadowOf(city).getResultIntent().getStringExtra("cityname"));
	}

	@Test
	public void buysuccessOpensTheVouchersAndBuycontinueTheGyms() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		Activity a = open(BuyDetailActivity.class, new Intent().putExtra("id", "2001"));
		// buysuccess opens the voucher list for the signed-in member. buycontinue opens
		// MainActivity and sets all three INIT flags.
		bridge(a).buysuccess();
		assertEquals("10001", started(LekaVoucherListActivity.class).getStringExtra("user_id"));
		bridge(a).buycontinue();
		assertTrue(started(MainActivity.class) != null);
		assertTrue(Constant.INIT_FLAG_CITY && Constant.INIT_FLAG_FOCUS && Constant.INIT_FLAG_TOKEN);
	}

	@Test
	public void onlyTheSitesOwnPagesOpenWithTheBridge() {
		Activity a = open(PayHelpActivity.class, new Intent());
		WebView wv = page(a);
		// File access is off for the page.
		assertFalse(wv.getSettings().getAllowFileAccess());
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// URLs under the site prefix stay in the WebView with the bridge. Any other URL is refused
		// there and handed to the system as ACTION_VIEW.
		assertFalse(client.shouldOverrideUrlLoading(wv, Constant.URL_PREFIX + "/mpage/gym/my_order?from=lekaapp"));
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://pages.example.org/pay"));
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://pages.example.org/pay", browser.getDataString());
	}
}
