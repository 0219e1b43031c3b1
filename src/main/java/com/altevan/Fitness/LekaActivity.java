/*
 * Shows a pull-to-refresh list of gyms, headed by an image carousel and a filter/order bar, and
 * keeps the list in step with the user's city and choices. On creation it first draws from JSON
 * cached in the local FinalDb (config, cities, last location, carousel data, gym list), then
 * starts an AMap location request whose callback matches a city and makes the first network fetch.
 * Every FinalHttp callback only stores its result in fields and posts a message code to mHandler,
 * which redraws the carousel, adapter and mask dialogs. Filter, order, refresh, load-more and a
 * city picked in CitylistActivity all query the same endpoint using the shared static city,
 * coordinate, project and order fields.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.altevan.Fitness.db.CitysDb;
import com.altevan.Fitness.db.ConfigDb;
import com.altevan.Fitness.db.GymDb;
import com.altevan.Fitness.db.GymFocusDb;
import com.altevan.Fitness.db.LocationInfoDb;
import com.altevan.Fitness.db.RefushDb;
import com.altevan.Fitness.listview.XListView;
import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.City;
import com.altevan.Fitness.model.FilterAdapter;
import com.altevan.Fitness.model.Focus;
import com.altevan.Fitness.model.FocusResult;
import com.altevan.Fitness.model.Gym;
import com.altevan.Fitness.model.GymResult;
import com.altevan.Fitness.model.LekaListAdapter;
import com.altevan.Fitness.model.OrderAdapter;
import com.altevan.Fitness.model.Project;
import com.altevan.Fitness.model.Projects;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.CodeUtils;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.CustomProgressDialog;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.util.UserAction;
import com.altevan.Fitness.view.ImageCycleView;
import com.altevan.Fitness.view.PullButton;
import com.altevan.Fitness.view.PullButtonListener;
import com.altevan.Fitness.welcome.NetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 首页场馆列表的Fragment
 */
