/*
 * Shows the cards of one order and lets the user request or cancel a refund for them, in the mode
 * set by order_status from the launching Intent. On start it sends two posts at once, one for the
 * order's card details and one for the refund amounts. Their callbacks parse the JSON into fields
 * and hand off to mHandler, which fills the amount label or builds the list. For status "1" the
 * user ticks cards, and the ids and amount are rebuilt on each tap; for other statuses every
 * listed card is preselected. Submit sends ids to the add or cancel endpoint, which closes the
 * screen.
 */
package com.altevan.Fitness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.Card;
import com.altevan.Fitness.model.CardResult;
import com.altevan.Fitness.model.MaxPriceResult;
import com.altevan.Fitness.model.PublicReuslt;
import com.altevan.Fitness.model.RefundAdapter;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.welcome.NetManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RefundActivity extends Activity implements View.OnClickListener {
	private RelativeLayout backrl, submitrl;
	private TextView refundmonrytv, refundtexttv;
	private ListView xlv;
	private FinalHttp fh;
	private CardResult cr;
	private RefundAdapter adapter;
	private List<Card> cardmodel;
	private PublicReuslt pr;
	private MaxPriceResult mpr;
	/**
	 * These are Intent extras read in onCreate. order_status picks the mode: "1" requests a
	 * refund, "2" cancels one, "3" means a refund is in progress.
	 */
	String id, order_id, card_number, each_price, order_status;
	/**
	 * This is sent as the page size with page "1", so at most this many cards are loaded and no
	 * further page is fetched.
	 */
	private String pageCount = "100";
	private String maxprice_url = "/api/user/getRefundmoney";
	String addrefund_url = "/api/refund/addrefund";
	String cancelrefund_url = "/api/refund/cancelrefund";
	String detail_url = "/api/user/getOrderToCardDetail";
	String max_price;
	public static final int MAX_PRICE_REFUND = 1;
	public static final int ORDER_DETAIL_REFUND = 2;
	public static final int TAB_CHANGE = 3;
	/**
	 * Holds the comma-separated card ids sent to the server. initListView and its click handler
	 * keep it in step with refund_number.
	 */
	String ids = "";
	private int refund_number = 0;
	String already_price;
	private NetManager netmanager;
	/**
	 * The handler runs on the main thread. Each request callback stores its parsed result in mpr
	 * or cr before posting here, so the field is already set when the message is handled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAX_PRICE_REFUND:
				// max_price stays null until this message arrives, which is why the click handler
				// checks it before comparing.
				max_price = mpr.getData().get("max_price");// 可退金额
				already_price = mpr.getData().get("already_price");// 已退金额
				System.out.println("already_price" + already_price);
				refundmonrytv.setText(already_price + "元");
				break;
			case ORDER_DETAIL_REFUND:
				cardmodel = cr.getData();
				// In cancel mode only cards with status "4" are kept, so only those are listed and
				// preselected for cancelling.
				if ("2".equals(order_status)) {
					List<Card> tempCardModel = new ArrayList<Card>();
					for (int i = 0; i < cardmodel.size(); i++) {
						if ("4".equals(cardmodel.get(i).getStatus())) {
							tempCardModel.add(cardmodel.get(i));
						};
					}
					cardmodel = tempCardModel;
				}
				initListView();
				break;
			case TAB_CHANGE:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund);
		Intent it = getIntent();
		id = it.getStringExtra("id");
		order_id = it.getStringExtra("order_id");
		card_number = it.getStringExtra("card_number");
		each_price = it.getStringExtra("each_price");
		order_status = it.getStringExtra("order_status");
		init();
	}

	public void init() {
		fh = BaseUtil.getfh(this);
		backrl = (RelativeLayout) findViewById(R.id.back_refund);
		submitrl = (RelativeLayout) findViewById(R.id.refund_submit);
		refundmonrytv = (TextView) findViewById(R.id.refund_money);
		refundtexttv = (TextView) findViewById(R.id.refund_text);
		// Any status other than "1" relabels the submit button for cancelling.
		if (!("1".equals(order_status))) {
			refundtexttv.setText("取消退款");
		}
		backrl.setOnClickListener(this);
		submitrl.setOnClickListener(this);
		initdata();
	}

	/**
	 * Both requests start together and may finish in either order; building the list needs only
	 * the detail reply.
	 */
	private void initdata() {
		getOrderDetailToCard(order_id, "1", pageCount);
		getOrderRefundMaxPrice(order_id);
	}

	private void initListView() {
		xlv = (ListView) findViewById(R.id.refundlist);
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion,
					long arg3) {
				if ("1".equals(order_status)) {
					RefundAdapter.ViewHolderRE vHollder = (RefundAdapter.ViewHolderRE) view.getTag();
					// Flips the tapped row's checkbox and stores its state, by position, in the
					// adapter's shared selection map.
					vHollder.checkbox.toggle();// 反选
					ids = "";
					refund_number = 0;
					RefundAdapter.getIsSelected().put(postion,
							vHollder.checkbox.isChecked());
					// ids and the count are rebuilt from scratch over every position. For example,
					// checked cards with ids 5 and 9 give "5,9,", which becomes "5,9" after
					// trimming, with refund_number 2.
					for (int i = 0; i < cardmodel.size(); i++) {
						if (RefundAdapter.getIsSelected().get(i)) {
							ids = ids + cardmodel.get(i).getId() + ",";
							refund_number++;
						}
					}
					// drop the trailing comma, if any card is selected
					if (ids.length() > 0) {
						ids = ids.substring(0, ids.length() - 1);
					}
					// The shown amount is the count times the first card's each_price, capped at
					// max_price. For example, 3 cards at 20.0 give 60.0, but with max_price "50"
					// the label reads "50元".
					double total_price = refund_number
							* Double.parseDouble(cardmodel.get(0)
									.getEach_price());
					if (max_price != null && total_price >= Double.parseDouble(max_price)) {
						refundmonrytv.setText(max_price + "元");
					} else {
						refundmonrytv.setText(Double.toString(total_price)
								+ "元");
					}
				}
			};
		});
		// Outside request mode rows are not toggled, so every listed card goes into ids here and
		// refund_number becomes the list size.
		if (!("1".equals(order_status))) {
			refund_number = 0;
			for (int i = 0; i < cardmodel.size(); i++) {
				ids = ids + cardmodel.get(i).getId() + ",";
				refund_number++;
			}
			if (ids.length() > 0) {
				ids = ids.substring(0, ids.length() - 1);
			}
		}
		// The adapter is created after ids is built; the click handler reads each row's
		// ViewHolderRE from the view tag.
		adapter = new RefundAdapter(this, cardmodel);
		xlv.setAdapter(adapter);
	}

	public void getOrderRefundMaxPrice(String order_id) {
		AjaxParams params = AfinalParams.orderMaxPriceParmas(order_id);
		String url = Constant.URL_PREFIX + maxprice_url;
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString());
				mpr = AnalysisJson.anysisMaxPriceJsonString(t.toString());
				// On a non-zero ret the label keeps its old text and max_price stays null.
				if ("0".equals(mpr.getRet())) {
					mHandler.sendMessage(mHandler.obtainMessage(MAX_PRICE_REFUND));
				} else {
					ToastUtil.showimageweep(RefundActivity.this, "参数错误");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(RefundActivity.this);
			}
		});
	}

	public void addRefund(String order_id) {
		System.out.println("ids=" + ids);
		// Sends whatever ids held at the moment submit was tapped.
		AjaxParams params = AfinalParams.applyRefund(ids, order_id);
		String url = Constant.URL_PREFIX + addrefund_url;
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString());
				pr = AnalysisJson.anysisPublicJsonString(t.toString());
				if ("0".equals(pr.getRet())) {
					ToastUtil.showimagesecc(RefundActivity.this, "申请退款成功");
					// The screen closes only on success; on failure it stays open so the user can
					// try again.
					finish();
				} else {
					ToastUtil.showimageweep(RefundActivity.this, "申请退款失败");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(RefundActivity.this);
			}
		});
	}

	public void getOrderDetailToCard(String order_id, String page, String count) {
		AjaxParams params = AfinalParams.orderDetailParmas(order_id, page, count);
		String url = Constant.URL_PREFIX + detail_url;
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString());
				cr = AnalysisJson.anysisOrderDetailJsonString(t.toString());
				if ("0".equals(cr.getRet())) {
					mHandler.sendMessage(mHandler.obtainMessage(ORDER_DETAIL_REFUND));
				} else {
					ToastUtil.showimageweep(RefundActivity.this, "参数错误");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(RefundActivity.this);
			}
		});
	}

	public void cancelRefund(String order_id, String card_ids) {
		AjaxParams params = AfinalParams.cancelrefund(order_id, card_ids);
		String url = Constant.URL_PREFIX + cancelrefund_url;
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString());
				pr = AnalysisJson.anysisPublicJsonString(t.toString());
				if ("0".equals(pr.getRet())) {
					// The server's info text is shown in both cases, and the screen closes
					// whatever the result.
					ToastUtil.showimagesecc(RefundActivity.this, pr.getInfo());
					finish();
				} else {
					ToastUtil.showimageweep(RefundActivity.this, pr.getInfo());
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(RefundActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refund_submit:
			// Nothing is sent while the count is zero, for example in request mode before any
			// tick, or in cancel mode when no status-"4" card is listed. Status "3" only shows a
			// notice.
			if (refund_number > 0) {
				if ("1".equals(order_status)) {
					addRefund(order_id);
				} else if ("2".equals(order_status)) {
					cancelRefund(order_id, ids);
				} else if ("3".equals(order_status)) {
					ToastUtil.showimagesign(RefundActivity.this, "退款中");
				}
			}
			break;
		case R.id.back_refund:
			finish();
			break;
		}

	}
}
