/*
 * Drives the member's order list, coupon list and enterprise-code screens against StubServer after
 * signing the member in. Each test builds a screen with the intent fromMy gives and waits for
 * replies with waitFor. It then checks the rows that shown and row read back, the requests the
 * server recorded, and the server's own order and card state. The touch helpers send motion events
 * straight into the ListView and idle the main looper, so long presses, pull-to-refresh and the
 * footer's load more run as they would for a user. Offline cases clear the active network and rely
 * on each tab's saved reply; tests that stop the server start a new one in a finally block.
 */
package com.altevan.Fitness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altevan.Fitness.db.DiscountDb;

import net.tsz.afinal.FinalDb;
import stubserver.Model.Request;
import stubserver.Model.StaffCard;
import stubserver.StubServer;

/** My orders (three tabs, cancel), my coupons (two tabs) and redeeming an enterprise code. */
@Config(qualifiers = "w400dp-h1400dp")
public class OrderCouponTest extends TestHost {
	/**
	 * Product names of the member's six orders; the all tab lists them in the order the first test
	 * asserts.
	 */
	static final String YUEXIU_GYM = "越秀健身中心·健身单次卡", ZHUJIANG_SWIM = "珠江新城运动馆·游泳单次卡",
			DONGGAN_GYM = "动感瑜伽健身会所·健身单次卡", DONGSHAN_SWIM = "东山游泳羽毛球馆·游泳单次卡",
			YUEXIU_SWIM = "越秀健身中心·游泳单次卡", TIANHE_YOGA = "天河体育健身中心·瑜伽课";