@SuppressLint({ "ValidFragment", "ServiceCast" })
public class LekaActivity extends Fragment implements
		ImageCycleView.ImageCycleViewListener, AMapLocationListener,View.OnClickListener {

	// Message codes for mHandler; network callbacks and button listeners post these instead of
	// touching views directly, so each view change happens inside handleMessage.
	public  static final int REFRESH_CYCLE_VIEW = 0;
	public  static final int REFRESH_LIST_VIEW = 1;
	public  static final int FIRST_LIST_VIEW = 2;
	public  static final int MORE_LIST_VIEW = 3;
	public  static final int SHOW_FILTER_DIALOG = 4;
	public  static final int SHOW_ORDER_DIALOG = 5;
	public  static final int CANCEL_DIALOG = 6;
	public  static final int CHOOSE_DIALOG = 7;
	public  static final int LOADING = 8;
	private LocationManagerProxy mLocationManagerProxy;
	// Set only by newInstance, so newInstance must run before onCreateView; init, the dialogs and
	// every callback use this context.
	private static MainActivity mContext;
	// Static location state shared by all instances: filled from the cached LocationInfoDb row in
	// mapinit, then overwritten by the location callback or by the city picker result.
	private static String locationcityname;
	private static String cityid;
	private static String cityname;
	private static Double geoLat;
	private static Double geoLng;
	// Body values for the carousel request; the two paths below are appended to
	// Constant.URL_PREFIX.
	private String focus_type = "1";
	private String focus_count = "3";
	private String focus_url = "/api/gym/getRecommend";
	private String gym_url = "/api/gym/getProducts";
	// Current filter and sort sent with every gym request; "0" means all projects, as the
	// getGymInfo comment says. They persist across requests because they are static.
	private static  String projectType = "0";
	private static  String orderbyType = "1";
	// Page size kept as a string for the request; onLoadMore parses it to compute the next page
	// number.
	private static String pageCount = "10";
	private LayoutInflater mInflater;
	private  View v;
	private TextView citytv;
	private ImageCycleView cycleView;
	private XListView xlv;
	private RelativeLayout maskTop;
	private RelativeLayout maskBottom;
	// Both dialogs are inflated without a parent and swapped into maskBottom on demand by the
	// SHOW_* handler cases.
	private RelativeLayout gridDialog;
	private RelativeLayout listDialog;
	private GridView filterGridView;
	private ListView orderListView;
	private PullButton filter;
	private PullButton order;
	private RelativeLayout btnsearch;
	private RelativeLayout changcityrl;
	// Both views are handed to the list adapter through setCycleView and setOrderView, and must be
	// re-handed whenever a new adapter is built.
	private View cycleParent;
	private RelativeLayout orderParent;
	// Second filter/order bar from the fragment layout itself; the scroll listener shows it once
	// the list has scrolled past the in-list bar.
	private RelativeLayout susOrderParent;
	private PullButton susFilter;
	private PullButton susOrder;
	private LekaListAdapter adapter;
	private  CustomProgressDialog load;
	private PackageManager manager;
	private PackageInfo info = null;
	private FinalDb db;
	private FocusResult fr;
	// Set false when a response equals the cached JSON, so the handler skips redrawing the
	// carousel or list.
	private boolean FOCUS_CHANGE = true;
	private boolean LIST_CHANGE = true;
	// A pull refresh ends only when both flags are true; onRefresh clears them and each response
	// handler sets its own.
	private boolean cycleRefresh = false;//cycleview刷新标志
	private boolean listRefresh = false;//listview刷新标志 
	private FinalHttp fh;
	private List<Focus> focuslist;
	private List<GymDb> gymdblist;
	private List<GymFocusDb> gymfocusdblist;
	private List<LocationInfoDb> locationlist;
	private GymDb gymdb;
	private GymFocusDb gymfocusdb;
	private LocationInfoDb locationdb;
	private RefushDb refushdb;
	private GymResult gr;
	// Holds only the most recent extra page; MORE_LIST_VIEW appends its rows to gymmodel.
	private GymResult grMore;
	// Rows currently shown; load-more appends to it and derives the next page number from its
	// size.
	private List<Gym> gymmodel;
	private Projects projects;
	private List<City> citys;
	private NetManager netmanager;
	private List<Project> filterlist;
	private List<Project> orderlist;
	private List<ConfigDb> configdblist;
	private List<CitysDb> citysdblist;
    public static final Fragment newInstance(MainActivity key)  
    {  
       // Stores the activity statically before the fragment is built, because the fragment reads
       // mContext from its first callback on.
       mContext = key;  
       Fragment fragment = new LekaActivity();  
       return fragment;  
    }  
     
	
/**
 *加载布局文件
 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		v = mInflater.inflate(R.layout.leka, container, false);
		// The non-cancelable progress dialog stays up until initListView finishes setting the
		// adapter.
		load = new CustomProgressDialog(mContext, "加载中，请稍等。。。");
		load.setCancelable(false);
		load.show();
		init();
		return v;
	}
/**
 * 初始化操作，加载ui，start定位等
 */
		private void init() {
		manager =  mContext.getPackageManager();
		try {
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
			db = FinalDb.create(mContext);
			gymdb = new GymDb();
			gymfocusdb = new GymFocusDb();
			locationdb = new LocationInfoDb();
			refushdb = new RefushDb();
			// The cookie header is added only when user info and a cached location both exist, and
			// it takes its values from the first cached location row.
			locationlist = db.findAll(LocationInfoDb.class);
			userinfomap = BaseUtil.getUserinfo();
			fh = new FinalHttp();
			if(!userinfomap.isEmpty()&&locationlist.size()>0){
				fh.addHeader("Cookie", "PHPSESSID="+userinfomap.get("phpsessionid")+";"+"skey="+userinfomap.get("skey")+";"+"latitude="+locationlist.get(0).getGeoLat()+";"+
						"longitude="+locationlist.get(0).getGeoLng()+";"+"city_id="+locationlist.get(0).getCityid()+";"+"city_name="+locationlist.get(0).getCityName()+";"+"soft_version=fitness_android_"+userinfomap.get("version")+"_"+info.versionCode+";"+"toh5from=lekaapp"+";"+"expires=86400*10000"+";"+"domain=api.fitclub.example"+";"+"path=/;");	
			}
		// Config must be loaded before initOrderView (the filter and order adapters need
		// filterlist and orderlist) and before a location fix arrives (the callback matches
		// against citys).
		getConfigSearch();
		mapinit();
		btnsearch = (RelativeLayout)v.findViewById(R.id.search);
		citytv = (TextView)v.findViewById(R.id.city);
		changcityrl = (RelativeLayout)v.findViewById(R.id.change_city);
		changcityrl.setOnClickListener(this);
		btnsearch.setOnClickListener(this);
        netmanager = new NetManager(mContext);
        // initCycleView must precede focusinit, which fills cycleView; the order views must exist
        // before initListView passes orderParent to the adapter.
        initCycleView();
		focusinit();
		initOrderView();
	    initSusOrder();
		initListView();
	}
/**
 *  start初始化定位地图，并且更新当前城市信息
 */
		public  void mapinit(){
			citytv = (TextView)v.findViewById(R.id.city);
			// Restores the last saved city and coordinates so the label and later requests have
			// values before the new fix arrives.
			locationlist = db.findAll(LocationInfoDb.class);
		    if(locationlist.size()>0){
		    	citytv.setText(locationlist.get(0).getCityName());
		        geoLat = locationlist.get(0).getGeoLat();
		        geoLng =   locationlist.get(0).getGeoLng();
		        cityid =	locationlist.get(0).getCityid();
		        cityname = locationlist.get(0).getCityName();
		    }
			BaseUtil.gpslocation(mContext);
			mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
			mLocationManagerProxy.requestLocationData("lbs", -1L, 0.0F, this);
			mLocationManagerProxy.setGpsEnable(true);	 
			
}
/**
 *  focus数据初始化
 */
		private void focusinit(){
			// Draws the carousel from the cached JSON when a row exists (null when its list is
			// empty); only with no cache does it fetch from the network.
			gymfocusdblist = db.findAll(GymFocusDb.class);
			if(gymfocusdblist.size()>0)
			{
				if(AnalysisJson.anysislyFocusList(gymfocusdblist.get(0).getData()).getData().size()==0){
					cycleView.setImageResources(null, this);
				}else{
					cycleView.setImageResources(AnalysisJson.anysislyFocusList(gymfocusdblist.get(0).getData()).getData(), this);
				}
			}else 
			{
				focusData();	
			}
		}
		
/**
 *  获取config数据
 */
private void getConfigSearch(){
	// Only the first row of each cache table is used. The config row yields the filter projects
	// and the sort options, and the city row yields the names matched in the location callback.
	configdblist = db.findAll(ConfigDb.class);
	citysdblist= db.findAll(CitysDb.class);
	if(configdblist.size()!=0){
		projects = AnalysisJson.anysislyProjects(configdblist.get(0).getData());
		filterlist = projects.getData().getProjects();
		orderlist = projects.getData().getOrderbys();
		citys = AnalysisJson.anysislyCityList(citysdblist.get(0).getData()).getData();
	}
}
/**
 *  广告条控件初始化
 */
	private void initCycleView() {
		// Inflated without a parent so the adapter can attach it into the list.
		cycleParent = mInflater.inflate(R.layout.item_cycle, null);
		cycleView = (ImageCycleView) cycleParent.findViewById(R.id.cycle_view);
	}
/**
 *  顶部排序的控件初始化
 */
private void initOrderView() {
    maskTop = (RelativeLayout)v.findViewById(R.id.mask_top);
    maskTop.setOnClickListener(this);
	maskBottom = (RelativeLayout)v.findViewById(R.id.mask_bottom);
	maskBottom.setOnClickListener(this);
	//筛选GridView
	gridDialog = (RelativeLayout) mInflater.inflate(R.layout.grid_dialog, null);
	filterGridView = (GridView) gridDialog.findViewById(R.id.gridView);
	if(filterlist!=null){
	    filterGridView.setAdapter(new FilterAdapter(mContext,filterlist));
	}
    // Picking a project stores it in projectType, re-queries page 1 with the current sort, closes
    // the mask, and labels both filter bars with the project name.
    filterGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			new UserAction(mContext,"1","7");
			projectType = filterlist.get(position).getId();
			if(netmanager.isOpenNetwork()){
				getGymInfo(cityid,geoLng,geoLat,orderbyType,projectType,"1",pageCount);
			}else{
				ToastUtil.showimage(mContext);
			}
			mHandler.sendMessage(mHandler.obtainMessage(CANCEL_DIALOG));
			filter.setTextView(filterlist.get(position).getName());
			filter.select(true);
			susFilter.setTextView(filterlist.get(position).getName());
			susFilter.select(true);
		}
	});
    
    orderParent = (RelativeLayout) mInflater.inflate(R.layout.item_order, null);
    filter = (PullButton) orderParent.findViewById(R.id.filter);
    // When the button becomes selected, its reported top and bottom (t, b) travel in the message
    // to showMask to position the dim layers; deselecting closes the dialog.
    filter.setPullButtonListener(new PullButtonListener() {
		@Override
		public void onButtonSelectChange(boolean isSelect, int l, int t, int r,
				int b) {
			if (isSelect) {
				order.select(true);
				mHandler.sendMessage(mHandler.obtainMessage(SHOW_FILTER_DIALOG, t, b));
				
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(CANCEL_DIALOG));
			}
		}
	});
    
    listDialog = (RelativeLayout) mInflater.inflate(R.layout.list_dialog, null);
    orderListView = (ListView) listDialog.findViewById(R.id.list);
    if(orderlist!=null){
        orderListView.setAdapter(new OrderAdapter(mContext, orderlist));
    }
    // Same flow as the filter grid, except that it sets orderbyType and labels the two order
    // buttons.
    orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			new UserAction(mContext,"1","8");
			orderbyType = orderlist.get(position).getId();
			if(netmanager.isOpenNetwork()){
				getGymInfo(cityid,geoLng,geoLat,orderbyType,projectType,"1",pageCount);
			}else{
				ToastUtil.showimage(mContext);
			}
			mHandler.sendMessage(mHandler.obtainMessage(CANCEL_DIALOG));
			order.setTextView(orderlist.get(position).getName());
			order.select(true);
			susOrder.setTextView(orderlist.get(position).getName());
			susOrder.select(true);
		}
	});
    
    order = (PullButton) orderParent.findViewById(R.id.order);
    order.setTextView("智能排序");
    order.setPullButtonListener(new PullButtonListener() {
		@Override
		public void onButtonSelectChange(boolean isSelect, int l, int t, int r,
				int b) {
			if (isSelect) {
				filter.select(true);
				mHandler.sendMessage(mHandler.obtainMessage(SHOW_ORDER_DIALOG, t, b));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(CANCEL_DIALOG));
			}			
		}
	});
}
/**
 *  顶部排序吸附布局控件初始化
 */
