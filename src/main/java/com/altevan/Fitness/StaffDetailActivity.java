/*
 * Shows an employee's card number above a paged list of the gyms that belong to an enterprise,
 * loaded by POST from the enterprise gym-list endpoint. onCreate reads ent_id and the card number
 * from the intent, takes coordinates from the first stored location, starts the page-one request
 * and then shows the page-one JSON cached by an earlier run. Pull-to-refresh sets page back to "1"
 * and replaces that cache; load-more works out the next page from how many gyms are already held.
 * Both network callbacks hand off to mHandler, which updates the shared gymmodel list and the
 * adapter.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevan.Fitness.db.EntGymDb;
import com.altevan.Fitness.db.LocationInfoDb;
import com.altevan.Fitness.listview.XListView;
import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.EntGym;
import com.altevan.Fitness.model.EntGymListAdapter;
import com.altevan.Fitness.model.EntGymResult;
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

@SuppressLint("HandlerLeak")
public class StaffDetailActivity extends Activity implements View.OnClickListener{

	private RelativeLayout backrl;
	
	//员工卡号
	private TextView cardnumbertv;
	//员工卡号
	private String card_number;
	
	String ent_id;

	// 定位信息
	private FinalDb db;
	private List<LocationInfoDb> locationlist;

	private FinalHttp fh;
	// 判断是否有网络
	private NetManager netmanager;

	private String entDetail_url = "/api/enterprise/getEntGymsList";
	String page = "1";
	String count = "10";
	/**
	 * Both coordinates stay null unless a location row exists, and are passed to the request
	 * params as they are.
	 */
	String longitude = null;
	String latitude = null;
	/**
	 * Result of the latest page-one request; only its data list is kept in gymmodel.
	 */
	private EntGymResult egr;
	/**
	 * Result of the latest load-more request, read by the MORE_LIST_VIEW branch of mHandler after
	 * the callback posts.
	 */
	private EntGymResult egrMore;
	/**
	 * Shared list behind the adapter: it is replaced on refresh, appended to on load-more, and
	 * indexed by item clicks and by the next-page calculation.
	 */
	private List<EntGym> gymmodel;
	private EntGymListAdapter adapter;
	// 保存列表数据
	private EntGymDb entgymdb;
	private List<EntGymDb> entgymdblist;
	// 下拉刷新
	public static final int REFRESH_LIST_VIEW = 1;
	public static final int MORE_LIST_VIEW = 2;
	private XListView xlv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staffdetail);
		Intent it = getIntent();
		ent_id = it.getStringExtra("ent_id");
		
		card_number = it.getStringExtra("card_numbers");
		
		init();
	}

	private void init() {
		netmanager = new NetManager(this);
		fh = BaseUtil.getfh(this);
		db = FinalDb.create(this);
		locationlist = db.findAll(LocationInfoDb.class);

		entgymdb = new EntGymDb();
		// Only the first stored location is used.
		if (locationlist.size() > 0) {
			latitude = Double.toString(locationlist.get(0).getGeoLat());
			longitude = Double.toString(locationlist.get(0).getGeoLng());
		}
		// The request starts before the list view is set up, so its result may arrive while
		// adapter is still null, a case mHandler handles.
		getGymList();
		backrl = (RelativeLayout)findViewById(R.id.back_staffdetail);
		backrl.setOnClickListener(this);
		
		cardnumbertv = (TextView)findViewById(R.id.staff_cardnumber);
		cardnumbertv.setText(card_number);
		initListView();
	}

	// 初始化listview
	private void initListView() {

		xlv = (XListView) findViewById(R.id.staffdetail_list);
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				new UserAction(StaffDetailActivity.this,"6","13");
				if (netmanager.isOpenNetwork()) {
					page = "1";
					getGymList();
				} else {
					ToastUtil.showimage(StaffDetailActivity.this);
					xlv.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				new UserAction(StaffDetailActivity.this,"6","14");
				if (netmanager.isOpenNetwork()) {
					if (gymmodel != null && gymmodel.size() != 0) {
						// A full multiple of count means the last page was full, e.g. count "10"
						// and 20 gyms gives page "3"; 25 gyms means a short last page, so there is
						// nothing more to load.
						if (gymmodel.size()
								% Integer.parseInt(count) == 0) {
							String pagenum = Integer.toString(gymmodel.size()
									/ Integer.parseInt(count) + 1);
							if (!"0".equals(pagenum)) {
								page = pagenum;
								getMoreGymList();
							}
						} else {
							ToastUtil.showimageweep(StaffDetailActivity.this,
									"没有更多数据");
						}
					}
					// Loading is stopped as soon as the request is sent, not when its response
					// arrives.
					xlv.stopLoadMore();
				} else {
					ToastUtil.showimage(StaffDetailActivity.this);
					xlv.stopLoadMore();
				}

			}
		});

		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {

				Intent it = new Intent(StaffDetailActivity.this,
						GymDetailActivity.class);
				// Positions are offset by one from gymmodel, so position 1 opens the first gym.
				it.putExtra("gym_id", gymmodel.get(postion - 1).getId());
				startActivity(it);
			}
		});
		// Shows the cached page one at once; with no cache, adapter stays null here until the
		// first response builds it.
		entgymdblist = db.findAll(EntGymDb.class);
		if(entgymdblist.size()!=0){
		gymmodel = AnalysisJson.anysisEmtGymListJsonString(
				entgymdblist.get(0).getData()).getData();
		adapter = new EntGymListAdapter(StaffDetailActivity.this, gymmodel);
		}
		xlv.setAdapter(adapter);
	}

	// 获取企业下健身房
	public void getGymList() {
		// 获取网络来源
		String url = Constant.URL_PREFIX + entDetail_url;
		AjaxParams params = AfinalParams.getEntGymList(ent_id, longitude,
				latitude, page, count);
		fh.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(StaffDetailActivity.this);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				egr = AnalysisJson.anysisEmtGymListJsonString(t.toString());
				if ("0".equals(egr.getRet())) {
					gymmodel = egr.getData();
					// Deleting before saving keeps at most one cached row, which is the one
					// initListView reads at index 0.
					db.deleteAll(EntGymDb.class);
					entgymdb.setData(t.toString());
					db.save(entgymdb);
					mHandler.sendMessage(mHandler.obtainMessage(REFRESH_LIST_VIEW));
				} else {
					ToastUtil.showimageweep(StaffDetailActivity.this,
							egr.getInfo());
				}
			}
		});
	}

	public void getMoreGymList() {
		// 获取网络来源
		String url = Constant.URL_PREFIX + entDetail_url;
		// Same request as getGymList, using the page already chosen by onLoadMore; this path never
		// writes the cache.
		AjaxParams params = AfinalParams.getEntGymList(ent_id, longitude,
				latitude, page, count);
		fh.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(StaffDetailActivity.this);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				egrMore = AnalysisJson.anysisEmtGymListJsonString(t.toString());
				if ("0".equals(egrMore.getRet())) {
					mHandler.sendMessage(mHandler.obtainMessage(MORE_LIST_VIEW));
				} else {
					ToastUtil.showimageweep(StaffDetailActivity.this,
							egrMore.getInfo());
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_staffdetail:
			finish();
			break;
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_VIEW:
				// Adapter is still null when nothing was cached at startup.
				if (adapter == null) {
					adapter = new EntGymListAdapter(StaffDetailActivity.this, gymmodel);
					xlv.setAdapter(adapter);
				}
				if (gymmodel.size() > 0) {
					adapter.refreshList(gymmodel);
				} else {
					// An empty result clears the shown list, using a new list instead of gymmodel.
					adapter.refreshList(new ArrayList<EntGym>());
				}
				adapter.notifyDataSetChanged();
				xlv.invalidate();
				xlv.stopRefresh();
				break;
			case MORE_LIST_VIEW:
				// New items go into gymmodel itself, so the next load-more counts them when
				// choosing the page.
				if (egrMore.getData().size() > 0) {
					List<EntGym> list = egrMore.getData();
					for (int i = 0; i < list.size(); i++) {
						gymmodel.add(list.get(i));
					}
					adapter.refreshList(gymmodel);
					xlv.invalidate();
				} else {
					ToastUtil.showimageweep(StaffDetailActivity.this, "没有更多数据");
				}
				break;
			}
		}
	};

}
