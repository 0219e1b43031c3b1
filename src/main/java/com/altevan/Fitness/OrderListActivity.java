/*
 * Shows the user's orders in a pull-to-refresh list with three tabs, whose type codes are "4" for
 * all, "1" for unpaid and "3" for refund. Each first-page request posts the selected type with
 * page and size. A successful reply replaces the on-screen list and is cached as raw JSON in one
 * local OrderDb row per type, so offline tab switches and the next start can show that cached
 * page. Load-more fetches later pages and appends them without caching. Network callbacks and tab
 * clicks post message codes to mHandler, which redraws the list.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevan.Fitness.db.OrderDb;
import com.altevan.Fitness.listview.XListView;
import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.Order;
import com.altevan.Fitness.model.OrderListAdapter;
import com.altevan.Fitness.model.OrderResult;
import com.altevan.Fitness.model.PublicReuslt;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.CustomDialog;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.util.UserAction;
import com.altevan.Fitness.welcome.NetManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 订单列表
 */
@TargetApi(12)
public class OrderListActivity extends Activity implements View.OnClickListener {

	private OrderListAdapter adapter;
	private List<OrderDb> orderDBList;
	private XListView xlv;
	private TextView orderalltv, unpaytv, refundtv; //所有订单 未支付 退款
	/**
	 * One OrderDb object is reused; each successful first-page reply overwrites its data and type
	 * before saving it again.
	 */
	private OrderDb orderDb;
	/**
	 * Message codes handled by mHandler; REFRESH_LIST_VIEW, MORE_LIST_VIEW and TAB_CHANGE redraw
	 * the list, and the three CLICK codes restyle the tabs and then load that tab.
	 */
	public static final int REFRESH_LIST_VIEW = 1;
	public static final int MORE_LIST_VIEW = 2;
	public static final int TAB_CHANGE = 3;
	public static final int CLICK_ALL_ORDER = 4;
	public static final int CLICK_UNPAY_ORDER = 5;
	public static final int CLICK_REFUND_ORDER = 6;
	/**
	 * Static, so every instance shares it. init() resets it to "4", and the first-page callback
	 * drops a response whose type is no longer the selected one.
	 */
	private static String USABLE_TYPE;    // 全部：4  待支付 ：1  退款 ：3
	/**
	 * Page size sent with every request; the callbacks' check for exactly 10 results relies on
	 * this value.
	 */
	private String pageCount = "10";
	private OrderResult or, orMore;
	private List<Order> ordermodel;
	String page = "1";
	private RelativeLayout backrl;
	private NetManager netmanager;
	private FinalHttp fh;
	private FinalDb db;
	String order_url = "/api/user/getuserorder";
	String cancleorder_url = "/api/order/cancleOrder";
	/**
	 * Next page to request for load-more. A first-page response sets it back to 1, and it increases
	 * by one each time a response holds exactly 10 orders.
	 */
	private int pagenum = 1;
	/**
	 * Last page number handed to load-more, so a page is not requested again before its reply has
	 * moved pagenum forward.
	 */
	private int oldpagenum = 1;
	private boolean listRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		init();
	}

	public void init() {
		// Resets the shared type to "4" (all orders) on every creation, whichever tab an earlier
		// instance left selected.
		USABLE_TYPE = "4";
		db = FinalDb.create(this);
		orderDb = new OrderDb();
		fh = BaseUtil.getfh(this);
		netmanager = new NetManager(this);
		backrl = (RelativeLayout) findViewById(R.id.back_order);
		orderalltv = (TextView) findViewById(R.id.order_all);
		unpaytv = (TextView) findViewById(R.id.order_unpay);
		refundtv = (TextView) findViewById(R.id.order_refund);
		backrl.setOnClickListener(this);
		orderalltv.setOnClickListener(this);
		unpaytv.setOnClickListener(this);
		refundtv.setOnClickListener(this);
		initListView();
		// Runs after initListView so the adapter and list exist before the reply's
		// REFRESH_LIST_VIEW arrives; it runs even when cached data was shown, so a successful
		// reply replaces the cache.
		getOrdertotype(USABLE_TYPE, page, pageCount);
	}

	private void initListView() {
		xlv = (XListView) findViewById(R.id.orderlist);
		// 设置可以刷新和加载更多
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(true);
		// 设置回调接口
		xlv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				new UserAction(OrderListActivity.this, "8", "2");
				if (netmanager.isOpenNetwork()) {
					getOrdertotype(USABLE_TYPE, page, pageCount);
				} else {
					ToastUtil.showimage(OrderListActivity.this);
					xlv.stopRefresh();
				}
			}
			@SuppressLint("NewApi")
			@Override
			public void onLoadMore() {
				new UserAction(OrderListActivity.this, "8", "3");
				if (netmanager.isOpenNetwork()) {
					// pagenum rises above 1 only after a full page of 10 came back, and must also
					// exceed oldpagenum. Example: first page returns 10, so pagenum is 2 and
					// oldpagenum 1, and page 2 is requested with oldpagenum set to 2. If page 2
					// returns 7 orders, pagenum stays 2 and the next pull shows "没有更多数据".
					if (pagenum > 1 && pagenum > oldpagenum) {
						oldpagenum = pagenum;
						getMoreOrdertotype(USABLE_TYPE, Integer.toString(pagenum), pageCount);
						// The load-more footer is stopped as soon as the request is sent, not when
						// its reply arrives.
						xlv.stopLoadMore();
					} else {
						ToastUtil.showimageweep(OrderListActivity.this, "没有更多数据");
					}
				} else {
					ToastUtil.showimage(OrderListActivity.this);
					xlv.stopLoadMore();
				}
			}
		});
		// 设置单击事件
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				new UserAction(OrderListActivity.this, "8", "6");
				Intent it = new Intent(OrderListActivity.this, GymActivity.class);
				// The tapped position minus one indexes ordermodel, so position 1 opens the first
				// order's product.
				it.putExtra("product_id", ordermodel.get(postion - 1).getProduct_id());
				startActivity(it);
			}
		});
		// 设置长按事件
		xlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int postion, long id) {
				final int poster = postion - 1;
				// Only orders whose status is "1" open the dialog; every long press returns true,
				// consuming the event whatever the status.
				if ("1".equals(ordermodel.get(postion - 1).getStatus())) {
					new UserAction(OrderListActivity.this, "8", "4");
					CustomDialog.Builder builder = new CustomDialog.Builder(OrderListActivity.this);
					builder.setMessage("是否删除订单");
					builder.setTitle("提示");
					// The positive button carries the "取消" label and only closes the dialog; the
					// negative button below, labelled "确认", performs the cancellation.
					builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("确认", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The cancel request is sent, then the order is removed from the local
							// list and redrawn at once, without waiting for the server's answer.
							cancleOrder(ordermodel.get(poster).getOrder_id());
							// 删除该订单
							ordermodel.remove(poster);
							mHandler.sendMessage(mHandler.obtainMessage(REFRESH_LIST_VIEW));
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				return true;
			}
		});
		// 初始化订单数据即适配器
		orderDBList = db.findAllByWhere(OrderDb.class, " type=\"" + USABLE_TYPE + "\"");
		if (orderDBList.size() != 0) {
			ordermodel = AnalysisJson.anysisOrderJsonString(orderDBList.get(0).getData()).getData();
			adapter = new OrderListAdapter(this, ordermodel);
		} else {
			getOrdertotype(USABLE_TYPE, page, pageCount);
			// The adapter is built with whatever ordermodel holds now; the fetched list reaches it
			// later through refreshList in REFRESH_LIST_VIEW.
			adapter = new OrderListAdapter(this, ordermodel);
		}
		xlv.setAdapter(adapter);
	}

	/**
	 * 根据订单状态 获取订单数据
	 *
	 * @param type
	 *            订单状态 page 页数 count 数量
	 */
	public void getOrdertotype(String type, String page, String count) {
		AjaxParams params = AfinalParams.dicountParmas(type, page, count);
		String url = Constant.URL_PREFIX + order_url;
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString());
				// The reply is parsed into the shared field or before the type check, so a dropped
				// reply still overwrites it.
				or = AnalysisJson.anysisOrderJsonString(t.toString());
				// A reply for a tab that is no longer selected is dropped.
				if (!type.equals(USABLE_TYPE)) {
					return;
				}
				// A ret of "0" marks success; any other value shows "参数错误" and closes the refresh
				// header.
				if ("0".equals(or.getRet())) {
					// A new first page restarts paging, so load-more begins again from page 2 only
					// if this page is full.
					pagenum = 1;
					oldpagenum = 1;
					if (or.getData().size() == 10) {
						pagenum++;
					}
					ordermodel = or.getData();
					// The old cached row for the type is deleted before the raw reply text is
					// saved, so TAB_CHANGE and initListView read this latest first page.
					db.deleteByWhere(OrderDb.class, " type=\"" + USABLE_TYPE + "\"");
					orderDb.setData(t.toString());
					orderDb.setType(USABLE_TYPE);
					db.save(orderDb);
					mHandler.sendMessage(mHandler.obtainMessage(REFRESH_LIST_VIEW));
				} else {
					ToastUtil.showimageweep(OrderListActivity.this, "参数错误");
					xlv.stopRefresh();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(OrderListActivity.this);
				// Stopping the refresh keeps the pull header from staying open after a network
				// failure.
				xlv.stopRefresh();
			}
		});
	}

	public void getMoreOrdertotype(String type, String page, String count) {
		AjaxParams params = AfinalParams.dicountParmas(type, page, count);
		String url = Constant.URL_PREFIX + order_url;
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				orMore = AnalysisJson.anysisOrderJsonString(t.toString());
				if ("0".equals(orMore.getRet())) {
					// Same full-page rule as the first page: exactly 10 results means another page
					// may follow.
					if (orMore.getData().size() == 10) {
						pagenum++;
					}
					mHandler.sendMessage(mHandler.obtainMessage(MORE_LIST_VIEW));
				} else {
					ToastUtil.showimageweep(OrderListActivity.this, "参数错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(OrderListActivity.this);
			}
		});
	}

	/**
	 * 取消订单
	 */
	public void cancleOrder(String order_id) {
		fh = BaseUtil.getfh(this);
		String url = Constant.URL_PREFIX + cancleorder_url;
		AjaxParams params = AfinalParams.cancelorder(order_id);
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				PublicReuslt result = AnalysisJson.anysisPublicJsonString(t.toString());
				// Both outcomes use the same toast style; a non-zero ret shows the server's info
				// text.
				if ("0".equals(result.getRet())) {
					ToastUtil.showimagesecc(OrderListActivity.this, "取消订单成功");
				} else {
					ToastUtil.showimagesecc(OrderListActivity.this, result.getInfo());
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(OrderListActivity.this);
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_VIEW:
				// An empty list turns off pull-to-load, since there is no page to continue from.
				if (ordermodel.size() != 0) {
					adapter.refreshList(ordermodel);
					xlv.setPullLoadEnable(true);
				} else {
					adapter.refreshList(new ArrayList<Order>());
					xlv.setPullLoadEnable(false);
				}
				adapter.notifyDataSetChanged();
				xlv.invalidate();
				listRefresh = true;
				xlv.stopRefresh();
				break;
			case MORE_LIST_VIEW:
				// Appends into ordermodel in place, so item positions used by the click handlers
				// keep matching the adapter.
				if (orMore.getData().size() > 0) {
					List<Order> list = orMore.getData();
					for (int i = 0; i < list.size(); i++) {
						ordermodel.add(list.get(i));
					}
					adapter.refreshList(ordermodel);
					xlv.invalidate();
				} else {
					ToastUtil.showimageweep(OrderListActivity.this, "没有更多数据");
				}
				break;
			case TAB_CHANGE:
				// Offline tab switch: shows the cached first page for the new type, or an empty
				// list if none was cached.
				orderDBList = db.findAllByWhere(OrderDb.class, " type=\"" + USABLE_TYPE + "\"");
				if (orderDBList.size() != 0) {
					ordermodel = AnalysisJson.anysisOrderJsonString(orderDBList.get(0).getData()).getData();
				} else {
					ordermodel = new ArrayList<Order>();
				}
				if (ordermodel.size() != 0) {
					adapter.refreshList(ordermodel);
					xlv.setPullLoadEnable(true);
				} else {
					adapter.refreshList(new ArrayList<Order>());
					xlv.setPullLoadEnable(false);
				}
				adapter.notifyDataSetChanged();
				xlv.invalidate();
				listRefresh = true;
				xlv.stopRefresh();
				break;
			// 所有订单被点击
			case CLICK_ALL_ORDER:
				// The selected tab gets the juhuang background with white text, and the other two
				// get the reverse.
				unpaytv.setBackgroundColor(getResources().getColor(R.color.white));
				unpaytv.setTextColor(getResources().getColor(R.color.juhuang));
				orderalltv.setBackgroundColor(getResources().getColor(R.color.juhuang));
				orderalltv.setTextColor(getResources().getColor(R.color.white));
				refundtv.setBackgroundColor(getResources().getColor(R.color.white));
				refundtv.setTextColor(getResources().getColor(R.color.juhuang));
				// Online, the selected tab reloads from the server; offline, TAB_CHANGE falls back
				// to the cache.
				if (netmanager.isOpenNetwork()) {
					// Tab switches always request page "1"; its reply sets pagenum and oldpagenum
					// back.
					getOrdertotype(USABLE_TYPE, "1", pageCount);
				} else {
					// 更新listview
					mHandler.sendMessage(mHandler.obtainMessage(TAB_CHANGE));
				}
				break;
			// 未支付订单被点击
			case CLICK_UNPAY_ORDER:
				unpaytv.setBackgroundColor(getResources().getColor(R.color.juhuang));
				unpaytv.setTextColor(getResources().getColor(R.color.white));
				orderalltv.setBackgroundColor(getResources().getColor(R.color.white));
				orderalltv.setTextColor(getResources().getColor(R.color.juhuang));
				refundtv.setBackgroundColor(getResources().getColor(R.color.white));
				refundtv.setTextColor(getResources().getColor(R.color.juhuang));
				if (netmanager.isOpenNetwork()) {
					getOrdertotype(USABLE_TYPE, "1", pageCount);
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(TAB_CHANGE));
				}
				break;
			// 退款订单被点击
			case CLICK_REFUND_ORDER:
				unpaytv.setBackgroundColor(getResources().getColor(R.color.white));
				unpaytv.setTextColor(getResources().getColor(R.color.juhuang));
				orderalltv.setBackgroundColor(getResources().getColor(R.color.white));
				orderalltv.setTextColor(getResources().getColor(R.color.juhuang));
				refundtv.setBackgroundColor(getResources().getColor(R.color.juhuang));
				refundtv.setTextColor(getResources().getColor(R.color.white));
				if (netmanager.isOpenNetwork()) {
					getOrdertotype(USABLE_TYPE, "1", pageCount);
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(TAB_CHANGE));
				}
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		// Each tab sets USABLE_TYPE before posting its message, so the handler's request uses the
		// new type and replies still pending for the old type are dropped.
		switch (v.getId()) {
			case R.id.back_order:
				finish();
				break;
			case R.id.order_all:
				new UserAction(this, "8", "1");
				USABLE_TYPE = "4";
				mHandler.sendMessage(mHandler.obtainMessage(CLICK_ALL_ORDER));
				break;
			case R.id.order_unpay:
				new UserAction(this, "8", "7");
				USABLE_TYPE = "1";
				mHandler.sendMessage(mHandler.obtainMessage(CLICK_UNPAY_ORDER));
				break;
			case R.id.order_refund:
				new UserAction(this, "8", "12");
				USABLE_TYPE = "3";
				mHandler.sendMessage(mHandler.obtainMessage(CLICK_REFUND_ORDER));
				break;
			default:
				break;
		}
	}
}