private void initSusOrder() {
   // These ids also exist in orderParent, but this lookup searches the fragment layout v, so it
   // finds the floating bar's buttons rather than the in-list ones.
   susOrderParent = (RelativeLayout)v.findViewById(R.id.sus_order);
   susFilter = (PullButton) v.findViewById(R.id.filter);
   susFilter.setPullButtonListener(new PullButtonListener() {
		@Override
		public void onButtonSelectChange(boolean isSelect, int l, int t, int r,
				int b) {
			if (isSelect) {
				susOrder.select(true);
				mHandler.sendMessage(mHandler.obtainMessage(SHOW_FILTER_DIALOG, t, b));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(CANCEL_DIALOG));
			}
		}
	});
   
   susOrder = (PullButton) v.findViewById(R.id.order);
   susOrder.setTextView("智能排序");
   susOrder.setPullButtonListener(new PullButtonListener() {
		@Override
		public void onButtonSelectChange(boolean isSelect, int l, int t, int r,
				int b) {
			if (isSelect) {
				susFilter.select(true);
				mHandler.sendMessage(mHandler.obtainMessage(SHOW_ORDER_DIALOG, t, b));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(CANCEL_DIALOG));
			}			
		}
	});
}
/**
 *  listview初始控件化
 */
private void initListView() {
    xlv = (XListView) v.findViewById(R.id.gymlist);
	xlv.setPullRefreshEnable(true);
	xlv.setPullLoadEnable(true);
    xlv.setXListViewListener(new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Clears both refresh flags so the spinner waits for both the carousel and the gym
			// response; the list restarts from page 1.
			new UserAction(mContext,"1","3");
			if(netmanager.isOpenNetwork()){
				cycleRefresh = false;
				listRefresh = false;
				focusData();
				getGymInfo(cityid,geoLng,geoLat,orderbyType,projectType,"1",pageCount);
			}else {
				ToastUtil.showimage(mContext);
				xlv.stopRefresh();
			}	
		}
		
		@Override
		public void onLoadMore() {
			new UserAction(mContext,"1","4");
			if(netmanager.isOpenNetwork()){
				// Another page is requested only when the shown count is an exact multiple of the
				// page size. With 20 rows and size 10 it asks for page 20/10+1 = 3; with 25 rows
				// it shows the no-more-data toast instead.
				if(gymmodel!=null&&gymmodel.size()!=0){
					if(gymmodel.size()%Integer.parseInt(pageCount)==0){
				    String pagenum = String.valueOf(gymmodel.size()/(Integer.parseInt(pageCount))+1);
				   if(!"0".equals(pagenum)){
					   getGymInfoMore(cityid,geoLng,geoLat,orderbyType,projectType,pagenum,pageCount);
				   }
				}else{
					ToastUtil.showimageweep(mContext,"没有更多数据");
				}
				}
				// The load-more footer is stopped right away; the extra page arrives later through
				// MORE_LIST_VIEW.
				xlv.stopLoadMore();
			}else{
				ToastUtil.showimage(mContext);
				xlv.stopLoadMore();
			}
		}
	});
    
	xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int postion,
				long arg3) {
			Intent it = new Intent(mContext,GymActivity.class);
			// Subtracts 3 from the clicked position to index gymmodel, so the first gym row sits
			// at list position 3, and the click opens GymActivity with that row's product_id.
			System.out.println(gymmodel.get(postion-3).getProduct_name());
			it.putExtra("product_id", gymmodel.get(postion-3).getProduct_id());
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		}
	});
	
	//监听滚动事件
	xlv.setOnScrollListener(new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {	
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			//第一个可见，说明广告条滚动了
            if (firstVisibleItem >= 2) {
                // Example: with firstVisibleItem 2 or more, the floating bar appears; scrolling
                // back to 0 or 1 hides it again.
                susOrderParent.setVisibility(View.VISIBLE);
            } else if (firstVisibleItem <= 1) {
                susOrderParent.setVisibility(View.GONE);
            }
		}
	});
    // Starts with an empty adapter, then replaces it with one built from the cached gym JSON if a
    // row exists, so the list shows old data before any request returns.
    adapter = new LekaListAdapter(mContext,  new ArrayList<Gym>());
	gymdblist = db.findAll(GymDb.class);
	if(gymdblist.size()!=0){
		gymmodel = AnalysisJson.anysislyGymList(gymdblist.get(0).getData()).getData();
		adapter=new LekaListAdapter(mContext, gymmodel);	
	} 
	adapter.setCycleView(cycleParent);
	adapter.setOrderView(orderParent);
	xlv.setAdapter(adapter);
	load.dismiss();
}

