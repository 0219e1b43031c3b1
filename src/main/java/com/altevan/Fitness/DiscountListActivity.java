/*
 * Lists the user's coupons in a pull-to-refresh XListView with two tabs, switched through the
 * static USABLE_TYPE ("1" usable, "2" unusable). On start the list comes from the first FinalDb
 * row cached for the current type; if there is none, page 1 is requested. Replies from FinalHttp
 * callbacks store their data in shared fields (dismodel, dr, drMore) and post a message code to
 * mHandler, which refreshes the adapter on the thread that created the handler. Each successful
 * first-page reply replaces the cached row for its type, so TAB_CHANGE can show the last good page
 * without a network. Taps and pull gestures also record UserAction events.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevan.Fitness.db.DiscountDb;
import com.altevan.Fitness.listview.XListView;
import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.Discount;
import com.altevan.Fitness.model.DiscountAdapter;
import com.altevan.Fitness.model.DiscountResult;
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

/**
 * 类 名 称：DiscountListActivity 
 * 内容摘要：优惠券
 */
public class DiscountListActivity extends Activity implements View.OnClickListener {

	private FinalHttp fh;
	private FinalDb db;
	private DiscountDb disDb;
	private DiscountAdapter adapter;
	private List<DiscountDb> disDBList;
	/**
	 * List the adapter shows: replaced by a first-page reply or a cache read, and grown in place
	 * by load-more replies.
	 */
	private List<Discount> dismodel = new ArrayList<Discount>();
	
	private RelativeLayout backrl;
	private TextView usabletv,unusabletv,addenttv;

	private XListView xlv;
	/**
	 * dr holds the last first-page reply, drMore the last load-more reply, which MORE_LIST_VIEW
	 * reads after the callback posts.
	 */
	private DiscountResult dr,drMore;
	/**
	 * Page size kept as a string, because it is sent as a request parameter and also parsed for
	 * paging arithmetic in onLoadMore.
	 */
	private String pageCount="10";
	String page="1";
	String discount_url="/api/user/getdiscounttotype";
	private NetManager netmanager;
	private boolean listRefresh=false;
	/**
	 * Static, so every instance shares the selected tab; queries, cache rows and stale-reply
	 * checks all key on it.
	 */
	private static String USABLE_TYPE="1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount);
		
