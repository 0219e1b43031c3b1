/*
 * Shows one list that switches between the user's vouchers (orders of type USABLE_TYPE) and
 * enterprise staff cards, chosen by the category flag. Each server request goes through FinalHttp.
 * Its callback parses the reply with AnalysisJson into a field (or, orMore, scr, scrMore) and
 * posts a message to mHandler. Only the handler rebuilds adapters and tab colours. The category
 * set in onClick decides which request pull-to-refresh, load-more and item clicks use. The first
 * voucher page is also kept in FinalDb as raw JSON per type, so the list can be filled before the
 * network answers.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevan.Fitness.db.OrderDb;
import com.altevan.Fitness.listview.XListView;
import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.EntListAdapter;
import com.altevan.Fitness.model.Order;
import com.altevan.Fitness.model.OrderResult;
import com.altevan.Fitness.model.Staffcard;
import com.altevan.Fitness.model.StaffcardResult;
import com.altevan.Fitness.model.VoucherListAdapter;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.util.UserAction;
import com.altevan.Fitness.welcome.NetManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LekaVoucherListActivity extends Activity implements View.OnClickListener {
	
	private RelativeLayout backrl;
	/**
	 * Message codes for mHandler: each request callback sends one, and the handler's switch turns
	 * it into a UI change.
	 */
	public  static final int MORE_LIST_VIEW=2;
	public static final int REFRESH_LIST_VIEW=1;
	public  static final int MORE_LIST_VIEW_ENT=5;
	public static final int REFRESH_LIST_VIEW_ENT=4;
	public static final int TAB_CHANGE=3;
	public static final int CHANGE_VIEW_LIST=6;
	public static final int CLICK_LEKA_BUTTON=7;
	public static final int CLICK_ENT_BUTTON=8;
	public static final int CHECK_ENT=9;
	public static final int CLICK_CHANGE_LEKA=10;
	private XListView xlv;
	private FinalHttp fh;
	private OrderResult or;
	private OrderResult orMore;
	private TextView vouchertv;
	private TextView enttv;
	private NetManager netmanager;
	private VoucherListAdapter adapter;
	private EntListAdapter entadapter;
	private FinalDb db;
	private List<OrderDb> orderDBList;
	private  OrderDb orderDb;
	/**
	 * Starts as an empty list so an adapter built before any reply has a non-null list. A
	 * successful first-page reply replaces it with a new list, so adapters must be handed the new
	 * reference.
	 */
	private List<Order> ordermodel = new ArrayList<Order>();
	private List<Staffcard> staffmodel;
	/**
	 * Kept as a string for the request params and parsed to int for the page arithmetic in
	 * onLoadMore.
	 */
	private String pageCount = "10";
	/**
	 * Stays "1", so refreshes and tab switches always fetch the first page; later page numbers are
	 * computed in onLoadMore.
	 */
	String page = "1";
	private LinearLayout voucherstaffrl;
	private StaffcardResult scr;
	private StaffcardResult scrMore;
	String order_url="/api/user/getuserorder";
	String ent_url="/api/enterprise/getStaffCardList";
	/**
	 * 1 means the voucher tab and 2 the enterprise tab; only onClick changes it.
	 */
	private int category=1;
	/**
	 * Static, so it is shared by all instances; it is both the order type sent to the server and
	 * the key of the cached rows in OrderDb.
	 */
	private static String USABLE_TYPE="2";
	private boolean listRefresh=false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lekavoucher);
		init();

	};

	/**
	 * The first voucher page and the first staff-card page are requested before the list is set
	 * up. The staff-card reply only fills staffmodel and decides whether the tab bar is shown
	 * (CHECK_ENT).
	 */
	public void init(){
		db=FinalDb.create(this);
		orderDb=new OrderDb();
		fh=BaseUtil.getfh(this);
		netmanager=new NetManager(this);
		backrl=(RelativeLayout) findViewById(R.id.back_voucher);
		voucherstaffrl=(LinearLayout) findViewById(R.id.voucher_staff);
		vouchertv=(TextView) findViewById(R.id.voucher_leka);
		enttv=(TextView) findViewById(R.id.voucher_ent);
		backrl.setOnClickListener(this);
		vouchertv.setOnClickListener(this);
		enttv.setOnClickListener(this);
		//voucher page
		getOrdertotype(USABLE_TYPE, page, pageCount);
		//ent page
		getFirstStaffCardList(page, pageCount);
		initListView();
	};
	
	private void initListView() {
		xlv=(XListView) findViewById(R.id.lekalist);
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				new UserAction(LekaVoucherListActivity.this, "6", "2");
				// Offline, no callback will run, so the refresh spinner has to be stopped here.
				if (netmanager.isOpenNetwork()) {
					// 企业卡页刷新员工卡
					if (category==2) {
						getStaffCardList(page, pageCount);
					}else {
						getOrdertotype(USABLE_TYPE, page, pageCount);
					}
				}else {
					ToastUtil.showimage(LekaVoucherListActivity.this);
					xlv.stopRefresh();
				}
				
			}
			@Override
			public void onLoadMore() {
				new UserAction(LekaVoucherListActivity.this, "6", "3");
				if (netmanager.isOpenNetwork()) {
					// 企业卡页翻员工卡
					List<?> shown = category==2 ? staffmodel : ordermodel;
					// A page counts as full only when the shown list size is a multiple of
					// pageCount. The next page is size/pageCount+1: 20 loaded rows with pageCount
					// 10 request page 3, while 15 rows means the last page was short, so nothing
					// is fetched.
					if (shown.size()%Integer.parseInt(pageCount)==0) {
						String pagenum=String.valueOf((shown.size()/Integer.parseInt(pageCount))+1);
						if (!"0".equals(pagenum)) {
							if (category==2) {
								getStaffCardMoreList(pagenum, pageCount);
							}else {
								getMoreOrdertotype(USABLE_TYPE, pagenum, pageCount);
							}
						}
						// Stopped right after sending the request, not in the callback; the new
						// rows arrive later through MORE_LIST_VIEW or MORE_LIST_VIEW_ENT.
						xlv.stopLoadMore();
					}else {
						ToastUtil.showimageweep(LekaVoucherListActivity.this, "没有更多数据");
						xlv.stopLoadMore();
					}
				}else {
					ToastUtil.showimage(LekaVoucherListActivity.this);
					xlv.stopLoadMore();
				}
				
			}
		});
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion,
					long arg3) {
				// Positions run one ahead of model indexes (position 1 is element 0), hence
				// postion-1. The category picks both the list read and the detail screen opened.
				if (category==1) {
					new UserAction(LekaVoucherListActivity.this,"6","4");
					Intent it = new Intent(LekaVoucherListActivity.this, LekaVoucherDetailActivity.class);
					it.putExtra("order_id", ordermodel.get(postion-1).getOrder_id());
					startActivity(it);
				}else if (category==2) {
					new UserAction(LekaVoucherListActivity.this,"6","12");
					Intent it=new Intent(LekaVoucherListActivity.this, StaffDetailActivity.class);
					it.putExtra("ent_id", staffmodel.get(postion-1).getEnt_id());
					it.putExtra("card_numbers", staffmodel.get(postion-1).getStaff_cardnumber());
					startActivity(it);
					
				}
				
			}
		});
		// If a cached row exists for the current type, its JSON fills the list at once. Otherwise
		// another request is sent, and the adapter starts on the empty ordermodel until
		// REFRESH_LIST_VIEW hands it the reply.
		orderDBList=db.findAllByWhere(OrderDb.class, " type=\""+USABLE_TYPE+"\"");
		if (orderDBList.size()!=0) {
			// Only the first cached row is read; getOrdertotype deletes the type's rows before
			// saving, so normally there is just one.
			ordermodel=AnalysisJson.anysisOrderJsonString(orderDBList.get(0).getData()).getData();
			adapter=new VoucherListAdapter(this, ordermodel);
		}else {
			getOrdertotype(USABLE_TYPE, page, pageCount);
			adapter=new VoucherListAdapter(this, ordermodel);
		}
		xlv.setAdapter(adapter);
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MORE_LIST_VIEW:
				// Appends the next page to ordermodel and passes it back to the voucher adapter;
				// an empty page only shows a toast.
				if (orMore.getData().size() > 0) {
					List<Order> list=orMore.getData();
					for (int i = 0; i < list.size(); i++) {
						ordermodel.add(list.get(i));
					}
					adapter.refreshList(ordermodel);
					xlv.invalidate();
				} else {
					ToastUtil.showimageweep(LekaVoucherListActivity.this, "没有更多数据");
				}
				break;
			case REFRESH_LIST_VIEW:
				// getOrdertotype replaced ordermodel, so the adapter is given the new list. An
				// empty reply also turns off load-more, and nothing in this class turns it back
				// on.
				if(ordermodel.size()!=0){
					adapter.refreshList(ordermodel);	
				}else {
					adapter.refreshList(new ArrayList<Order>());
					xlv.setPullLoadEnable(false);
				}
				adapter.notifyDataSetChanged();
				xlv.invalidate();
				listRefresh=true;
				xlv.stopRefresh();
				break;
			// Does nothing, so an offline tab click only recolours the buttons and the list keeps
			// its current adapter.
			case TAB_CHANGE :
				break;
			case CHANGE_VIEW_LIST :	
				voucherstaffrl.setVisibility(View.VISIBLE);
				break;
			case REFRESH_LIST_VIEW_ENT:
				// Always builds a new EntListAdapter and installs it in place of the voucher
				// adapter. The voucher list stays hidden until CLICK_CHANGE_LEKA installs a
				// voucher adapter again.
				staffmodel=scr.getData();
				xlv.stopRefresh();
				if(staffmodel.size()!=0){
					entadapter=new EntListAdapter(LekaVoucherListActivity.this, staffmodel);
					xlv.setAdapter(entadapter);
				}else {
					entadapter=new EntListAdapter(LekaVoucherListActivity.this, new ArrayList<Staffcard>());
					xlv.setAdapter(entadapter);
				}
				break;
				
			case MORE_LIST_VIEW_ENT:
				// Appends to staffmodel through entadapter, which exists only after
				// REFRESH_LIST_VIEW_ENT has run once.
				if (scrMore.getData().size() > 0) {
					List<Staffcard> list=scrMore.getData();
					for (int i = 0; i < list.size(); i++) {
						staffmodel.add(list.get(i));
					}
					entadapter.refreshList(staffmodel);
					xlv.invalidate();
				} else {
					ToastUtil.showimageweep(LekaVoucherListActivity.this, "没有更多数据");
				}
				break;
			case CLICK_LEKA_BUTTON :
				vouchertv.setBackgroundColor(getResources().getColor(R.color.juhuang));
				vouchertv.setTextColor(getResources().getColor(R.color.white));
				enttv.setBackgroundColor(getResources().getColor(R.color.white));
				enttv.setTextColor(getResources().getColor(R.color.juhuang));
				
				if (netmanager.isOpenNetwork()) {
					getFirstOrdertotype(USABLE_TYPE, page, pageCount);	
				}else {
					mHandler.sendMessage(mHandler.obtainMessage(TAB_CHANGE));
				}
				break;
			case CLICK_CHANGE_LEKA :
				// A fresh voucher adapter is installed because the enterprise tab may have
				// replaced it with an EntListAdapter.
				if(ordermodel.size()!=0){
					adapter=new VoucherListAdapter(LekaVoucherListActivity.this, ordermodel);
					xlv.setAdapter(adapter);
				}else{
					adapter=new VoucherListAdapter(LekaVoucherListActivity.this, new ArrayList<Order>());
					xlv.setAdapter(adapter);
				}
				break;	
				
			case CHECK_ENT :
				// The tab bar is revealed only when the first staff-card page holds at least one
				// card; otherwise it keeps its layout visibility.
				staffmodel=scr.getData();
				if(staffmodel.size()>0){
					mHandler.sendMessage(mHandler.obtainMessage(CHANGE_VIEW_LIST));
				}
				break;	
			case CLICK_ENT_BUTTON :	
				vouchertv.setBackgroundColor(getResources().getColor(R.color.white));
				vouchertv.setTextColor(getResources().getColor(R.color.juhuang));
				enttv.setBackgroundColor(getResources().getColor(R.color.juhuang));
				enttv.setTextColor(getResources().getColor(R.color.white));

				if (netmanager.isOpenNetwork()) {
					getStaffCardList(page, pageCount);	
				}else {
					mHandler.sendMessage(mHandler.obtainMessage(TAB_CHANGE));
				}
						
				break;
			}
		}
	};
	/**
	 * Fetches the first voucher page for startup and pull-to-refresh. On ret "0" it replaces
	 * ordermodel, swaps the cached row for USABLE_TYPE for the raw reply, and posts
	 * REFRESH_LIST_VIEW. On any other ret or a failure it shows a toast and stops the spinner
	 * itself, since the handler won't.
	 */
	public void getOrdertotype(String type, String page, String count){
		AjaxParams params = AfinalParams.dicountParmas(type, page, count);
		String url=Constant.URL_PREFIX+order_url;
		fh.post(url, params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				or=AnalysisJson.anysisOrderJsonString(t.toString());
				if ("0".equals(or.getRet())) {
					ordermodel=or.getData();
					db.deleteByWhere(OrderDb.class, " type=\""+USABLE_TYPE+"\"");
					orderDb.setData(t.toString());
					orderDb.setType(USABLE_TYPE);
					db.save(orderDb);
					mHandler.sendMessage(mHandler.obtainMessage(REFRESH_LIST_VIEW));
				}else{
					ToastUtil.showimageweep(LekaVoucherListActivity.this, "参数错误");
					xlv.stopRefresh();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(LekaVoucherListActivity.this);
				xlv.stopRefresh();
			}
		});
	}
	
	/**
	 * Same request and caching as getOrdertotype, but it ends in CLICK_CHANGE_LEKA to reinstall
	 * the voucher adapter after a tab switch, and it never stops the refresh spinner.
	 */
	public void getFirstOrdertotype(String type, String page, String count){
		AjaxParams params = AfinalParams.dicountParmas(type, page, count);
		String url=Constant.URL_PREFIX+order_url;
		fh.post(url, params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				or=AnalysisJson.anysisOrderJsonString(t.toString());
				if ("0".equals(or.getRet())) {
					ordermodel=or.getData();
					db.deleteByWhere(OrderDb.class, " type=\""+USABLE_TYPE+"\"");
					orderDb.setData(t.toString());
					orderDb.setType(USABLE_TYPE);
					db.save(orderDb);
					mHandler.sendMessage(mHandler.obtainMessage(CLICK_CHANGE_LEKA));
				}else{
					ToastUtil.showimageweep(LekaVoucherListActivity.this, "参数错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(LekaVoucherListActivity.this);
			}
		});
	}
	
	/**
	 * Fetches a later voucher page into orMore without touching the cache; MORE_LIST_VIEW then
	 * appends it to ordermodel.
	 */
	public void getMoreOrdertotype(String type, String page, String count){
		AjaxParams params = AfinalParams.dicountParmas(type, page, count);
		String url=Constant.URL_PREFIX+order_url;
		fh.post(url, params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				orMore=AnalysisJson.anysisOrderJsonString(t.toString());
				if ("0".equals(orMore.getRet())) {
					mHandler.sendMessage(mHandler.obtainMessage(MORE_LIST_VIEW));
				}else{
					ToastUtil.showimageweep(LekaVoucherListActivity.this, "参数错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(LekaVoucherListActivity.this);
			}
		});
	}
	
	/**
	 * Fetches the first staff-card page for the enterprise tab click and its pull-to-refresh. The
	 * reply goes to scr, then REFRESH_LIST_VIEW_ENT; the raw reply is also printed to standard
	 * output.
	 */
	public void getStaffCardList(String page, String count){
		AjaxParams params = AfinalParams.getEntStaffCardListParams(page, count);
		String url=Constant.URL_PREFIX+ent_url;
		fh.post(url, params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("getStaffCardList");
				System.out.println(t.toString());
				scr=AnalysisJson.anysisStaffCardListJsonString(t.toString());
				if ("0".equals(scr.getRet())) {
					mHandler.sendMessage(mHandler.obtainMessage(REFRESH_LIST_VIEW_ENT));
				}else{
					ToastUtil.showimageweep(LekaVoucherListActivity.this, "参数错误");
					xlv.stopRefresh();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(LekaVoucherListActivity.this);
				xlv.stopRefresh();
			}
		});
	}
	
	/**
	 * Same request as getStaffCardList, run once at startup. It ends in CHECK_ENT, which sets
	 * staffmodel and decides tab-bar visibility without changing the list's adapter.
	 */
	public void getFirstStaffCardList(String page, String count){
		AjaxParams params = AfinalParams.getEntStaffCardListParams(page, count);
		String url=Constant.URL_PREFIX+ent_url;
		fh.post(url, params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("getStaffCardList");
				System.out.println(t.toString());
				scr=AnalysisJson.anysisStaffCardListJsonString(t.toString());
				if ("0".equals(scr.getRet())) {
					mHandler.sendMessage(mHandler.obtainMessage(CHECK_ENT));
				}else{
					ToastUtil.showimageweep(LekaVoucherListActivity.this, "参数错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(LekaVoucherListActivity.this);
			}
		});
	}
	
	/**
	 * Fetches a later staff-card page into scrMore; MORE_LIST_VIEW_ENT then appends it to
	 * staffmodel.
	 */
	public void getStaffCardMoreList(String page, String count){
		AjaxParams params = AfinalParams.getEntStaffCardListParams(page, count);
		String url=Constant.URL_PREFIX+ent_url;
		fh.post(url, params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				scrMore=AnalysisJson.anysisStaffCardListJsonString(t.toString());
				if ("0".equals(scrMore.getRet())) {
					mHandler.sendMessage(mHandler.obtainMessage(MORE_LIST_VIEW_ENT));
				}else{
					ToastUtil.showimageweep(LekaVoucherListActivity.this, "参数错误");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(LekaVoucherListActivity.this);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_voucher:
			finish();
			break;
		case R.id.voucher_leka :
			new UserAction(LekaVoucherListActivity.this, "6","1");
			category=1;
			USABLE_TYPE="2";
			mHandler.sendMessage(mHandler.obtainMessage(CLICK_LEKA_BUTTON));
			break;
		case R.id.voucher_ent :
			new UserAction(LekaVoucherListActivity.this, "6","9");
			category=2;
			mHandler.sendMessage(mHandler.obtainMessage(CLICK_ENT_BUTTON));
			break;	
		default:
			break;
		}
	}
}