public void focusData() {
	// Records the request time in Constant.ARTICLE_REFUSH_TIME before posting; a second timestamp
	// is saved as the single RefushDb row once a response arrives.
	Constant.ARTICLE_REFUSH_TIME =  CodeUtils.getcurtime();
	AjaxParams params = AfinalParams.getFocuParams(focus_type,focus_count);
	String url = Constant.URL_PREFIX + focus_url;
	fh.post(url, params, new AjaxCallBack<Object>() {
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			long curenttime = System.currentTimeMillis();
			if(db.findAll(RefushDb.class).size()>0){
				db.deleteAll(RefushDb.class);
			}
			refushdb.setData(curenttime);
			db.save(refushdb);	
			String dbfocusdata = null;
			gymfocusdblist = db.findAll(GymFocusDb.class);
			if(gymfocusdblist!=null&&gymfocusdblist.size()>0){
				dbfocusdata = gymfocusdblist.get(0).getData();
			}
			// An identical response leaves the cache alone and sets FOCUS_CHANGE false; a
			// different one replaces the single cached row.
			if(t.toString().equals(dbfocusdata)){
				FOCUS_CHANGE = false;
			}else{
				FOCUS_CHANGE = true;	
					if(db.findAll(GymFocusDb.class).size()>0){
					db.deleteAll(GymFocusDb.class);
				}
					gymfocusdb.setData(t.toString());
					db.save(gymfocusdb);		
			}
					fr = AnalysisJson.anysislyFocusList(t.toString());
		    // An empty list leaves focuslist as it was, so the carousel keeps its previous images.
		    if(fr.getData().size()!=0){
		    	focuslist = fr.getData();
		    }
				mHandler.sendMessage(mHandler.obtainMessage(REFRESH_CYCLE_VIEW));
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			ToastUtil.showimage(mContext);
			// Failure still posts REFRESH_CYCLE_VIEW so cycleRefresh gets set and the refresh
			// spinner can stop.
			mHandler.sendMessage(mHandler.obtainMessage(REFRESH_CYCLE_VIEW));
		}
	});
}
/**
 *  首页场馆列表数据获取
 */
