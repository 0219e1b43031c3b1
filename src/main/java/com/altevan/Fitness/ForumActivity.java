/*
 * Shows an article feed as a pull-to-refresh list whose header is an image carousel of recommended
 * articles. On creation it builds one shared HTTP client with a session cookie. It fills the
 * carousel and the list from the single cached JSON row kept for each in the local database, and
 * it requests fresh data. Network callbacks compare each response with the cached JSON, replace
 * the cache when it differs, set a change flag and post a message to mHandler, which updates the
 * views on the main thread. A pull refresh ends only after both the carousel message and the list
 * message have been handled.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.altevan.Fitness.db.ArticleDb;
import com.altevan.Fitness.db.ArticleFocusDb;
import com.altevan.Fitness.db.LocationInfoDb;
import com.altevan.Fitness.db.RefushDb;
import com.altevan.Fitness.listview.XListView;
import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.Article;
import com.altevan.Fitness.model.ArticleAdapter;
import com.altevan.Fitness.model.ArticleFocus;
import com.altevan.Fitness.model.ArticleFocusResult;
import com.altevan.Fitness.model.ArticleResult;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.CodeUtils;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.CustomProgressDialog;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.util.UserAction;
import com.altevan.Fitness.view.ImageArticleCycleView;
import com.altevan.Fitness.welcome.NetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("ValidFragment")
public class ForumActivity extends Fragment implements ImageArticleCycleView.ImageCycleViewListener{
	/**
	 * Set by newInstance and shared by every instance; init reads it, so newInstance must run
	 * before the view is created.
	 */
	private static MainActivity context;
	/**
	 * Message codes for mHandler: new carousel data, a replaced first page, or an appended page.
	 */
	public static final int REFRESH_CYCLE_VIEW = 0;
	public static final int REFRESH_LIST_VIEW = 1;
	public static final int MORE_LIST_VIEW = 2;
	private View v;
	private LayoutInflater mInflater;
	private List<LocationInfoDb> locationlist;
	private PackageManager manager;
	private XListView xlv;
	private CustomProgressDialog load;
	private List<ArticleFocus> focuslist;
	/**
	 * Starts empty so the adapter and the paging arithmetic in onLoadMore work before any data
	 * arrives.
	 */
	private List<Article> articlelist = new ArrayList<Article>();
	private ArticleAdapter adapter;
	private String article_url = "/api/article/getarticleList"; 
	private String focus_url = "/api/article/getRecommendArticle";
	private NetManager netmanager;
	private ImageArticleCycleView cycleView;
	private ArticleResult ar,morear;
	private ArticleFocusResult fr;
	/**
	 * Page size kept as text because it is sent as a request parameter; it is parsed to an int
	 * wherever paging is computed.
	 */
	private static String pageCount = "10";
	private FinalDb db;
	private ArticleDb articledb;
	private ArticleFocusDb articlefocusdb;
	private List<ArticleDb> articledbList = null;
	private String focus_count = "3";
	private List<ArticleFocusDb> articlefocusdblist = null;
	private HashMap<String, String> userinfomap;
    private PackageInfo info = null;
	/**
	 * Set by the network callbacks just before their message is posted; the handler redraws only
	 * when the matching flag is true.
	 */
	private boolean FOCUS_CHANGE = true;
	private boolean LIST_CHANGE = true;
    private FinalHttp fh;
    private RefushDb refushdb;
    /**
     * Both are cleared on pull refresh and each is set by its handler case; stopRefresh runs once
     * both are true.
     */
    private boolean cycleRefresh = false;
    private boolean listRefresh = false;
    
  public static final Fragment newInstance(MainActivity key){
	  context = key;
  	Fragment fragment = new ForumActivity();
      return fragment;
  }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// The dialog covers the synchronous part of init and is dismissed at its end; network
		// replies arrive later through callbacks.
		v = inflater.inflate(R.layout.forum, container, false);
		load = new CustomProgressDialog(context, "加载中，请稍等。。。");
		load.setCancelable(false);
		load.show(); 
		init();
		return v;
	}

	private void init() {
	      manager = context.getPackageManager();
	      try {
			// If the lookup fails, info stays null.
			info = manager.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			}
		db = FinalDb.create(context);
		articledb = new ArticleDb();
		articlefocusdb = new ArticleFocusDb();
		refushdb = new RefushDb();
		locationlist = db.findAll(LocationInfoDb.class);
		userinfomap = BaseUtil.getUserinfo();
		
		netmanager = new NetManager(context);
	    fh = new FinalHttp();
	    
		// The cookie header is added only when user info is present and a location row exists, and
		// only the first location row is used.
		if(!userinfomap.isEmpty() && locationlist.size() > 0){
			fh.addHeader("Cookie","PHPSESSID="+userinfomap.get("phpsessionid")+";skey="+userinfomap.get("skey")+";latitude="+locationlist.get(0).getGeoLat()+";longitude="
				+locationlist.get(0).getGeoLng()+";city_id="+locationlist.get(0).getCityid()+
				";city_name="+locationlist.get(0).getCityName()+
				";soft_version=fitness_android_"+userinfomap.get("version")+"_"+ info.versionCode + 
				";toh5from=lekaapp;expires=86400*10000;domain=api.beauty.example;path=/;");
		}
		
		// Order matters: cycleView must exist before focusinit fills it, and cycleParent must
		// exist before initListView hands it to the adapter.
		initCycleView();
        focusinit();
        initListView();
		load.dismiss();
		
	}
	
	private void focusinit() {
		// Loaded before the request so the callback can compare the response against this cached
		// snapshot.
		articlefocusdblist = db.findAll(ArticleFocusDb.class);
		focusData();
		if(articlefocusdblist.size()>0){
			// The cached JSON is shown at once when it parses to a non-empty list; otherwise
			// another request is made.
			if(AnalysisJson.anysislyArticleFocusList(articlefocusdblist.get(0).getData()).getData().size()>0){
				 cycleView.setImageResources(
						AnalysisJson.anysislyArticleFocusList(articlefocusdblist.get(0).getData()).getData(),this);
			 }else{
				 focusData();
			 }
		 }else{
			 focusData();
		 }
		
	} 

	private View cycleParent;
	private void initCycleView() {
		// Inflated without a parent and given to the adapter as the list header that holds the
		// carousel.
		cycleParent = mInflater.inflate(R.layout.item_cycle_article, null);
		cycleView = (ImageArticleCycleView)cycleParent.findViewById(R.id.cycle_view);
	}
	
    private void initListView(){
           xlv = (XListView)v.findViewById(R.id.articlelist);
           xlv.setPullRefreshEnable(true);
           xlv.setPullLoadEnable(true);
           xlv.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				new UserAction(context, "2", "3");
				// Cleared so stopRefresh waits for the new carousel and list responses, not
				// earlier ones.
				cycleRefresh = false;
				listRefresh = false;
				
				if(netmanager.isOpenNetwork()){
					
				    focusData();
					getArticleData("1",pageCount);
				}else{
					ToastUtil.showimage(context);
					xlv.stopRefresh();
				}
				
			}
			
			@Override
			public void onLoadMore() {
				new UserAction(context, "2", "4");
				if(netmanager.isOpenNetwork()){
					if(articlelist.size() != 0){
						// Another page is asked for only when the list holds whole pages: with 20
						// items and a page size of 10, 20 % 10 == 0 and page 3 is requested; with
						// 25 items nothing is requested.
						if(articlelist.size() % Integer.parseInt(pageCount) == 0){
							String pagenum = String.valueOf(articlelist.size() / Integer.parseInt(pageCount) + 1);
							if(!"1".equals(pagenum))
							getMoreArticleData(pagenum, pageCount);
						}
					}
					// The footer is released right away instead of waiting for the response.
					xlv.stopLoadMore();
				}else{
					ToastUtil.showimage(context);
					xlv.stopLoadMore();
				}
			}
		});
           xlv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int postion, long arg3) {
					// list positions include two header rows before the articles
					System.out.println(articlelist.get(postion-2).getId() + "--111-" + articlelist.get(postion-2).getTitle());
					Intent it = new Intent(context, ArticleDetailActivity.class);
					it.putExtra("article_id", articlelist.get(postion-2).getId());
					startActivity(it);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
           });
           
           // The list starts from the cached JSON when a row exists; otherwise it starts empty and
           // page 1 is fetched, and the handler later pushes the result to the adapter through
           // refreshList.
           articledbList = db.findAll(ArticleDb.class);
           if(articledbList.size() != 0){
        	   articlelist = AnalysisJson.anysislyArticleList(articledbList.get(0).getData()).getData();
        	   adapter = new ArticleAdapter(context, articlelist);
           }else{
        	   getArticleData("1",pageCount);
        	   adapter = new ArticleAdapter(context, articlelist);
           }
           adapter.setCycleView(cycleParent);
           xlv.setAdapter(adapter);
	}
	
	
	/**
	 * Always posts REFRESH_LIST_VIEW on success, even when nothing changed, so the refresh pair
	 * can complete.
	 */
	public void getArticleData(String page,String count){
      	String url = Constant.URL_PREFIX + article_url;
		AjaxParams params = AfinalParams.getArticleParams(page,count);
		fh.post(url, params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println(t.toString());
						articledbList = db.findAll(ArticleDb.class);
						// The raw response text is compared with the cached row, so any byte
						// difference counts as a change.
						if(articledbList != null && articledbList.size() > 0){
							if(articledbList.get(0).getData().equals(t.toString())){
								LIST_CHANGE = false;
							}else{
								LIST_CHANGE = true;
								// The table is emptied before saving, so it never holds more than
								// the newest response.
								db.deleteAll(ArticleDb.class);
								articledb.setData(t.toString());
								db.save(articledb);
							}
						}else{
							LIST_CHANGE = true;
							db.deleteAll(ArticleDb.class);
							articledb.setData(t.toString());
							db.save(articledb);
						}
						// When the response matches the cache, it is still parsed but articlelist
						// keeps its current contents; an empty result also leaves it untouched.
						ar = AnalysisJson.anysislyArticleList(t.toString());
						if(ar.getData().size() != 0){
						if(LIST_CHANGE)
						articlelist= ar.getData();
						}
						mHandler.sendMessage(mHandler.obtainMessage(REFRESH_LIST_VIEW));
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtil.showimage(context);
						// On failure only the pull-refresh header is released; no list message is
						// posted.
						xlv.stopRefresh();
					}
				});
	}
	
	/**
	 * Load-more results never touch the cache; they are parked in morear for the MORE_LIST_VIEW
	 * case.
	 */
	public void getMoreArticleData(String page,String count){
      	String url = Constant.URL_PREFIX + article_url;
		AjaxParams params = AfinalParams.getArticleParams(page,count);
		fh.post(url, params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						morear = AnalysisJson.anysislyArticleList(t.toString());
						mHandler.sendMessage(mHandler.obtainMessage(MORE_LIST_VIEW));
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtil.showimage(context);
					}
				});
	}
	
	
	public void focusData(){
		// The refresh time is recorded globally before sending, and the success time is stored
		// again as the single RefushDb row.
		Constant.ARTICLE_REFUSH_TIME = CodeUtils.getcurtime();
		AjaxParams params = AfinalParams.getAtricleFocuParams(focus_count);
		String url = Constant.URL_PREFIX + focus_url;
		fh.post(url, params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);

						System.out.println(t.toString());
						long curenttime = System.currentTimeMillis();
						if(db.findAll(RefushDb.class).size() > 0){
							db.deleteAll(RefushDb.class);
						}
						refushdb.setData(curenttime);
						db.save(refushdb);
						if(articlefocusdblist != null && articlefocusdblist.size() > 0){
							// Compared against the snapshot loaded in focusinit, not against the
							// database's current contents.
							if(articlefocusdblist.get(0).getData().equals(t.toString())){
								FOCUS_CHANGE = false;
							}else{
								FOCUS_CHANGE = true;
								if(db.findAll(ArticleFocusDb.class).size() > 0){
								   db.deleteAll(ArticleFocusDb.class);
								}
								articlefocusdb.setData(t.toString());
								db.save(articlefocusdb);
							}
						}else{
							FOCUS_CHANGE = true;
							if(db.findAll(ArticleFocusDb.class).size() > 0){
							   db.deleteAll(ArticleFocusDb.class);
							}
							articlefocusdb.setData(t.toString());
							db.save(articlefocusdb);
						}
						fr = AnalysisJson.anysislyArticleFocusList(t.toString());
						// An empty recommendation list posts no message, so cycleRefresh stays as
						// it was.
						if(fr.getData().size() != 0){
						focuslist= fr.getData();
						mHandler.sendMessage(mHandler.obtainMessage(REFRESH_CYCLE_VIEW));
						}
						
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtil.showimage(context);
					}
				});
	}  
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case REFRESH_CYCLE_VIEW:
				// When the response matched the cache, the carousel keeps its current images.
				if(focuslist != null && FOCUS_CHANGE){
					cycleView.setImageResources(focuslist,ForumActivity.this);
				}
				cycleRefresh = true;
				if(cycleRefresh && listRefresh){
					xlv.stopRefresh();
				}
				break;
			case REFRESH_LIST_VIEW:
				// With an unchanged response the adapter is left alone, but listRefresh is still
				// set so the refresh can end.
				if(LIST_CHANGE){
				if(articlelist.size() != 0){		
					System.out.println(666666);
					adapter.refreshList(articlelist);
				}else{
					System.out.println(77777);
					// A fresh empty list is passed so the adapter shows no rows rather than stale
					// ones.
					adapter.refreshList(new ArrayList<Article>());
				}
				adapter.notifyDataSetChanged();
				}
				xlv.invalidate();
				listRefresh = true;
				if(cycleRefresh && listRefresh){
					xlv.stopRefresh();
				}
				
				break;
			case MORE_LIST_VIEW:
				// The new page is appended to articlelist in place, and the adapter is then
				// refreshed with that same list.
				if(morear.getData().size() > 0){
					List<Article> list =morear.getData();
					for(int i = 0;i < list.size();i++){
						articlelist.add(list.get(i));
					}
					adapter.refreshList(articlelist);
					adapter.notifyDataSetChanged();
					xlv.invalidate();
				}else{
					// An empty page is reported as the end of the data.
					ToastUtil.show(context, "没有更多数据");
				}
				
				break;
			}
		}
	};
 
	/**
	 * Carousel image clicks do nothing.
	 */
	@Override
	public void onImageClick(int position, View imageView) {
		
	}
}
