/*
 * Shows the cards of one order in a list and lets the user pick cards and send their numbers by
 * WeChat or SMS. On create and on every resume, init binds the click listeners and requests page
 * 1; a successful reply replaces this order's cached CardDb row and posts FIRST_LIST_VIEW to
 * mHandler, which builds the list from that cached row. The network callbacks only store results
 * in cr, crMore and cardmodel, and the list is changed only in handleMessage. onClick switches
 * ADAPTER_NUMBER and STYLE_NUMBER together: mode 1 makes a tap open RefundActivity, and mode 2
 * makes a tap toggle a checkbox and rebuild card_numbers.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.altevan.Fitness.db.CardDb;
import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.Card;
import com.altevan.Fitness.model.CardResult;
import com.altevan.Fitness.model.VoucherDetailShareAdapter;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.util.UserAction;
import com.altevan.Fitness.welcome.NetManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("HandlerLeak")
public class LekaVoucherDetailActivity extends Activity implements
		View.OnClickListener {
	private ListView xlv;
	private LinearLayout message_ll,weixin_ll;
	private LinearLayout voucherbotrl;
	private NetManager netmanager;
	private VoucherDetailShareAdapter adaptershare;
	private CardResult cr, crMore;
	private FinalHttp fh;
	private RelativeLayout backrl, sharerl;
	private RelativeLayout share_cancelll;
	/**
	 * Static, so the static orderIdWhere can read it. It is set in onCreate from the "order_id"
	 * extra and is shared by every instance of this screen.
	 */
	private static String ORDER_ID;
	/**
	 * Page size sent with every request; this screen itself only asks for page "1".
	 */
	private String pageCount = "100";
	private CardDb cardDb;
	private List<CardDb> cardDBList;
	private FinalDb db;
	private List<Card> cardmodel;
	String detail_url = "/api/user/getOrderToCardDetail";
	/**
	 * 1 means a tap opens the refund screen and 2 means a tap toggles selection; CHANGE_ADAPTER
	 * puts it back to 1 without touching STYLE_NUMBER.
	 */
	private int ADAPTER_NUMBER = 1;
	private String STYLE_NUMBER = "1"; //底部展示的状态
	public static final int REFRESH_LIST_VIEW = 1;
	public static final int MORE_LIST_VIEW = 2;
	/**
	 * Comma-terminated list of selected card numbers, such as "A1,B2,". It stays null until a card
	 * is toggled in selection mode, and that value is what the WeChat and SMS shares send.
	 */
	private String card_numbers;
	public static final int TAB_CHANGE = 3;
	private static final int CHANGE_ADAPTER = 4;
	private static final int FIRST_LIST_VIEW = 5; 
	private boolean listRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucherdetail);
		// Read before init, because init's request and the cache query both depend on it.
		ORDER_ID = getIntent().getStringExtra("order_id");
		init();

	}

	/**
	 * Also called from onResume, so each resume binds the views again and requests page 1 again.
	 */
	public void init() {
		db = FinalDb.create(this);
		cardDb = new CardDb();
		fh = BaseUtil.getfh(this);
		netmanager = new NetManager(this);
		backrl = (RelativeLayout) findViewById(R.id.back_voucherdetail);
		sharerl = (RelativeLayout) findViewById(R.id.share_voucher);
		voucherbotrl = (LinearLayout) findViewById(R.id.myvoucherbottom);
		share_cancelll = (RelativeLayout) findViewById(R.id.share_cancel);
		weixin_ll = (LinearLayout) findViewById(R.id.weixin_ll);
		message_ll = (LinearLayout) findViewById(R.id.message_ll);
		backrl.setOnClickListener(this);
		sharerl.setOnClickListener(this);
		voucherbotrl.setOnClickListener(this);
		share_cancelll.setOnClickListener(this);
		weixin_ll.setOnClickListener(this);
		message_ll.setOnClickListener(this);
		getOrderDetailToCardFirst(ORDER_ID, "1", pageCount);//初始化卡列表
	}

	private void initListView() {
		xlv = (ListView) findViewById(R.id.voucherdetaillist);
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion,
					long arg3) {
				new UserAction(LekaVoucherDetailActivity.this, "6", "7");
				// Selection mode; a tap on a card whose status is not "3" does nothing here.
				if (ADAPTER_NUMBER == 2) {
					if("3".equals(cardmodel.get(postion).getStatus())){
						VoucherDetailShareAdapter.ViewHolder vHollder = (VoucherDetailShareAdapter.ViewHolder) view.getTag();
						vHollder.checkbox.toggle();
						VoucherDetailShareAdapter.getIsSelected().put(postion,
								vHollder.checkbox.isChecked());
						// Rebuilt from scratch on every toggle by scanning every index, so the
						// numbers follow list order, not tap order. The scan relies on the
						// adapter's selection map holding a Boolean for each index.
						card_numbers = "";
						for (int i = 0; i < cardmodel.size(); i++) {
							if (VoucherDetailShareAdapter.getIsSelected().get(i)) {
								card_numbers = card_numbers
										+ cardmodel.get(i).getCard_number() + ",";
							}
						}	
					}
				} else if (ADAPTER_NUMBER == 1) {
					int card_status;
					//判断订单的状态
					String order_status = "1";
					// Order status comes from the first card whose status is 5 ("3") or 4 ("2"),
					// else "1". For statuses [3,4,5] the loop stops at 4 and gives "2", even
					// though a 5 follows.
					for (int x = 0; x < cardmodel.size(); x++) {
						// Assumes every card status is a numeric string; any other value makes
						// parseInt throw.
						card_status = Integer.parseInt(cardmodel.get(x)
								.getStatus());
						if (card_status == 5) {
							order_status = "3";
							break;
						} else if (card_status == 4) {
							order_status = "2";
							break;
						}
					}
					Intent it = new Intent(LekaVoucherDetailActivity.this,
							RefundActivity.class);
					it.putExtra("id", cardmodel.get(postion).getId());
					it.putExtra("order_id", cardmodel.get(postion).getOrder_id());
					it.putExtra("card_number", cardmodel.get(postion).getCard_number());
					it.putExtra("each_price", cardmodel.get(postion).getEach_price());
					it.putExtra("status", cardmodel.get(postion).getStatus()); 
					it.putExtra("order_status", order_status);
					startActivity(it);
					return;					
				}
			}

		});
		// Reads the JSON that the request callback saved just before it posted FIRST_LIST_VIEW, so
		// the first branch is the usual path.
		cardDBList = db.findAllByWhere(CardDb.class, orderIdWhere());
		if (cardDBList.size() != 0) {
			cardmodel = AnalysisJson.anysisOrderDetailJsonString(cardDBList.get(0).getData()).getData();
			adaptershare = new VoucherDetailShareAdapter(LekaVoucherDetailActivity.this,cardmodel, STYLE_NUMBER);
		} else {
			// Requests the data again; its reply posts REFRESH_LIST_VIEW, which refills the
			// adapter created on the next line.
			getOrderDetailToCard(ORDER_ID, "1", pageCount);
			adaptershare = new VoucherDetailShareAdapter(LekaVoucherDetailActivity.this,cardmodel, STYLE_NUMBER);
		}
		xlv.setAdapter(adaptershare);
	}

	private static String orderIdWhere() {
		// sqlEscapeString wraps the id in quotes and doubles any quotes inside it, so the id is
		// matched as a string literal; a null id becomes the text "null".
		return " order_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(ORDER_ID));
	}

    /**
	 * 初始化卡数据
	 */
	public void getOrderDetailToCardFirst(String order_id, String page,String count) {
		AjaxParams params = AfinalParams.orderDetailParmas(order_id, page,count); // 参数
		String url = Constant.URL_PREFIX + detail_url;
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				cr = AnalysisJson.anysisOrderDetailJsonString(t.toString());
				// A ret of "0" marks success; any other value shows an error toast and leaves the
				// cache and the list unchanged.
				if ("0".equals(cr.getRet())) {
					cardmodel = cr.getData();
					// Deleting before saving keeps at most one cached row per order. The single
					// cardDb object is reused for every save.
					db.deleteByWhere(CardDb.class, orderIdWhere());
					cardDb.setData(t.toString());
					cardDb.setOrder_id(ORDER_ID);
					db.save(cardDb);
					// The list is built in mHandler through initListView, which reads the row
					// saved just above, not cr.
					mHandler.sendMessage(mHandler.obtainMessage(FIRST_LIST_VIEW));
				} else {
					ToastUtil.showimageweep(LekaVoucherDetailActivity.this, "参数错误");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(LekaVoucherDetailActivity.this);
			}
		});
	}
	/**
	 * Same request and caching as getOrderDetailToCardFirst, but it posts REFRESH_LIST_VIEW so the
	 * existing adapter is refilled instead of the list being rebuilt.
	 */
	public void getOrderDetailToCard(String order_id, String page,String count) {
		AjaxParams params = AfinalParams.orderDetailParmas(order_id, page,count); // 参数
		String url = Constant.URL_PREFIX + detail_url;
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				cr = AnalysisJson.anysisOrderDetailJsonString(t.toString());
				if ("0".equals(cr.getRet())) {
					cardmodel = cr.getData();
					db.deleteByWhere(CardDb.class, orderIdWhere());
					cardDb.setData(t.toString());
					cardDb.setOrder_id(ORDER_ID);
					db.save(cardDb);
					mHandler.sendMessage(mHandler.obtainMessage(REFRESH_LIST_VIEW));
				} else {
					ToastUtil.showimageweep(LekaVoucherDetailActivity.this, "参数错误");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(LekaVoucherDetailActivity.this);
			}
		});
	}
	/**
	 * Does not touch the cache; the reply is kept in crMore so that MORE_LIST_VIEW can append it
	 * to cardmodel.
	 */
	public void getMoreOrderDetailToCard(String order_id, String page,String count) {
		AjaxParams params = AfinalParams.orderDetailParmas(order_id, page,count); // 参数
		String url = Constant.URL_PREFIX + detail_url;
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString());
				crMore = AnalysisJson.anysisOrderDetailJsonString(t.toString());
				if ("0".equals(crMore.getRet())) {
					mHandler.sendMessage(mHandler.obtainMessage(MORE_LIST_VIEW));
				} else {
					ToastUtil.showimageweep(LekaVoucherDetailActivity.this, "参数错误");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(LekaVoucherDetailActivity.this);
			}
		});
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_VIEW:
				// An empty result gives the adapter a fresh empty list rather than cardmodel.
				if(cardmodel.size()!=0){
					adaptershare.refreshList(cardmodel,STYLE_NUMBER);
				}else{
					adaptershare.refreshList(new ArrayList<Card>(),STYLE_NUMBER);
				}
				adaptershare.notifyDataSetChanged();
				xlv.invalidate();
				listRefresh = true;
				break;
			case FIRST_LIST_VIEW:
				initListView();
				break;
			case MORE_LIST_VIEW:
				// Appends the new page to cardmodel in order; an empty page shows a "no more data"
				// toast instead.
				if (crMore.getData().size()>0) {
					List<Card> list = crMore.getData();
					for (int i = 0; i < list.size(); i++) {
						cardmodel.add(list.get(i));
					}
					adaptershare.refreshList(cardmodel,STYLE_NUMBER);
					xlv.invalidate();
				}else{
					ToastUtil.showimageweep(LekaVoucherDetailActivity.this, "没有更多数据");
				}
				break;
			case CHANGE_ADAPTER:
				ADAPTER_NUMBER = 1;
				break;
			default:
				break;
			}
		}
	};

		/**
		 * @param flag
		 *            1分享到微信朋友圈，2分享到微信好友，3分享到微信收藏
		 */
		public void weixinshare(int flag, String title, String desc, String url,
				String target_url) {
			System.out.println("flag=" + flag + ";title=" + title + ";desc="
					+ desc + ";url=" + url + ";target_url" + target_url);
			// The app id is passed both when the API object is created and when it is registered,
			// before the request is sent.
			final IWXAPI wxApi = WXAPIFactory.createWXAPI(LekaVoucherDetailActivity.this,"YOUR_WECHAT_APP_ID", true);
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
			WXMediaMessage msg;
			// An empty target_url sends plain text with desc as its body; otherwise it sends a web
			// page card with a title, a description and the launcher icon as its thumbnail.
			// onClick always passes "", so it takes the text path.
			if ("".equals(target_url)) {
				WXTextObject textObj = new WXTextObject();
				textObj.text = desc;
				msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = desc;
			} else {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = target_url;
				msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = desc;
				Bitmap thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				msg.setThumbImage(thumb);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id of the request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// A flag outside 1 to 3 leaves req.scene as the Req object set it.
			switch (flag) {
			case 1:
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				break;
			case 2:
				req.scene = SendMessageToWX.Req.WXSceneSession;
				break;
			case 3:
				req.scene = SendMessageToWX.Req.WXSceneFavorite;
				break;
			}
			wxApi.sendReq(req);
		}

		@Override
		protected void onResume() {
			// Because init runs here as well, a fresh launch requests page 1 twice: once from
			// onCreate and once from this first resume.
			super.onResume();
			init();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.weixin_ll:
				// Sharing ends selection mode and swaps the bottom bar back to the share button,
				// but unlike share_cancel it keeps the current adapter.
				ADAPTER_NUMBER = 1;				
				STYLE_NUMBER = "1";
				weixinshare(2, "", card_numbers, "", "");
				voucherbotrl.setVisibility(View.GONE);
				sharerl.setVisibility(View.VISIBLE);
				break;
			case R.id.message_ll:
				ADAPTER_NUMBER = 1;
				STYLE_NUMBER = "1";
				// An "smsto:" URI with no number opens an SMS composer with the selected numbers
				// as the body.
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", card_numbers);
				startActivity(mIntent);
				voucherbotrl.setVisibility(View.GONE);
				sharerl.setVisibility(View.VISIBLE);
				break;
			case R.id.share_cancel:
				ADAPTER_NUMBER = 1;
				STYLE_NUMBER = "1";
				voucherbotrl.setVisibility(View.GONE);
				sharerl.setVisibility(View.VISIBLE);
				// 卡列表还没到时，到了再按当前样式显示
				if (xlv != null) {
					// The style is fixed when the adapter is constructed, so switching style means
					// building a new adapter over the same cardmodel.
					adaptershare = new VoucherDetailShareAdapter(LekaVoucherDetailActivity.this,cardmodel, STYLE_NUMBER);
					xlv.setAdapter(adaptershare);
					adaptershare.notifyDataSetChanged();
					xlv.invalidate();
				}
				break;
			case R.id.back_voucherdetail:
				finish();
				break;
			case R.id.share_voucher:
				// Enters selection mode: later taps toggle checkboxes. The list is only rebuilt
				// here if xlv exists, which needs the first reply to have arrived.
				ADAPTER_NUMBER = 2;			
				STYLE_NUMBER = "2";
				sharerl.setVisibility(View.GONE);
				voucherbotrl.setVisibility(View.VISIBLE);
				if (xlv != null) {
					adaptershare = new VoucherDetailShareAdapter(LekaVoucherDetailActivity.this,cardmodel, STYLE_NUMBER);//2可以选择
					xlv.setAdapter(adaptershare);
					adaptershare.notifyDataSetChanged();
					xlv.invalidate();
				}
				break;
			}
		}
	}