private void getGymInfo(String cityid, Double geoLng ,Double geoLat, String orderby,String project,String pageNum,String pageCount) {//0代表全部项目
	Log.e("gyminfo", "cityid="+cityid+"orderbyType="+orderbyType+"projectType="+projectType);
	// Missing coordinates are sent as null strings rather than throwing.
	String geoLats = geoLat == null ? null : geoLat.toString();
	String geoLngs = geoLng == null ? null : geoLng.toString();
	String url = Constant.URL_PREFIX + gym_url;
	AjaxParams params = AfinalParams.getGymParams(cityid,geoLngs,geoLats,orderby,project,pageNum,pageCount);
	fh.post(url, params, new AjaxCallBack<Object>() {
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
		// Tests the current static filter and sort fields. In the default view (project "0", sort
		// "1") an unchanged response sets LIST_CHANGE false without reparsing; otherwise the cache
		// is replaced and gymmodel reparsed before posting REFRESH_LIST_VIEW.
		if("0".equals(projectType)&&"1".equals(orderbyType)){
			gymdblist = db.findAll(GymDb.class);
			if(gymdblist!=null&&gymdblist.size()>0&&t.toString().equals(gymdblist.get(0).getData())){
				LIST_CHANGE = false;
		    }else{
		    	LIST_CHANGE = true;
		    	db.deleteAll(GymDb.class);
				gymdb.setData(t.toString());
				db.save(gymdb);	
				gr = AnalysisJson.anysislyGymList(t.toString());
				gymmodel = gr.getData();
			}		
			mHandler.sendMessage(mHandler.obtainMessage(REFRESH_LIST_VIEW));
		}else{
			// Any other filter or sort always overwrites the cache and posts CHOOSE_DIALOG, which
			// redraws and ends the refresh.
			db.deleteAll(GymDb.class);
			gymdb.setData(t.toString());
			db.save(gymdb);	
			gr = AnalysisJson.anysislyGymList(t.toString());
			gymmodel = gr.getData();   
			mHandler.sendMessage(mHandler.obtainMessage(CHOOSE_DIALOG));
		}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			ToastUtil.showimage(mContext);
			// Failure stops the spinner directly because REFRESH_LIST_VIEW is never posted in this
			// case.
			xlv.stopRefresh();
		}
	});
}
/**
 *  首次数据获取
 */
