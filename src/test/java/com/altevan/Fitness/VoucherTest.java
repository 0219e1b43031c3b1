/*
 * Drives the voucher screens end to end under Robolectric against the stub server. Each test signs
 * in as the seeded member and builds the activities as the app would start them. It then checks
 * the rows, toasts and started intents, and the card statuses the server ends up with.
 * Asynchronous loads are awaited with waitFor on something visible, and settle is used only where
 * a late reply leaves nothing to observe. The helpers at the bottom act as the finger: row scrolls
 * a position into view and lays it out, tap and pullDown feed clicks and touch events, and rows
 * counts the adapter's data only. Tests that stop the server restart it in finally, so the shared
 * server field points to a running server again even when an assertion fails.
 */
package com.altevan.Fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altevan.Fitness.db.LocationInfoDb;

import net.tsz.afinal.FinalDb;
import stubserver.Model.Card;
import stubserver.StubServer;

/** Vouchers: the paid orders and staff cards, the cards of an order, sharing, refunds, a staff card's gyms. */
public class VoucherTest extends TestHost {
	/**
	 * Passed as the user_id extra in openVoucherList, the way the My tab opens the list.
	 */
	static final String MEMBER_ID = "10001";

	@Test
	public void voucherListShowsPaidOrdersAndStaffCardsAndOpensThem() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		LekaVoucherListActivity activity = openVoucherList();
		ListView list = (ListView) activity.findViewById(R.id.lekalist);
		// the paid orders (paid and refunded), newest first
		waitFor(() -> rows(list) == 4);
		// Positions are the ListView's own and count the XListView header at 0, so position 1 is
		// the newest order. The refunded order sits at position 3.
		assertEquals("动感瑜伽健身会所·健身单次卡", text(row(list, 1), R.id.product_name));
		assertEquals("3张", text(row(list, 1), R.id.order_mun));
		assertEquals("已支付", text(row(list, 1), R.id.order_status));
		assertEquals("越秀健身中心·游泳单次卡", text(row(list, 3), R.id.product_name));
		assertEquals("已退款", text(row(list, 3), R.id.order_status));
		// the member holds a staff card: the tab bar shows
		waitFor(() -> activity.findViewById(R.id.voucher_staff).getVisibility() == View.VISIBLE);
		// The first row is order 2002, the order the later tests open directly.
		tap(list, 1);
		Intent detail = nextStarted();
		assertEquals(LekaVoucherDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2002", detail.getStringExtra("order_id"));

		// a card redeemed since the list opened shows on the tab; a pull there reloads the cards
		redeem("YF8888");
		// Switching tabs reloads the staff cards, so the card redeemed after the list opened is
		// among the two rows. The same ListView now shows the cards instead of the orders.
		click(activity, R.id.voucher_ent);
		waitFor(() -> rows(list) == 2);
		assertEquals("乐动科技员工卡", text(row(list, 1), R.id.staff_name));
		assertEquals("LD0000000001", text(row(list, 1), R.id.staff_um));
		assertEquals("云帆网络员工卡", text(row(list, 2), R.id.staff_name));
		// The pull must add exactly one staff-card request, which shows that it reloads the data
		// of the tab being shown.
		long asked = server.requests().stream().filter(r -> r.path.equals("/api/enterprise/getStaffCardList")).count();
		pullDown(list);
		waitFor(() -> server.requests().stream().filter(r -> r.path.equals("/api/enterprise/getStaffCardList")).count() == asked + 1);
		// The header's parent is the view whose height grows with the pull. It drops back to 0
		// once the refresh has ended, so the row count is checked only after that.
		View header = (View) list.findViewById(R.id.xlistview_header_content).getParent();
		waitFor(() -> header.getLayoutParams().height == 0);
		assertEquals(2, rows(list));
		tap(list, 1);
		Intent staff = nextStarted();
		assertEquals(StaffDetailActivity.class.getName(), staff.getComponent().getClassName());
		assertEquals("1", staff.getStringExtra("ent_id"));
		assertEquals("LD0000000001", staff.getStringExtra("card_numbers"));

		// back on the paid orders
		click(activity, R.id.voucher_leka);
		// Switching back goes through a reload, so the wait is on both the row count and the first
		// row's product.
		waitFor(() -> rows(list) == 4 && "动感瑜伽健身会所·健身单次卡".equals(text(row(list, 1), R.id.product_name)));
	}