		init();
	}
	
	public void init(){
		db=FinalDb.create(this);
		disDb=new DiscountDb();
		fh=BaseUtil.getfh(DiscountListActivity.this);
		netmanager=new NetManager(this);
		
		backrl=(RelativeLayout)findViewById(R.id.back_discount);
		usabletv=(TextView)findViewById(R.id.discount_usable);
		unusabletv=(TextView)findViewById(R.id.discount_unusable);
		addenttv=(TextView)findViewById(R.id.discount_ent);
		
		backrl.setOnClickListener(this);
		usabletv.setOnClickListener(this);
		unusabletv.setOnClickListener(this);
		addenttv.setOnClickListener(this);
		
		initListView();
	}
	/**
	 * 功能描述：初始化优惠券的列表  
	 * @return: void
	 */
	private void initListView(){
		xlv=(XListView)findViewById(R.id.discountlist);
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				new UserAction(DiscountListActivity.this, "7", "2");
				if(netmanager.isOpenNetwork()){
					// Pull-to-refresh always asks for the field page, "1", so it reloads only the
					// first page.
					getdiscounttotype(USABLE_TYPE,page,pageCount);
				}else{
					ToastUtil.showimage(DiscountListActivity.this);
					xlv.stopRefresh();
				}
			}
			
			@Override
			public void onLoadMore() {
				new UserAction(DiscountListActivity.this, "7", "3");
				if(netmanager.isOpenNetwork()){
					// A full last page is taken to mean more may follow. For example, with 20
					// coupons: 20 % 10 == 0 and pagenum is "3". With 15 coupons the remainder 5
					// means the last page was short, so "no more data" is shown.
					if(dismodel.size()%Integer.parseInt(pageCount)==0){
						// The arithmetic runs before the string concatenation: 20/10 + 1 gives 3,
						// then "3". With 0 coupons the result is "1".
						String pagenum=dismodel.size()/Integer.parseInt(pageCount)+1+"";
						if(!"0".equals(pagenum)){
							getMoreDiscounttotype(USABLE_TYPE,pagenum,pageCount);
						}
						// The load-more footer stops as soon as the request is sent, not when the
						// reply arrives.
						xlv.stopLoadMore();
					}else{
						ToastUtil.showimageweep(DiscountListActivity.this, "没有更多数据");
						xlv.stopLoadMore();
					}
				}else{
					ToastUtil.showimage(DiscountListActivity.this);
					xlv.stopLoadMore();
				}
			}
		});
		// The cache query is built by concatenating the type into the where clause; only the first
		// matching row is parsed.
		disDBList=db.findAllByWhere(DiscountDb.class, " type=\"" + USABLE_TYPE + "\"");
		if(disDBList.size()!=0){
				dismodel= AnalysisJson.anysisDiscountJsonString(disDBList.get(0).getData()).getData();
				adapter=new DiscountAdapter(this,dismodel);
		}else{
			// With no cache, page 1 is requested and the adapter wraps the still-empty dismodel;
			// REFRESH_LIST_VIEW fills it when the reply arrives.
			getdiscounttotype(USABLE_TYPE,page,pageCount);
			adapter=new DiscountAdapter(this,dismodel);
		}
		xlv.setAdapter(adapter);
	}
	/**
	 * 功能描述：优惠券列表获取接口 使用
	 * @return: void
	 */
	public void getdiscounttotype(String type,String page,String count){
		// AfinalParams builds the type, page and count parameters, which are posted to URL_PREFIX
		// plus the coupon path.
		AjaxParams params=AfinalParams.dicountParmas(type, page, count);
		String url = Constant.URL_PREFIX+discount_url;
		fh.post(url, params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString());
				dr=AnalysisJson.anysisDiscountJsonString(t.toString());
				// A reply for a tab that is no longer selected is dropped.
				if(!type.equals(USABLE_TYPE)){
					return;
				}
				// ret "0" counts as success. The old cached row for this type is deleted before
				// the raw reply text is saved, so each type keeps only its newest first page.
				if("0".equals(dr.getRet())){
					dismodel=dr.getData();
					db.deleteByWhere(DiscountDb.class, " type=\"" + USABLE_TYPE + "\"");
					disDb.setData(t.toString());
					disDb.setType(USABLE_TYPE);
					db.save(disDb);
					// List and adapter updates are handed to mHandler instead of being done inside
					// the callback.
					mHandler.sendMessage(mHandler.obtainMessage(REFRESH_LIST_VIEW));					
				}else{
					ToastUtil.showimageweep(DiscountListActivity.this, "参数错误");
					xlv.stopRefresh();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(DiscountListActivity.this);
				xlv.stopRefresh();
			}
			
		});
	}
	/**
	 * 功能描述：优惠券列表获取接口  更多使用
	 * @return: void
	 */
	public void getMoreDiscounttotype(String type,String page,String count){
		AjaxParams params=AfinalParams.dicountParmas(type, page, count);
		String url = Constant.URL_PREFIX+discount_url;
		fh.post(url, params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				drMore=AnalysisJson.anysisDiscountJsonString(t.toString());
				// Load-more replies are not written to the cache; only first pages are.
				if("0".equals(drMore.getRet())){
					mHandler.sendMessage(mHandler.obtainMessage(MORE_LIST_VIEW));										
				}else{
					ToastUtil.showimageweep(DiscountListActivity.this, "参数错误");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(DiscountListActivity.this);
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_discount:
			finish();
			break;
		case R.id.discount_ent://点击兑换优惠券跳转页面
			new UserAction(DiscountListActivity.this, "7", "7");
			Intent itent=new Intent(DiscountListActivity.this,ReceiveActivity.class);
			// Opens the coupon redeem screen with request code 2004.
			startActivityForResult(itent, 2004);
			break;
		case R.id.discount_usable://点击可用优惠券
			new UserAction(DiscountListActivity.this, "7", "1");
			// Selecting the usable tab sets the type first, so CLICK_USABLE and the reply checks
			// both see "1".
			USABLE_TYPE="1";
			mHandler.sendMessage(mHandler.obtainMessage(CLICK_USABLE));
			if(netmanager.isOpenNetwork()){
				getdiscounttotype(USABLE_TYPE,"1",pageCount);
			}else{
				mHandler.sendMessage(mHandler.obtainMessage(TAB_CHANGE));
			}
			break;
		case R.id.discount_unusable://点击不可用优惠券
			new UserAction(DiscountListActivity.this, "7", "4");
			USABLE_TYPE="2";
			// For the unusable tab, the CLICK_UNUSABLE handler does both the recoloring and the
			// page-1 request or cache read.
			mHandler.sendMessage(mHandler.obtainMessage(CLICK_UNUSABLE));
			break;
		default:
			break;
		}
	}
	
	public static final int REFRESH_LIST_VIEW=1;//下拉刷新
	public static final int MORE_LIST_VIEW=2;//更多列表
	public static final int TAB_CHANGE=3;//切换tab只读数据库
	public static final int CLICK_USABLE=4;//可用
	public static final int CLICK_UNUSABLE=5;//不可用
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_VIEW://下拉刷新
				// An empty first page turns off pull-to-load-more, since no later page can follow;
				// a page with coupons turns it back on.
				if(dismodel.size()!=0){
					adapter.refreshList(dismodel);					
					xlv.setPullLoadEnable(true);
				}else{
					adapter.refreshList(new ArrayList<Discount>());	
					xlv.setPullLoadEnable(false);
				}
				adapter.notifyDataSetChanged();
				xlv.invalidate();
				listRefresh=true;
				xlv.stopRefresh();
				break;
			case MORE_LIST_VIEW:
				// Each item of the new page is appended to dismodel, so the list grows by one
				// page; an empty page only shows the "no more data" toast.
				if(drMore.getData().size()>0){
					List<Discount> list=drMore.getData();
					for(int i=0;i<list.size();i++){
						dismodel.add(list.get(i));
					}
					adapter.refreshList(dismodel);
					xlv.invalidate();
				}else{
					ToastUtil.showimageweep(DiscountListActivity.this, "没有更多数据");
				}
				break;
			case TAB_CHANGE:
				// Offline tab change: reads the cached page for the current type, or uses an empty
				// list when none exists, then applies the same load-more toggle as a refresh.
				disDBList=db.findAllByWhere(DiscountDb.class, " type=\"" + USABLE_TYPE + "\"");
				if(disDBList.size()!=0){
					dismodel= AnalysisJson.anysisDiscountJsonString(disDBList.get(0).getData()).getData();
				}else{
					dismodel=new ArrayList<Discount>();
				}
				if(dismodel.size()!=0){
					adapter.refreshList(dismodel);					
					xlv.setPullLoadEnable(true);
				}else{
					adapter.refreshList(new ArrayList<Discount>());	
					xlv.setPullLoadEnable(false);
				}
				adapter.notifyDataSetChanged();
				xlv.invalidate();
				listRefresh=true;
				xlv.stopRefresh();
				break;
			case CLICK_USABLE:
				// The selected tab gets the juhuang background with white text, and the other tab
				// gets the reverse.
				usabletv.setBackgroundColor(getResources().getColor(R.color.juhuang));
				usabletv.setTextColor(getResources().getColor(R.color.white));
				unusabletv.setBackgroundColor(getResources().getColor(R.color.white));
				unusabletv.setTextColor(getResources().getColor(R.color.juhuang));
				if(netmanager.isOpenNetwork()){
					getdiscounttotype(USABLE_TYPE,"1",pageCount);
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(TAB_CHANGE));
				}
				break;
			case CLICK_UNUSABLE:
				usabletv.setBackgroundColor(getResources().getColor(R.color.white));
				usabletv.setTextColor(getResources().getColor(R.color.juhuang));
				unusabletv.setBackgroundColor(getResources().getColor(R.color.juhuang));
				unusabletv.setTextColor(getResources().getColor(R.color.white));
				if(netmanager.isOpenNetwork()){
					// Page 1 of the newly selected type is requested online; offline, TAB_CHANGE
					// shows that type's cached page.
					getdiscounttotype(USABLE_TYPE,"1",pageCount);
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(TAB_CHANGE));
				}
				break;
			default:
				break;
			}
		}
	};
}