private void getFirstGymInfo(String cityid, Double geoLng ,Double geoLat, String orderbyType,String projectType,String pageNum,String pageCount) {//0代表全部项目
	// Called from the location callback: it always overwrites the cached list and posts
	// FIRST_LIST_VIEW, which builds a fresh adapter.
	String geoLats = geoLat.toString();
	String geoLngs = geoLng.toString();
	String url = Constant.URL_PREFIX + gym_url;
	System.out.println(url);
	AjaxParams params = AfinalParams.getGymParams(cityid,geoLngs,geoLats,orderbyType,projectType,pageNum,pageCount);
	fh.post(url, params, new AjaxCallBack<Object>() {
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			System.out.println(t.toString());
			db.deleteAll(GymDb.class);
			gymdb.setData(t.toString());
			db.save(gymdb);	
			gr = AnalysisJson.anysislyGymList(t.toString());
			gymmodel = gr.getData();   
			mHandler.sendMessage(mHandler.obtainMessage(FIRST_LIST_VIEW));	
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			ToastUtil.showimage(mContext);
		}
	});
}
/**
 *  加载更多时获取数据
 */
public void getGymInfoMore(String cityid, Double geoLng ,Double geoLat, String orderbyType,String projectType,String pageNum,String pageCount) {//0代表全部项目
	String geoLats = geoLat == null ? null : geoLat.toString();
	String geoLngs = geoLng == null ? null : geoLng.toString();
	String url = Constant.URL_PREFIX + gym_url;
	AjaxParams params = AfinalParams.getGymParams(cityid,geoLngs,geoLats,orderbyType,projectType,pageNum,pageCount);
	fh.post(url, params, new AjaxCallBack<Object>() {
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			// The page is kept apart from the cache and from gr; only MORE_LIST_VIEW merges it
			// into gymmodel.
			grMore = AnalysisJson.anysislyGymList(t.toString());
			mHandler.sendMessage(mHandler.obtainMessage(MORE_LIST_VIEW));
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			ToastUtil.showimage(mContext);
		}
	});
}