	/**
	 * JUnit runs TestHost.startHost before this, so the server is already started and reset and
	 * the device placed before the member signs in.
	 */
	@Before
	public void signInMember() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
	}

	/** The texts (view textId) of the rows the list shows, top to bottom. */
	static List<String> shown(ListView list, int textId) {
		// Reads only the child views the list has laid out, not the adapter's full count, so a row
		// scrolled off screen would be missed; the tall screen set in @Config keeps all rows laid
		// out. Children without the text view, such as header or footer views, are skipped.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/**
	 * Returns the first laid-out row whose textId view has exactly this text; on no match it fails
	 * with the texts that are shown, so a wrong list is readable in the failure.
	 */
	static View row(ListView list, int textId, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			if (t != null && t.getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + shown(list, textId));
	}

	/** Presses a row and holds it past the long-press timeout. */
	static void longPress(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		// The coordinates are the row's centre in the list's own frame, since getLeft and getTop
		// are relative to the parent list.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper past the long-press timeout lets the view's delayed long-press
		// callback run while the finger is still down; with a 500 ms timeout the looper moves 700
		// ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		// The up event and the final idle release the press and run whatever the long press
		// posted, such as showing a dialog.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down from its top and lets go. */
	static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down near the top at y 10, a move to y 600 within 50 ms, then an up at the same place: a
		// 590 px drag from the list's top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
		// Idling runs the refresh the release starts; its reply comes later, so callers wait for
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps "load more" at the foot of the list. */
	static void loadMore(ListView list) {
		// The footer content view takes the click, and the idle runs the load more at once, so a
		// toast it shows can be asserted right after.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app's connectivity checks see no connection; tests go
		// back online with WebPagesTest.setOnline(true).
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The intent MyActivity starts its member screens with. */
	static Intent fromMy(Class<?> screen) {
		// Every member screen here is opened with user_id 10001 in its extras.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("user_id", "10001");
	}

	/** My orders as MyActivity opens them, once the all tab shows the member's six orders and no reply is still on its way. */
	static OrderListActivity openOrders() {
		OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class, fromMy(OrderListActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.orderlist);
		// Six rows on the all tab means the first reply was shown; the settle then lets any later
		// reply land before the test changes tabs.
		waitFor(() -> shown(list, R.id.product_name).size() == 6);
		settle(300);
		return activity;
	}

	long requestsTo(String path) {
		// Counts every recorded request whose path matches exactly; tests compare counts before
		// and after an action to prove that no request went out.
		return server.requests().stream().filter(r -> r.path.equals(path)).count();
	}

	String orderStatus(String orderId) {
		// Reads the status the server holds for the order, not what the list shows.
		return server.order(orderId).status;
	}

	@Test
	public void orderTabsListTheMembersOrdersAndOpenPaymentOrProduct() {
		OrderListActivity activity = openOrders();
		ListView list = (ListView) activity.findViewById(R.id.orderlist);
		assertEquals(Arrays.asList(ZHUJIANG_SWIM, YUEXIU_GYM, DONGGAN_GYM, DONGSHAN_SWIM, YUEXIU_SWIM, TIANHE_YOGA),
				shown(list, R.id.product_name));
		// an unpaid row offers payment, a paid one tells its state
		assertEquals(View.VISIBLE, row(list, R.id.product_name, YUEXIU_GYM).findViewById(R.id.order_pay).getVisibility());
		assertEquals(View.GONE, row(list, R.id.product_name, YUEXIU_GYM).findViewById(R.id.order_status).getVisibility());
		View paid = row(list, R.id.product_name, DONGGAN_GYM);
		assertEquals(View.GONE, paid.findViewById(R.id.order_pay).getVisibility());
		assertEquals("已支付", ((TextView) paid.findViewById(R.id.order_status)).getText().toString());

		// Each tab button sends a new request, so the list is waited on until it holds exactly
		// that tab's orders: two on the refund tab, the two unpaid ones on the unpaid tab.
		click(activity, R.id.order_refund);
		waitFor(() -> shown(list, R.id.product_name).equals(Arrays.asList(DONGSHAN_SWIM, YUEXIU_SWIM)));
		click(activity, R.id.order_unpay);
		waitFor(() -> shown(list, R.id.product_name).equals(Arrays.asList(ZHUJIANG_SWIM, YUEXIU_GYM)));

		row(list, R.id.product_name, YUEXIU_GYM).findViewById(R.id.order_pay).performClick();
		// The pay button starts BuyOrderActivity for order 2001, the unpaid gym order.
		Intent pay = nextStarted();
		assertEquals(BuyOrderActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("2001", pay.getStringExtra("id"));

		View tapped = row(list, R.id.product_name, ZHUJIANG_SWIM);
		// The adapter position is taken from the view because the list may hold header views, so
		// child index and position need not match; performItemClick then calls the list's item
		// click listener.
		int position = list.getPositionForView(tapped);
		list.performItemClick(tapped, position, list.getItemIdAtPosition(position));
		Intent product = nextStarted();
		assertEquals(GymActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("110", product.getStringExtra("product_id"));
	}

	@Test
	public void longPressOnUnpaidOrderCancelsItOnlyWhenConfirmed() {
		OrderListActivity activity = openOrders();
		ListView list = (ListView) activity.findViewById(R.id.orderlist);
		// a paid order is not offered for deletion
		longPress(list, row(list, R.id.product_name, DONGGAN_GYM));
		// No dialog at all was shown, so the latest dialog stays null.
		assertNull(ShadowDialog.getLatestDialog());

		// Switches to the unpaid tab so that a row there can be long-pressed.
		click(activity, R.id.order_unpay);
		waitFor(() -> shown(list, R.id.product_name).size() == 2);
		longPress(list, row(list, R.id.product_name, YUEXIU_GYM));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("是否删除订单", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		// In this dialog the positiveButton view carries the cancel label and the negativeButton
		// view the confirm label; dismissing leaves both rows and keeps order 2001 at status 1.
		Button cancel = (Button) ask.findViewById(R.id.positiveButton);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		settle(300);
		assertFalse(ask.isShowing());
		assertEquals(2, shown(list, R.id.product_name).size());
		assertEquals("1", orderStatus("2001"));

		longPress(list, row(list, R.id.product_name, YUEXIU_GYM));
		// A second long press opens a new dialog, so it is fetched again rather than reusing ask.
		Dialog confirm = ShadowDialog.getLatestDialog();
		Button ok = (Button) confirm.findViewById(R.id.negativeButton);
		assertEquals("确认", ok.getText().toString());
		ok.performClick();
		// The success toast marks the end of the cancel request: by then the row is gone, order
		// 2001 is at status 3 and the other unpaid order, 2006, is untouched.
		waitFor(() -> "取消订单成功".equals(lastToast()));
		assertFalse(confirm.isShowing());
		assertEquals(Arrays.asList(ZHUJIANG_SWIM), shown(list, R.id.product_name));
		assertEquals("3", orderStatus("2001"));
		assertEquals("1", orderStatus("2006"));
	}

	@Test
	public void pullingDownRefreshesTheTabAndLoadMoreSaysWhenThereIsNoMore() {
		OrderListActivity activity = openOrders();
		ListView list = (ListView) activity.findViewById(R.id.orderlist);
		click(activity, R.id.order_unpay);
		waitFor(() -> shown(list, R.id.product_name).equals(Arrays.asList(ZHUJIANG_SWIM, YUEXIU_GYM)));
		// Paying order 2006 on the server changes nothing on screen by itself; only the pull-down
		// refresh brings the unpaid tab down to one row.
		server.completePayment("2006");
		pullDown(list);
		waitFor(() -> shown(list, R.id.product_name).equals(Arrays.asList(YUEXIU_GYM)));

		// With one row, fewer than a page, load more only shows the no-more toast at once and
		// sends no request, as the unchanged count shows after settling.
		long asked = requestsTo("/api/user/getuserorder");
		loadMore(list);
		assertEquals("没有更多数据", lastToast());
		settle(200);
		assertEquals(asked, requestsTo("/api/user/getuserorder"));

		// no server: the refresh closes again
		server.stop();
		// With no server the refresh must still close, so the header's parent collapses to height
		// 0. The finally starts a new server even if the wait times out, so the server field is
		// left running.
		try {
			pullDown(list);
			View header = (View) list.findViewById(R.id.xlistview_header_content).getParent();
			waitFor(() -> header.getLayoutParams().height == 0);
		} finally {
			server = StubServer.start();
		}
	}

	/** The form of the last order-list request. */
	Map<String, String> lastOrderRequest() {
		// Scans from the newest request back, so after a tab switch or a load more it returns that
		// request's form fields, page and type among them.
		List<Request> all = server.requests();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).path.equals("/api/user/getuserorder")) {
				return all.get(i).params;
			}
		}
		throw new AssertionError("no order request");
	}

	@Test
	public void loadMoreAsksForTheNextPageOfEachTab() {
		server.copyOrder("2001", 10); // sixteen orders, twelve of them unpaid
		OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class, fromMy(OrderListActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.orderlist);
		// The screen is ready once two order requests are recorded and ten of the sixteen orders
		// show, which makes the page ten rows.
		waitFor(() -> requestsTo("/api/user/getuserorder") == 2 && VoucherTest.rows(list) == 10);
		settle(300);
		// Load more asks for page 2 and appends the last six rows: 10 + 6 = 16.
		loadMore(list);
		waitFor(() -> VoucherTest.rows(list) == 16);
		assertEquals("2", lastOrderRequest().get("page"));

		click(activity, R.id.order_unpay);
		// The unpaid tab is ready once the last request has type 1 and ten rows show; page 2 then
		// adds the last two of its twelve.
		waitFor(() -> "1".equals(lastOrderRequest().get("type")) && VoucherTest.rows(list) == 10);
		settle(300);
		loadMore(list);
		waitFor(() -> VoucherTest.rows(list) == 12);
		assertEquals("2", lastOrderRequest().get("page"));
	}

	@Test
	public void offlineOrderTabsShowEachTabsSavedReply() {
		OrderListActivity activity = openOrders();
		ListView list = (ListView) activity.findViewById(R.id.orderlist);
		click(activity, R.id.order_unpay);
		waitFor(() -> shown(list, R.id.product_name).size() == 2);
		// Request count before going offline; every offline step below must leave it unchanged.
		long asked = requestsTo("/api/user/getuserorder");

		offline();
		// With no network the all and unpaid tabs show, after one idle and no waiting, the reply
		// each one saved when it was fetched online.
		click(activity, R.id.order_all);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, shown(list, R.id.product_name).size());
		click(activity, R.id.order_unpay);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(ZHUJIANG_SWIM, YUEXIU_GYM), shown(list, R.id.product_name));
		click(activity, R.id.order_refund); // never fetched: nothing saved
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shown(list, R.id.product_name).size());
		// Pulling down offline only toasts the network message and sends nothing.
		pullDown(list);
		assertEquals(activity.getString(R.string.network), lastToast());
		settle(200);
		assertEquals(asked, requestsTo("/api/user/getuserorder"));

		// online again, a tab with orders offers load more again
		WebPagesTest.setOnline(true);
		click(activity, R.id.order_all);
		waitFor(() -> shown(list, R.id.product_name).size() == 6);
		// The footer offers load more again once the all tab has fetched its six orders online.
		assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void couponTabsShowUsableAndUsedCouponsAndOfflineEachTabsOwnSavedReply() {
		DiscountListActivity activity = Robolectric.buildActivity(DiscountListActivity.class, fromMy(DiscountListActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.discountlist);
		// The usable tab loads first; its ￥20 row shows a spend threshold and an expiry text.
		waitFor(() -> shown(list, R.id.dis_price).equals(Arrays.asList("￥20", "￥10")));
		assertEquals("满200元可使用", ((TextView) row(list, R.id.dis_price, "￥20").findViewById(R.id.dis_price_full)).getText().toString());
		assertEquals("有效期至：2030-06-30", ((TextView) row(list, R.id.dis_price, "￥20").findViewById(R.id.dis_expire)).getText().toString());
		click(activity, R.id.discount_unusable);
		waitFor(() -> shown(list, R.id.dis_price).equals(Arrays.asList("￥5")));
		// After the used tab has fetched its one coupon, the settle lets any late reply land
		// before going offline.
		settle(300);

		offline();
		// Offline, each tab shows its own saved reply, not the one the other tab fetched last.
		click(activity, R.id.discount_usable);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("￥20", "￥10"), shown(list, R.id.dis_price));
		click(activity, R.id.discount_unusable);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("￥5"), shown(list, R.id.dis_price));
	}

	@Test
	public void couponListRefreshesAndLoadMoreSaysWhenThereIsNoMore() {
		// no server and nothing saved: the empty list still takes a load more
		server.stop();
		// A screen opened with no server and no saved data still answers load more with the
		// network toast.
		try {
			DiscountListActivity gone = Robolectric.buildActivity(DiscountListActivity.class, fromMy(DiscountListActivity.class)).setup().get();
			loadMore((ListView) gone.findViewById(R.id.discountlist));
			waitFor(() -> gone.getString(R.string.network).equals(lastToast()));
		} finally {
			server = StubServer.start();
		}
		// Signs in again against the new server before opening the screen that is checked.
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);

		DiscountListActivity activity = Robolectric.buildActivity(DiscountListActivity.class, fromMy(DiscountListActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.discountlist);
		waitFor(() -> shown(list, R.id.dis_price).size() == 2);
		settle(300);
		// A pull down sends exactly one request. The two coupons are less than a page, so load
		// more then sends none and toasts that there is no more.
		long asked = requestsTo("/api/user/getdiscounttotype");
		pullDown(list);
		waitFor(() -> requestsTo("/api/user/getdiscounttotype") == asked + 1);
		loadMore(list);
		assertEquals("没有更多数据", lastToast());
		settle(200);
		assertEquals(asked + 1, requestsTo("/api/user/getdiscounttotype"));

		// offline, the used tab has nothing saved; back online the usable tab offers load more again
		offline();
		// The used tab has no saved reply offline, so its footer is hidden.
		click(activity, R.id.discount_unusable);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
		WebPagesTest.setOnline(true);
		click(activity, R.id.discount_usable);
		// Back online, the usable tab fetches again. The wait accepts more than one new request,
		// and then the footer shows.
		waitFor(() -> requestsTo("/api/user/getdiscounttotype") >= asked + 2);
		settle(200);
		assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void aCouponWithAnUnreadableDateStillShows() {
		// A saved reply for type 1 is written to the local database before the screen opens, and
		// the asserts run without waiting, so the row comes from that saved reply. Its expire_date
		// holds no date, and the row shows only the label prefix instead of failing.
		DiscountDb saved = new DiscountDb();
		saved.setType("1");
		saved.setData("{\"ret\":\"0\",\"info\":\"\",\"data\":[{\"id\":\"1\",\"price_cut\":\"20\",\"price_reach\":\"200\","
				+ "\"expire_date\":\"\",\"status\":\"1\"}]}");
		FinalDb.create(RuntimeEnvironment.getApplication()).save(saved);
		DiscountListActivity activity = Robolectric.buildActivity(DiscountListActivity.class, fromMy(DiscountListActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.discountlist);
		assertEquals(Arrays.asList("￥20"), shown(list, R.id.dis_price));
		assertEquals("有效期至：", ((TextView) row(list, R.id.dis_price, "￥20").findViewById(R.id.dis_expire)).getText().toString());
	}

	@Test
	public void enterpriseCodeGivesAStaffCardAndAWrongCodeIsRefused() {
		DiscountListActivity coupons = Robolectric.buildActivity(DiscountListActivity.class, fromMy(DiscountListActivity.class)).setup().get();
		// The enterprise button on the coupon screen starts ReceiveActivity, which is then built
		// from that intent.
		click(coupons, R.id.discount_ent);
		Intent add = nextStarted();
		assertEquals(ReceiveActivity.class.getName(), add.getComponent().getClassName());
		ReceiveActivity receive = Robolectric.buildActivity(ReceiveActivity.class, add).setup().get();
		TextView code = (TextView) receive.findViewById(R.id.receive_num);
		// The member's server id, used to read back its staff cards.
		String user = server.member(MEMBER_PHONE).id;

		// With no code typed, the screen refuses at once and sends no request to the card
		// endpoint.
		click(receive, R.id.receive_submit);
		assertEquals("无效优惠码", lastToast());
		assertEquals(0, requestsTo("/api/enterprise/getUserCodeCard"));
		// Clears the toasts so the wait below can only match the server's refusal, not the earlier
		// toast.
		ShadowToast.reset();
		code.setText("XX0000");
		click(receive, R.id.receive_submit);
		waitFor(() -> "无效优惠码".equals(lastToast()));
		// The refused code leaves the member with the one staff card it already had.
		assertEquals(1, server.staffCards(user).size());

		code.setText("YF8888");
		click(receive, R.id.receive_submit);
		waitFor(() -> "领取成功".equals(lastToast()));
		// The accepted code adds a second card, for enterprise 2, which the voucher screen's
		// enterprise tab then lists by name.
		List<StaffCard> cards = server.staffCards(user);
		assertEquals(2, cards.size());
		assertEquals("2", cards.get(1).ent_id);

		LekaVoucherListActivity vouchers = Robolectric.buildActivity(LekaVoucherListActivity.class, fromMy(LekaVoucherListActivity.class)).setup().get();
		ListView list = (ListView) vouchers.findViewById(R.id.lekalist);
		settle(300);
		click(vouchers, R.id.voucher_ent);
		waitFor(() -> shown(list, R.id.staff_name).contains("云帆网络员工卡"));
	}
}
