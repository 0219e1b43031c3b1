/*
 * Map tab fragment that shows nearby gyms as markers and lets the user search gyms by keyword, one
 * page at a time. A location fix from the AMap location manager starts the first nearby-gym
 * request. Camera moves farther than 2000 m from the last reference point fetch more gyms. A
 * keyword returned from MapSearchActivity first fetches the total match count, then one page of
 * results. Every HTTP callback parses its reply into a field and posts a numbered message to
 * mHandler, which replaces gymlist and redraws all markers on the UI thread; each marker title
 * carries the gym's index in gymlist so the info window and the detail click can find the gym
 * again.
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
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.altevan.Fitness.db.LocationInfoDb;
import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.CodeResult;
import com.altevan.Fitness.model.Mapgym;
import com.altevan.Fitness.model.MapgymResult;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.CustomProgressDialog;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.util.UserAction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint({ "ValidFragment", "HandlerLeak", "NewApi" })
public class FoundActivity extends Fragment implements LocationSource,
		AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
		AMap.OnMapLoadedListener, View.OnClickListener, AMap.InfoWindowAdapter,
		AMap.OnCameraChangeListener {
	private AMap aMap;
	private MapView mapView;
	private LocationManagerProxy mAMapLocationManager;
	private LocationSource.OnLocationChangedListener mListener;
	private MarkerOptions markerOption;
	private TextView mapcancle;
	private ImageView locationtv;
	private View v;
	private PackageManager manager;
	private PackageInfo info;
	private FinalHttp fh;
	// Shared by all instances and set only by newInstance; every inflation, toast, location
	// manager and database call here uses it, so newInstance must run before the fragment's views
	// are created.
	private static MainActivity context;
	private Handler mHandler;
	// Parsed replies: mgr from the fix-driven load, moremgr from camera-driven loads; each is read
	// only by the handler case its callback posts.
	private MapgymResult mgr, moremgr;// 地图上获取定位
	private CodeResult searchgymmodel;
	private MapgymResult searchgym;
	private String map_url = "/api/gym/getGymsForMapByDistance";
	private String map_search_url = "/api/gym/getGymsForMapBySearchWord";
	private String map_search_count_url = "/api/gym/getGymsCountForMapBySearchWord";
	// longitude/latitude are the reference point for camera-move checks and follow the camera;
	// nearby is sent unchanged with every distance request.
	private String longitude, latitude, nearby = "2000",cityid;
	// 数据
	private List<Mapgym> gymlist;
	private List<LocationInfoDb> locationlist;
	private HashMap<String, String> userinfomap;
	// 数据库
	private FinalDb db;
	// 搜索
	private RelativeLayout btnmapsearch;
	// Current keyword; null or empty means nearby mode, where camera moves reload gyms, while a
	// non-empty value keeps the map on search results.
	private String searcword;
	private List<Marker> markerlst;
	private ArrayList<MarkerOptions> markerOptionlst;
	// 点击变色
	private String changegymname = null;
	// mark
	private Marker currentmark;
	private CustomProgressDialog load;
	// 分页
	private TextView pagetv;
	// pagenum is 1-based; count is the page size sent to the search endpoint and used in the pager
	// arithmetic.
	private int pagenum = 1, count = 10;
	private RelativeLayout pagerl;
	private ImageView pageleftiv, pagerightiv;
	// Total match count for the current keyword, as text; it is parsed as an int when a search
	// page is shown, so message 3 must set it before message 2 arrives.
	private String datacount;
	// 发送给服务器的经纬度
	private String lat_server, lgt_server;

	// Stores the host activity in the static context field and returns a fresh fragment; no
	// arguments bundle is set, so getArguments() passed to the map view is null.
	public static final Fragment newInstance(MainActivity key) {
		context = key;
		Fragment f = new FoundActivity();
		return f;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.found, container, false);
		mapView = (MapView) v.findViewById(R.id.map);
		mapView.onCreate(getArguments());
		// The non-cancelable dialog stays up until the first location callback dismisses it in
		// onLocationChanged.
		load = new CustomProgressDialog(context, "加载中，请稍等。。。");
		load.setCancelable(false);
		load.show();
		init();
		return v;
	}

	// mark
	public View gymMarker(String name, int flag) {
		View makerview = context.getLayoutInflater().inflate(
				R.layout.map_gym_item, null);
		TextView gymnametv = (TextView) makerview
				.findViewById(R.id.gym_name_map);
		LinearLayout markerll = (LinearLayout) makerview
				.findViewById(R.id.rlmarker);
		gymnametv.setText(name);
		if (flag == 1) {
			markerll.setBackgroundResource(R.drawable.bubble_select);
		}
		return makerview;
	}

	private void init() {
		BaseUtil.gpslocation(context);
		// AmapLocation
		if (mAMapLocationManager == null)
			mAMapLocationManager = LocationManagerProxy.getInstance(context);
		// Starts location updates with this fragment as listener; fixes arrive in
		// onLocationChanged(AMapLocation).
		mAMapLocationManager.requestLocationData("lbs", -1, 5000, this);
		mAMapLocationManager.setGpsEnable(true);
		// Version
		manager = context.getPackageManager();
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		db = FinalDb.create(context);
		locationlist = db.findAll(LocationInfoDb.class);
		userinfomap = BaseUtil.getUserinfo();
		fh = new FinalHttp();
		// Cookie
		if (!userinfomap.isEmpty() && locationlist.size() > 0) {
			fh.addHeader("Cookie", "PHPSESSID=" + userinfomap.get("phpsessionid")
					+ ";skey=" + userinfomap.get("skey") + ";latitude="
					+ locationlist.get(0).getGeoLat() + ";longitude="
					+ locationlist.get(0).getGeoLng() + ";city_id="
					+ locationlist.get(0).getCityid() + ";city_name="
					+ locationlist.get(0).getCityName()
					+ ";soft_version=fitness_android_"
					+ userinfomap.get("version") + "_" + info.versionCode
					+ ";toh5from=lekaapp"
					+ ";expires=86400*10000" + ";domain=api.cookie-domain.example"
					+ ";path=/;");
		}
		// cityid scopes keyword searches; it stays null when no location row is stored.
		if (locationlist.size() > 0) {
			cityid = locationlist.get(0).getCityid();
		}
		// The map listeners are wired only once per map instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();// 地图
		}
		mapcancle = (TextView) v.findViewById(R.id.mapcancel);
		btnmapsearch = (RelativeLayout) v.findViewById(R.id.mapsearch);
		locationtv = (ImageView) v.findViewById(R.id.location);
		pagerl = (RelativeLayout) v.findViewById(R.id.turn_page);
		pagetv = (TextView) v.findViewById(R.id.trun_page_text);
		pageleftiv = (ImageView) v.findViewById(R.id.found_left);
		pagerightiv = (ImageView) v.findViewById(R.id.found_right);
		// The pager stays hidden until a keyword search result arrives.
		pagerl.setVisibility(View.GONE);
		btnmapsearch.setOnClickListener(this);
		mapcancle.setOnClickListener(this);
		locationtv.setOnClickListener(this);
		pageleftiv.setOnClickListener(this);
		pagerightiv.setOnClickListener(this);
		// All network callbacks hand over to this handler by message code, so gymlist, the map and
		// the views change in one place: 0 for the fix-driven load, 1 for camera-driven loads, 2
		// for a search page, 3 for a search count.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// A ret of "0" marks a successful reply; any other value leaves the current
					// markers in place.
					if ("0".equals(mgr.getRet())) {
						aMap.clear();
						gymlist = mgr.getData();
						addMarkersToMap();
					}
					break;
				case 1:
					markerOptionlst = new ArrayList<MarkerOptions>();
					// Unlike case 0, an empty camera-driven result also leaves the existing
					// markers in place.
					if ("0".equals(moremgr.getRet())
							&& moremgr.getData().size() > 0) {
						aMap.clear();
						gymlist = moremgr.getData();
						addMarkersToMap();
					}
					break;
				case 2:
					if ("0".equals(searchgym.getRet())) {
						gymlist = searchgym.getData();
						aMap.clear();
						addMarkersToMap();
						pagerl.setVisibility(View.VISIBLE);

						// The left arrow shows only from page 2 on.
						if (pagenum == 1) {
							pageleftiv.setVisibility(View.GONE);
						} else {
							pageleftiv.setVisibility(View.VISIBLE);
						}
						// The matches left from this page onward decide the right arrow: with
						// datacount 25 and count 10, page 2 leaves 15 so the arrow shows, while
						// page 3 leaves 5 so it hides.
						int datasizecount = Integer.parseInt(datacount)
								- (pagenum - 1) * count;
						if (datasizecount <= count) {
							System.out.println("pagerightiv gone");
							pagerightiv.setVisibility(View.GONE);
						} else {
							pagerightiv.setVisibility(View.VISIBLE);
						}
						// Range label for the page: on page 3 with 5 results, startnum is 21 and
						// endnum is 21+5-1=25, shown as 21-25 of 25; a full page of 10 gives
						// startnum+9.
						int startnum = (pagenum - 1) * count + 1;
						int endnum;
						if (searchgym.getData().size() == 10) {
							endnum = startnum + 9 ;
						} else {
							endnum = startnum
									+ (searchgym.getData().size()) - 1;
						}
						if (gymlist.size() == 0) {
							pagetv.setText("暂无数据");
						} else {
							pagetv.setText(startnum + "-"
									+ endnum + "(共" + datacount + "个健身房)");
						}
						// The locate button is hidden while search results are shown and comes
						// back on cancel.
						locationtv.setVisibility(View.GONE);
					}
					break;
				case 3:
					// The count arrives first, and only then is the page requested, so case 2
					// always has datacount to parse.
					datacount = searchgymmodel.getData();
					getGymSearch(searcword, cityid, pagenum, count);
					break;
				}
			}
		};
	}
	// 请求地理位置健身房列表
	private void getMapgymData(String longitude, String latitude, String nearby) {
		// Posts the given position with the nearby value, first refreshing the cookie header from
		// the first stored location row, here without the soft_version part. The reply is parsed
		// into mgr and handled by message 0, which clears the map before redrawing.
		String url = Constant.URL_PREFIX + map_url;
		AjaxParams params = AfinalParams.getMapgymParams(longitude, latitude,
				nearby);
		if (locationlist.size() > 0) {
			fh.addHeader("Cookie", "PHPSESSID=" + userinfomap.get("phpsessionid")
					+ ";skey=" + userinfomap.get("skey") + ";latitude="
					+ locationlist.get(0).getGeoLat() + ";longitude="
					+ locationlist.get(0).getGeoLng() + ";city_id="
					+ locationlist.get(0).getCityid() + ";city_name="
					+ locationlist.get(0).getCityName() 
					+ ";toh5from=lekaapp"
					+ ";expires=86400*10000" + ";domain=api.cookie-domain.example"
					+ ";path=/;");
		}
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString() + "11111");
				mgr = AnalysisJson.anysisMapgymList(t.toString());
				Message message = new Message();
				message.what = 0;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure only a toast is shown; the handler is not notified, so the current
				// markers remain.
				ToastUtil.showimage(context);
			}
		});

	}

	// 外部请求地理位置健身房列表
	private void getMoreMapgymData(String longitude, String latitude,
			String nearby) {
		// Same endpoint as getMapgymData but without setting the cookie header; the reply goes to
		// moremgr and message 1.
		String url = Constant.URL_PREFIX + map_url;
		AjaxParams params = AfinalParams.getMapgymParams(longitude, latitude,
				nearby);
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				moremgr = AnalysisJson.anysisMapgymList(t.toString());
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(context);
			}
		});
	}

	// 关键字查找
	private void getGymSearch(String searcword, String cityid, int page,
			int count) {
		// Requests one page of keyword matches in cityid, with page and count sent as strings;
		// message 2 reads pagenum for its label, so pagenum must already hold the page asked for.
		String url = Constant.URL_PREFIX + map_search_url;
		AjaxParams params = AfinalParams.getSearchMapgymParams(searcword,
				cityid, page + "", count + "");
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString());
				searchgym = AnalysisJson.anysisMapgymList(t.toString());
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(context);
			}
		});
	}

	// 关键字查找总数
	private void getGymSearchCount(String searcword, String cityid) {
		// First step of a new search: the reply's data field is the total match count, stored by
		// message 3, which then requests the current page.
		String url = Constant.URL_PREFIX + map_search_count_url;
		AjaxParams params = AfinalParams.getSearchMapgymCountParams(searcword,
				cityid);
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t.toString());
				searchgymmodel = AnalysisJson.anysisCodeString(t
						.toString());
				Message message = new Message();
				message.what = 3;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showimage(context);
			}
		});
	}

	// MAKER
	private void addMarkersToMap() {
		// Rebuilds all marker options from gymlist; each title is the short name plus "|" plus the
		// list index, which render and onInfoWindowClick split to find the gym again.
		markerOptionlst = new ArrayList<MarkerOptions>();
		for (int i = 0; i < gymlist.size(); i++) {
			double getLatitude = Double
					.parseDouble(gymlist.get(i).getLatitude());
			double getLongitude = Double.parseDouble(gymlist.get(i)
					.getLongitude());
			LatLng latlng = new LatLng(getLatitude, getLongitude);
			markerOption = new MarkerOptions();
			markerOption.position(latlng);
			// The distance is reported in metres and shown in kilometres rounded to two decimals:
			// 1534 becomes 1.534 and then 1.53.
			DecimalFormat decimalFormat = new DecimalFormat(".##");
			double distance = Double.parseDouble(decimalFormat
					.format(Double.parseDouble(gymlist.get(i).getDistance())
							/ 1000));
			markerOption.title(gymlist.get(i).getFourshortname() + "|" + i)
					.snippet("距离您" + distance + "公里");
			markerOption.draggable(true);
			markerOption.icon(BitmapDescriptorFactory.fromView(gymMarker(
					gymlist.get(i).getFourshortname(), 2)));
			markerOption.setFlat(true);
			markerOptionlst.add(markerOption);
		}
		// markerlst keeps the markers the map created from these options.
		markerlst = aMap.addMarkers(markerOptionlst, true);
	}

	private void setUpMap() {
		aMap.setOnMarkerClickListener(this);
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setOnCameraChangeListener(this);// 相机发生变化事件
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setMyLocationType(2);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stopping location on pause releases the location manager; activate or the locate button
		// builds a new one when needed.
		deactivate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// The loading dialog is dismissed on the first callback, whether or not the fix succeeded.
		load.dismiss();
		// A fix is used only while the map has activated this source and the error code is 0. Both
		// the server position and the camera reference point are reset to it, and nearby gyms are
		// requested before the map's location dot is moved.
		if (mListener != null && amapLocation != null) {
			System.out.println("code=" + amapLocation.getAMapException().getErrorCode());
			if (amapLocation.getAMapException().getErrorCode() == 0) {
				lgt_server = amapLocation.getLongitude() + "";
				lat_server = amapLocation.getLatitude() + "";
				longitude = amapLocation.getLongitude() + "";
				latitude = amapLocation.getLatitude() + "";
				System.out.println(amapLocation.getLongitude());
				System.out.println(amapLocation.getLatitude());
				getMapgymData(amapLocation.getLongitude() + "",
						amapLocation.getLatitude() + "", nearby);
				mListener.onLocationChanged(amapLocation);
			}
		}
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
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Keeps the map's listener so fixes can be forwarded; a manager is made and started only
		// if none exists, as after deactivate on pause.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(context);
			mAMapLocationManager.requestLocationData("lbs", -1, 5000, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing mListener makes onLocationChanged ignore later fixes until activate runs again.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onMarkerDrag(Marker arg0) {
	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A custom view is returned here, so getInfoContents is not used for these markers.
		View infoWindow = context.getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	// Fills the info window from the marker and from the gym at the title's index. It then marks
	// this marker as selected: its icon becomes the selected bubble, and the previously selected
	// marker, if a different one, gets the normal bubble back using the stored name.
	public void render(Marker marker, View view) {

		String title = marker.getTitle();
		// The pipe is escaped because split takes a regular expression.
		String[] tarray = title.split("\\|");
		TextView gym_name = ((TextView) view.findViewById(R.id.found_title));
		ImageView gym_img = ((ImageView) view.findViewById(R.id.found_img));
		FinalBitmap finalBitmap = FinalBitmap.create(context);
		// The index refers to the gymlist the markers were built from; an empty picture string
		// skips image loading.
		String img_url = gymlist.get(Integer.parseInt(tarray[1])).getPicture();
		if (!"".equals(img_url)) {
			finalBitmap.display(gym_img, img_url);
		}

		if (title != null) {
			SpannableString titleText = new SpannableString(tarray[0]);
			titleText.setSpan(new ForegroundColorSpan(Color
					.parseColor("#a0a0a0")), 0, titleText.length(), 0);
			gym_name.setTextSize(15);
			gym_name.setMaxEms(12);
			gym_name.setText(tarray[0]);// 名字
			marker.setIcon(BitmapDescriptorFactory.fromView(gymMarker(
					tarray[0], 1)));
			// changegymname is null before the first window is shown, so nothing is restored then.
			if (changegymname != null && currentmark != marker) {
				currentmark.setIcon(BitmapDescriptorFactory
						.fromView(gymMarker(changegymname, 2)));
			}

		}

		String snippet = marker.getSnippet();
		TextView gym_address = ((TextView) view
				.findViewById(R.id.found_address));
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(Color
					.parseColor("#a0a0a0")), 0, snippetText.length(), 0);
			gym_address.setTextSize(12);
			gym_name.setMaxEms(12);
			gym_address.setText(snippetText);
		} else {
			gym_address.setText("");
		}

		RatingBar ratbar = (RatingBar) view.findViewById(R.id.ratingbar);
		// The star rating is stored as text and parsed for the rating bar.
		ratbar.setRating(Float.parseFloat(gymlist.get(
				Integer.parseInt(tarray[1])).getStar()));
		// Remembered so the next render can reset this marker's icon.
		changegymname = tarray[0];
		currentmark = marker;
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.mapsearch:
			new UserAction(context, "3", "1");
			it = new Intent(context, MapSearchActivity.class);
			this.startActivityForResult(it, 3001);
			break;
		case R.id.mapcancel:
			new UserAction(context, "3", "2");
			pagerl.setVisibility(View.GONE);
			locationtv.setVisibility(View.VISIBLE);
			// An empty keyword returns to nearby mode, so camera moves reload gyms again.
			searcword = "";
			// Reloads only when a stored location row exists, around the last device fix rather
			// than the moved camera point.
			if (locationlist.size() > 0) {
				getMapgymData(lgt_server, lat_server, nearby);
			}
			break;
		case R.id.location:
			new UserAction(context, "3", "4");
			if (mAMapLocationManager == null)
				mAMapLocationManager = LocationManagerProxy.getInstance(context);
			// Requests a new fix; it goes through onLocationChanged, which restarts the nearby
			// load.
			mAMapLocationManager.requestLocationData("lbs", -1, 5000, this);
			break;
		case R.id.found_left:
			// Page 1 sends no request; the right arrow needs no upper check here because the
			// handler hides it on the last page.
			if (pagenum > 1) {
				pagenum--;
				getGymSearch(searcword, cityid, pagenum, count);
			}
			break;
		case R.id.found_right:
			new UserAction(context, "3", "7");
			pagenum++;
			getGymSearch(searcword, cityid, pagenum, count);
			break;
		default:
			break;
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		new UserAction(context, "3", "6");
		Intent it = new Intent(context, GymDetailActivity.class);
		String title = marker.getTitle();
		// Same title-index lookup as render, passing the gym's id to the detail screen.
		String[] tarray = title.split("\\|");
		it.putExtra("gym_id",
				gymlist.get(Integer.parseInt(tarray[1])).getId());
		startActivity(it);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		new UserAction(context, "3", "5");
		return true;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Camera-driven loads happen only after a first fix, outside search mode, and only when
		// the new centre is over 2000 m from the reference point. That point then moves to the
		// centre, so small pans do not reload: 0.01° of longitude at the equator is about 1113 m.
		if (longitude != null && ("".equals(searcword) || searcword == null)
				&& distance(cameraPosition.target.longitude,
						cameraPosition.target.latitude,
						Double.valueOf(longitude), Double.valueOf(latitude)) > 2000) {
			new UserAction(context, "3", "3");
			latitude = cameraPosition.target.latitude + "";
			longitude = cameraPosition.target.longitude + "";
			getMoreMapgymData(longitude, latitude, nearby);
		}
	}

	/**
	 * 根据两点经纬度算距离
	 * 
	 * @return 距离：单位为米
	 */
	public static double distance(double long1, double lat1, double long2,
			double lat2) {
		// Haversine great-circle distance on a sphere of radius 6378137 m: the angles are turned
		// to radians, then d = 2R·asin(sqrt(sin²(Δlat/2) + cos lat1·cos lat2·sin²(Δlng/2))). For
		// two equator points 0.02° of longitude apart, b is about 3.49e-4 rad and d is about 2226
		// m.
		double a, b, R;
		R = 6378137; // 地球半径
		lat1 = lat1 * Math.PI / 180.0;
		lat2 = lat2 * Math.PI / 180.0;
		a = lat1 - lat2;
		b = (long1 - long2) * Math.PI / 180.0;
		double d;
		double sa2, sb2;
		sa2 = Math.sin(a / 2.0);
		sb2 = Math.sin(b / 2.0);
		d = 2
				* R
				* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1)
						* Math.cos(lat2) * sb2 * sb2));
		return d;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The search screen's result code, not the request code, selects this branch; a new
		// keyword resets to page 1 and starts with the count request.
		if (resultCode == 3001) {
			searcword = data.getStringExtra("keyword").trim();
			pagenum = 1;
			getGymSearchCount(searcword, cityid);
		}
	}
}