// Created on the fragment's thread, so every case below runs there; views are changed only here
// and in listeners.
@SuppressLint("HandlerLeak")
private Handler mHandler = new Handler() {
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case REFRESH_CYCLE_VIEW:
			// Redraws only when a non-empty list was parsed and it differs from the cache, but the
			// flag is set either way so the refresh can finish.
			if(focuslist!=null&&FOCUS_CHANGE==true){
				cycleView.setImageResources(focuslist, LekaActivity.this);   
				}
			cycleRefresh = true;
			if(cycleRefresh&&listRefresh){
				xlv.stopRefresh();
			}
			break;
		case REFRESH_LIST_VIEW:
				if(LIST_CHANGE==true){
					 // An empty page shows an empty list and disables load-more; a non-empty one
					 // turns load-more back on.
					 if(gr.getData().size()!=0){
						 adapter.refreshList(gr.getData());		
						 xlv.setPullLoadEnable(true);
					 }else{
						 adapter.refreshList(new ArrayList<Gym>());	
						 xlv.setPullLoadEnable(false);
					 }
					 adapter.notifyDataSetChanged();
			         xlv.invalidate();
				}
				listRefresh = true;
		      if(cycleRefresh&&listRefresh){
			     xlv.stopRefresh();
		  }		
			break;
		case FIRST_LIST_VIEW:
			// Replaces the adapter rather than refreshing it, so the carousel and order views are
			// attached again before setAdapter.
			if(gr.getData().size()>0){
				      adapter=new LekaListAdapter(mContext,gr.getData());		
			  }else{
				  adapter=new LekaListAdapter(mContext, new ArrayList<Gym>());	 
				  xlv.setPullLoadEnable(false);
			  }
			adapter.setCycleView(cycleParent);
			adapter.setOrderView(orderParent);
			xlv.setAdapter(adapter);
			break;
		case MORE_LIST_VIEW:
			System.out.println("datasize="+grMore.getData().size());
			// Appends the new page to gymmodel so the next load-more computes its page from the
			// larger count.
			if(grMore.getData().size()>0){
				List<Gym> list = grMore.getData();
					for(int i=0;i<list.size();i++){
						gymmodel.add(list.get(i));
					}
					System.out.println("gymmodel="+gymmodel.size());
					adapter.refreshList(gymmodel);
				    xlv.invalidate();
			}else{
				ToastUtil.showimageweep(mContext,"没有更多数据");
			}	
			break;
		case SHOW_FILTER_DIALOG:
			// Both mask halves dim and take clicks; the grid dialog replaces whatever was in the
			// lower half.
			maskBottom.setBackgroundColor(Color.parseColor("#e0000000"));
			maskBottom.setVisibility(View.VISIBLE);
			maskBottom.setClickable(true);
			maskBottom.removeAllViews();
			maskBottom.addView(gridDialog);

			maskTop.setBackgroundColor(Color.parseColor("#e0000000"));
			maskTop.setVisibility(View.VISIBLE);
			maskTop.setClickable(true);
			showMask(msg.arg1, msg.arg2);
			// List scrolling is off while a dialog is open; CANCEL_DIALOG turns it back on.
			xlv.setScroll(false);
			break;
		case SHOW_ORDER_DIALOG:
			maskBottom.setBackgroundColor(Color.parseColor("#e0000000"));
			maskBottom.setVisibility(View.VISIBLE);
			maskBottom.setClickable(true);
			maskBottom.removeAllViews();
			maskBottom.addView(listDialog);
		
			maskTop.setBackgroundColor(Color.parseColor("#e0000000"));
			maskTop.setVisibility(View.VISIBLE);
			maskTop.setClickable(true);
			showMask(msg.arg1, msg.arg2);
			xlv.setScroll(false);
			break;
		case CANCEL_DIALOG:
			// Hides both mask halves; the dialog views stay inside maskBottom until the next
			// SHOW_* case replaces them.
			maskBottom.setVisibility(View.GONE);
			maskTop.setVisibility(View.GONE);
			xlv.setScroll(true);
			break;
		case CHOOSE_DIALOG:
			if(gr.getData().size()>0){
				 adapter.refreshList(gr.getData());	
				 xlv.setPullLoadEnable(true);
		  }else{
			 adapter.refreshList(new ArrayList<Gym>());	
			 xlv.setPullLoadEnable(false);
		  }
		  adapter.notifyDataSetChanged();
		  xlv.invalidate();
		  xlv.stopRefresh();
		break;
		default:
			break;
		}
	}
};

// The top mask covers down to the button's top, offset by the status bar height; the bottom mask
// sits below it with a gap of b - t. Example: t=300, b=380, status bar 50 gives a 250-high top
// mask and a bottom mask starting 80 below it, leaving the bar uncovered.
private void showMask(int t, int b) {
	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) maskTop.getLayoutParams();
	params.height = t - BaseUtil.getStatusHeight(getActivity());
	maskTop.setLayoutParams(params);
	
	RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) maskBottom.getLayoutParams();
	params2.addRule(RelativeLayout.BELOW, R.id.mask_top);
	params2.topMargin = b - t;
	maskBottom.setLayoutParams(params2);
}
/**
 * 轮播条的监听事件
 */