	@Test
	public void voucherListRefreshesAndLoadsMore() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		LekaVoucherListActivity activity = openVoucherList();
		ListView list = (ListView) activity.findViewById(R.id.lekalist);
		waitFor(() -> rows(list) == 4);
		server.completePayment("2001"); // paid meanwhile, e.g. on the H5 page
		// The pull reloads the first page, so order 2001, now paid, appears first as the newest: 4
		// rows become 5.
		pullDown(list);
		waitFor(() -> rows(list) == 5);
		assertEquals("越秀健身中心·健身单次卡", text(row(list, 1), R.id.product_name));
		// one page not full: nothing more to load
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("没有更多数据", lastToast());
	}

	@Test
	public void voucherListShowsItsCachedOrdersOffline() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		// The first open fills the cache of orders that the second open reads back once the server
		// is stopped.
		ListView first = (ListView) openVoucherList().findViewById(R.id.lekalist);
		waitFor(() -> rows(first) == 4);
		server.stop();
		try {
			LekaVoucherListActivity again = openVoucherList();
			ListView list = (ListView) again.findViewById(R.id.lekalist);
			// Checked without waiting: the cached rows are present as soon as setup returns. The
			// failed request reports later, with the network toast.
			assertEquals(4, rows(list));
			assertEquals("动感瑜伽健身会所·健身单次卡", text(row(list, 1), R.id.product_name));
			waitFor(() -> again.getString(R.string.network).equals(lastToast()));
		} finally {
			server = StubServer.start();
		}
	}

	@Test
	public void voucherDetailSharesChosenCardNumbersBySmsAndOpensRefund() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		LekaVoucherDetailActivity activity = openVoucherDetail("2002");
		ListView list = (ListView) activity.findViewById(R.id.voucherdetaillist);
		// The card list has no header, so position 0 is the first card.
		assertEquals("乐卡号：880020020001", text(row(list, 0), R.id.detail_cardnumber));
		assertEquals("有效", text(row(list, 0), R.id.detail_status));

		click(activity, R.id.share_voucher);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.myvoucherbottom).getVisibility());
		// Cards 1 and 3 are chosen, so the body must hold exactly their numbers and not the number
		// of card 2.
		tap(list, 0);
		tap(list, 2);
		click(activity, R.id.message_ll);
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// smsto: with no number leaves the recipient to the user; the card numbers travel in the
		// sms_body extra.
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.contains("880020020001") && body.contains("880020020003") && !body.contains("880020020002"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.share_voucher).getVisibility());

		// WeChat is not installed here: nothing starts, the share bar comes back
		click(activity, R.id.share_voucher);
		tap(list, 1);
		click(activity, R.id.weixin_ll);
		assertEquals(null, nextStarted());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.share_voucher).getVisibility());

		// share, then cancel: the list is back to plain rows; a tap opens the refund of the order
		click(activity, R.id.share_voucher);
		click(activity, R.id.share_cancel);
		assertEquals(View.GONE, activity.findViewById(R.id.myvoucherbottom).getVisibility());
		// Outside share mode, any card (here the second) opens the refund of the whole order, and
		// order_status 1 goes with it.
		tap(list, 1);
		Intent refund = nextStarted();
		assertEquals(RefundActivity.class.getName(), refund.getComponent().getClassName());
		assertEquals("2002", refund.getStringExtra("order_id"));
		assertEquals("1", refund.getStringExtra("order_status"));
	}

	@Test
	public void refundAppliesForTheChosenCardsAndIsCancelled() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		RefundActivity refund = openRefund("2002", 3);
		ListView list = (ListView) refund.findViewById(R.id.refundlist);
		TextView money = (TextView) refund.findViewById(R.id.refund_money);
		assertEquals("0.00元", money.getText().toString()); // already refunded
		// Choosing cards 1 and 3 raises the amount from 0.00元 to 60.0元.
		tap(list, 0);
		tap(list, 2);
		assertEquals("60.0元", money.getText().toString());
		click(refund, R.id.refund_submit);
		waitFor(() -> refund.isFinishing());
		assertEquals("申请退款成功", lastToast());
		// On the server the two chosen cards move to status 4, and the unchosen middle card keeps
		// 3.
		assertEquals(List.of("4", "3", "4"), statuses("2002"));
		ListView cards = (ListView) openVoucherDetail("2002").findViewById(R.id.voucherdetaillist);
		// Row 1 is built into the view of row 0, the way the adapter recycles views. The valid
		// card must therefore show its own status and background, not what row 0 showed.
		View applied = cards.getAdapter().getView(0, null, cards);
		View valid = cards.getAdapter().getView(1, applied, cards);
		assertEquals("有效", text(valid, R.id.detail_status));
		assertEquals(R.drawable.discount_background, shadowOf(valid.findViewById(R.id.voucher_share_bg).getBackground()).getCreatedFromResId());

		// the pending refund: only its cards, and the button cancels it
		RefundActivity cancel = openRefund("2002", 2);
		assertEquals("取消退款", text(cancel, R.id.refund_text));
		// The list now has two rows, the cards of the pending refund (cards 1 and 3), so row 1 is
		// 880020020003.
		assertEquals("880020020003", text(row((ListView) cancel.findViewById(R.id.refundlist), 1), R.id.refund_card));
		click(cancel, R.id.refund_submit);
		waitFor(() -> cancel.isFinishing());
		assertEquals("取消退款成功", lastToast());
		assertEquals(List.of("3", "3", "3"), statuses("2002"));
	}

	@Test
	public void refundAmountIsCappedAtWhatTheServerAllows() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		// order 2005: its one card is used, nothing is refundable
		RefundActivity refund = openRefund("2005", 1);
		TextView money = (TextView) refund.findViewById(R.id.refund_money);
		tap((ListView) refund.findViewById(R.id.refundlist), 0);
		assertEquals("0.00元", money.getText().toString());
		click(refund, R.id.refund_submit);
		// The submit is still sent and fails: the toast reports the failure and the card keeps
		// status 7.
		waitFor(() -> "申请退款失败".equals(lastToast()));
		assertEquals(List.of("7"), statuses("2005"));
	}

	@Test
	public void redeemedStaffCardShowsTheEnterpriseGymsNearestFirst() {
		// the device stands at 东山游泳羽毛球馆 (gym 3); the app starts and its main screen locates it
		placeDevice(23.1400, 113.2750);
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Lambdas capture only effectively final locals, so the one-element array carries the
		// polled intent out of the wait.
		Intent[] main = new Intent[1];
		waitFor(() -> (main[0] = nextStarted()) != null && main[0].getComponent() != null
				&& main[0].getComponent().getClassName().equals(MainActivity.class.getName()));
		Robolectric.buildActivity(MainActivity.class, main[0]).setup();
		// The main screen has finished locating the device once a LocationInfoDb row is stored.
		waitFor(() -> !FinalDb.create(RuntimeEnvironment.getApplication()).findAll(LocationInfoDb.class).isEmpty());

		// a seeded code of enterprise 2 (云帆网络)
		redeem("YF8888");

		LekaVoucherListActivity vouchers = openVoucherList();
		ListView cards = (ListView) vouchers.findViewById(R.id.lekalist);
		waitFor(() -> vouchers.findViewById(R.id.voucher_staff).getVisibility() == View.VISIBLE);
		click(vouchers, R.id.voucher_ent);
		waitFor(() -> rows(cards) == 2);
		assertEquals("云帆网络员工卡", text(row(cards, 2), R.id.staff_name));
		tap(cards, 2);
		Intent it = nextStarted();

		StaffDetailActivity staff = Robolectric.buildActivity(StaffDetailActivity.class, it).setup().get();
		assertEquals("YF0000006002", text(staff, R.id.staff_cardnumber));
		ListView gyms = (ListView) staff.findViewById(R.id.staffdetail_list);
		// These are the three gyms of enterprise 2, nearest first. The device stands at 东山游泳羽毛球馆,
		// so that gym is row 1 at 0米.
		waitFor(() -> rows(gyms) == 3);
		assertEquals("东山游泳羽毛球馆", text(row(gyms, 1), R.id.ent_gym_name));
		assertEquals("0米", text(row(gyms, 1), R.id.ent_gym_distance));
		assertEquals("动感瑜伽健身会所", text(row(gyms, 2), R.id.ent_gym_name));
		assertEquals("南山悦动健身", text(row(gyms, 3), R.id.ent_gym_name));
		tap(gyms, 2);
		Intent gym = nextStarted();
		assertEquals(GymDetailActivity.class.getName(), gym.getComponent().getClassName());
		assertEquals("2", gym.getStringExtra("gym_id"));
	}

	@Test
	public void withoutTheServerTheDetailScreensStillTakeTaps() {
		signIn(MEMBER_PHONE, MEMBER_PASSWORD);
		server.stop();
		try {
			// no cards yet: share and cancel only switch the bar
			LekaVoucherDetailActivity detail = Robolectric.buildActivity(LekaVoucherDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), LekaVoucherDetailActivity.class).putExtra("order_id", "2002")).setup().get();
			click(detail, R.id.share_voucher);
			assertEquals(View.VISIBLE, detail.findViewById(R.id.myvoucherbottom).getVisibility());
			click(detail, R.id.share_cancel);
			assertEquals(View.GONE, detail.findViewById(R.id.myvoucherbottom).getVisibility());

			// no gyms yet: load more asks for nothing
			StaffDetailActivity staff = Robolectric.buildActivity(StaffDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), StaffDetailActivity.class).putExtra("ent_id", "1")).setup().get();
			// With no gyms loaded, load more must ask for nothing. settle gives any posted work
			// time to run before the check that neither screen has closed.
			staff.findViewById(R.id.xlistview_footer_content).performClick();
			settle(200);
			assertTrue(!staff.isFinishing() && !detail.isFinishing());
		} finally {
			server = StubServer.start();
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Redeems an enterprise code as the user does. */
	static void redeem(String code) {
		ReceiveActivity receive = Robolectric.buildActivity(ReceiveActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReceiveActivity.class)).setup().get();
		((TextView) receive.findViewById(R.id.receive_num)).setText(code);
		click(receive, R.id.receive_submit);
		// Returns only after the success toast, so the server already holds the card when the
		// caller goes on.
		waitFor(() -> "领取成功".equals(lastToast()));
	}

	/** The voucher list as the My tab opens it. */
	static LekaVoucherListActivity openVoucherList() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LekaVoucherListActivity.class);
		it.putExtra("user_id", MEMBER_ID);
		return Robolectric.buildActivity(LekaVoucherListActivity.class, it).setup().get();
	}

	/** The cards of an order as the voucher list opens them, once they are shown. */
	static LekaVoucherDetailActivity openVoucherDetail(String orderId) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LekaVoucherDetailActivity.class);
		it.putExtra("order_id", orderId);
		LekaVoucherDetailActivity activity = Robolectric.buildActivity(LekaVoucherDetailActivity.class, it).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.voucherdetaillist);
		waitFor(() -> rows(list) > 0);
		// a first visit asks for the cards twice: let the second reply land too
		waitFor(() -> StubServer.start().requests().stream().filter(r -> r.path.endsWith("/getOrderToCardDetail")).count() >= 2);
		settle(300);
		return activity;
	}

	/** The refund screen as a tap on the order's first card opens it, once its cards and amounts are in. */
	static RefundActivity openRefund(String orderId, int cards) {
		LekaVoucherDetailActivity detail = openVoucherDetail(orderId);
		tap((ListView) detail.findViewById(R.id.voucherdetaillist), 0);
		// nextStarted gives the intent the tap started, which carries the order's extras.
		RefundActivity refund = Robolectric.buildActivity(RefundActivity.class, nextStarted()).setup().get();
		TextView money = (TextView) refund.findViewById(R.id.refund_money);
		ListView list = (ListView) refund.findViewById(R.id.refundlist);
		// The money must have left its initial 0元. A loaded amount reads 0.00元 even when nothing
		// is refundable, so it still passes.
		waitFor(() -> rows(list) == cards && !"0元".equals(money.getText().toString()));
		return refund;
	}

	/** The card statuses of an order on the server, by card id. */
	List<String> statuses(String orderId) {
		List<String> out = new ArrayList<String>();
		for (Card c : server.cards(orderId)) {
			out.add(c.status);
		}
		return out;
	}

	/** The data rows of a list (without the header and footer of an XListView). */
	static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// XListView wraps its adapter with the header and footer, so unwrapping counts data rows
		// only. A list with no adapter yet counts 0.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}

	/** The row the user sees at a list position, scrolled into view. */
	static View row(ListView list, int position) {
		// Idling the main looper runs the layout that setSelection asks for. ListView has children
		// only for visible rows, indexed from the first visible position, hence the subtraction.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue("no row " + position, v != null);
		return v;
	}

	/** A finger pulling the list down from its top. */
	static void pullDown(ListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The finger goes down at y=10, moves every 30 px from 40 to 400 (13 steps) and lifts at
		// 400, a 390 px drag. All events carry one time.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	static void tap(ListView list, int position) {
		// Idling lets whatever the item listener posted run before the caller asserts.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		// Searches the whole window, so an id in any view of the screen is found.
		return text(activity.getWindow().getDecorView(), id);
	}
}