@Override
public void onImageClick(int position, View imageView) {
	//暂不需要做任何处理
}
@Override
public void onLocationChanged(Location location) {
	
}
@Override
public void onProviderDisabled(String provider) {
	
}
@Override
public void onProviderEnabled(String provider) {
	
}
@Override
public void onStatusChanged(String provider, int status, Bundle extras) {
	
}
/**
 *  定位回调事件
 */
@Override
public void onLocationChanged(AMapLocation amapLocation) {
	// Proceeds only on a fix with error code 0. Each cached city whose name BaseUtil.isContain
	// matches against the located city becomes cityid and cityname, and is saved as the single
	// location row (inserted when the table is empty, else the row with id 1 updated).
	if (amapLocation != null
			&& amapLocation.getAMapException().getErrorCode() == 0) {
		geoLat = amapLocation.getLatitude();
		geoLng = amapLocation.getLongitude();
		locationcityname= amapLocation.getCity();
		for(int i=0;citys!=null&&i<citys.size();i++){
			String laycityname = citys.get(i).getName();//广州市
			if(BaseUtil.isContain(locationcityname,laycityname)){
				cityname = laycityname;
		        cityid = citys.get(i).getId();
		        locationdb.setCityid(cityid);
				locationdb.setGeoLat(geoLat);
				locationdb.setGeoLng(geoLng);
				locationdb.setCityName(cityname);
				locationlist = db.findAll(LocationInfoDb.class);
		        if(locationlist.size()==0){
					db.save(locationdb);
				}else{
					db.update(locationdb, "id=\"1\"");
				}
			}
		}
		System.out.println(geoLat+"---"+geoLng+"-------"+cityid);
		// Runs even when no city matched, in which case the previous cityid is sent.
		getFirstGymInfo(cityid, geoLng, geoLat, orderbyType, projectType,"1",pageCount);	
	}
}
/**
 *  changcity ,search 的按键监听
 */
@Override
public void onClick(View v) {
	switch(v.getId()){
	case R.id.change_city://选择城市
		new UserAction(mContext,"1","5");
		Intent intentcity = new Intent(mContext,CitylistActivity.class);
		// The result comes back through onActivityResult, which checks resultCode for 1000 and
		// does not look at requestCode.
		startActivityForResult(intentcity, 1000);
		getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		break;
	case R.id.search://选择模糊查询
			new UserAction(mContext,"1","6");
			Intent itsearch = new Intent(mContext,LekaSearchAcitivity.class);
			startActivity(itsearch);	
			getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		break;
	case R.id.mask_top://遮罩的上部分按键监听
		// Tapping either mask half calls select(true) on all four bar buttons and closes the
		// dialog.
		susFilter.select(true);
		filter.select(true);
		susOrder.select(true);
		order.select(true);
		mHandler.sendMessage(mHandler.obtainMessage(CANCEL_DIALOG));
		break;
	case R.id.mask_bottom://遮罩的下部分按键监听
		susFilter.select(true);
		filter.select(true);
		susOrder.select(true);
		order.select(true);
		mHandler.sendMessage(mHandler.obtainMessage(CANCEL_DIALOG));
		break;
	
	}
}
/**
 *  接受其他页面的回调结果，切换城市的时候使用
 */
@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			if(resultCode==1000){
		     String citynameresult =data.getStringExtra("cityname").trim();
		     String cityidresult =data.getStringExtra("cityid").trim();
		     // A blank trimmed city name is ignored; otherwise the city is shown, saved to the
		     // single location row and re-queried from page 1.
		     if(!"".equals(citynameresult)){
			     cityname = citynameresult;
		    	 cityid = cityidresult;
		    	 citytv.setText(cityname);
		    	 locationdb.setCityid(cityid);
		    	 // Fills fixed coordinates when no fix or cache has supplied any, so the saved row
		    	 // and the request have values.
		    	 if(geoLat==null){
		    	    	geoLat = 40.055444;
		    	    }
		    	    if(geoLng==null){
		    	    	geoLng = 116.301835;
		    	    }
		    	 locationdb.setGeoLat(geoLat);
		    	 locationdb.setGeoLng(geoLng);
		    	 locationdb.setCityName(cityname);
		    	 locationlist = db.findAll(LocationInfoDb.class);
			        if(locationlist.size()==0){
						db.save(locationdb);
					}else{
						db.update(locationdb, "id=\"1\"");
					}
		    	 getGymInfo(cityid, geoLng, geoLat,orderbyType,projectType,"1",pageCount);
		     }
			}
	}
// Filled from BaseUtil.getUserinfo in init and read only to build the cookie header.
private HashMap<String, String> userinfomap;	
}
