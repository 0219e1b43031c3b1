/*
 * Bridges an H5 page shown in a WebView to native features: ordering, Alipay and WeChat payment,
 * refunds, favourites, sharing, dialogs, login and location. The constructor and
 * setWebViewBaseSetting build cookies from the stored user info and the first stored location
 * record. setWebViewBaseSetting then exposes this object to page script under the name "leka".
 * Script calls the @JavascriptInterface methods, which either post requests through the shared
 * FinalHttp client or post messages to mHandler. mHandler starts SDK payments, shows dialogs,
 * updates header views and answers the page by loading "javascript:" URLs. Page callback names are
 * kept in fields set before each async step, so the most recent call's name is the one answered.
 */
package com.altevan.Fitness.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.altevan.Fitness.BuyDetailActivity;
import com.altevan.Fitness.LekaVoucherListActivity;
import com.altevan.Fitness.LoginActivity;
import com.altevan.Fitness.MainActivity;
import com.altevan.Fitness.R;
import com.altevan.Fitness.db.LocationInfoDb;
import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.model.PayOrder;
import com.altevan.Fitness.model.PayResult;
import com.altevan.Fitness.model.PublicReuslt;
import com.altevan.Fitness.model.WxpayResult;
import com.altevan.Fitness.util.AfinalParams;
import com.altevan.Fitness.util.BaseUtil;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.CustomProgressDialog;
import com.altevan.Fitness.util.MyWebViewClient;
import com.altevan.Fitness.util.ShareDialog;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.util.WakeUpListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Extends Activity but is built with its own constructor and given a host context. Every finish,
 * setResult, window and display call casts that context to Activity, so callers must pass an
 * Activity.
 */
@SuppressLint({"JavascriptInterface","SetJavaScriptEnabled","HandlerLeak"})
public class WebViewPublic extends Activity {
	private Context context;
	// Created once in the constructor and reused by every request method here.
	private FinalHttp fh;
	private WebView webview;
	private HashMap<String, String> userinfomap;
	// Path appended to Constant.URL_PREFIX in pay.
	private String payorder_url = "/api/order/payOrder";
	private String count;
	private PayOrder orderinfo;
	// What-codes for mHandler. Together with PICCOUNT_SETTING and the two dialog codes declared
	// further down (8 to 10), they must stay distinct.
	private static final int SDK_PAY_FLAG = 1;
	private static final int ADDCOLLECT_FLAG = 2;
	private static final int ORDERINFO_FLAG = 3;
	private static final int WX_ORDERINFO_FLAG = 4;
	private static final int APPLY_REFUND = 5;
	private static final int VIEW_CHANGE = 6;
	private static final int APPLY_REFUND_REQUEST = 7;
	// paymenttype chooses the parser in pay's async callback. callfunction and callbackfunction
	// hold the page callback names for collecting and refunding. The applyrefund fields carry
	// applyRefund's arguments to mHandler.
	String paymenttype,callfunction,callbackfunction,applyrefund_ids,applyrefund_orderid;
	// Share arguments stored by wechatShare and read when a share dialog button is pressed. url is
	// also the page URL recorded by setWebViewBaseSetting and split in the ADDCOLLECT_FLAG case.
	String title,desc,url,target_url,show_type,wxsharecallback;
	// Cookie fragments in name=value; form, built by setWebViewBaseSetting from the user info map.
	// They keep their initial values when no user is stored.
	String leka_userinfo="",user_id,phpsessid="",skey="",version="";
	private TextView titletv;
	private EditText  searchkeywordet;
	private RelativeLayout headbackrl;
	private RelativeLayout headsearchll;
	// Stored location records; only the first entry is ever read.
	private List<LocationInfoDb> locationlist;
	private FinalDb db;
	private TextView titlerighttv;
	private ImageView shareiv;
	String cancelrefundcallback;
	String cancleordercallback;
	// Progress dialog handed over in setWebViewBaseSetting and kept so login's listener can rerun
	// that setup.
	private CustomProgressDialog load_public;
	String locationcallback;
	private final static int PICCOUNT_SETTING = 8;
	private final static int DIALOG_MSG_SURE = 9;
	private final static int DIALOG_MSG_CANCLE = 10;
	String logincallback;
	// Location cookie fragments built from the first location record; they stay empty when no
	// record exists.
	private String geolat="";
	private String geolng="";
	private String cityid="";
	private String cityname;
	private String gymname;
	// Gym id kept so the post-login listener in addcol can still send the request after the user
	// signs in.
	String h5gym_id;
	String dialogback;
	// Created without an app id. It is used only for the install and support check before WeChat
	// pay.
	private IWXAPI msgApi;
	private PayReq req;
	private WxpayResult wxorderinfo;
	
	/**
	 * 获取PackageManager的实例
	 */
	private PackageManager manager;  
    /**
     * 当前应用的包信息
     */
    private PackageInfo info = null;
    
	// Creates the HTTP client, loads the stored locations and user info, and builds one Cookie
	// header. The header is a fixed base, then session, key, user info and version when the user
	// map is non-empty, then coordinates and city from the first location record. For example,
	// version "2.0" with versionCode 7 gives soft_version=fitness_android_2.0_7.
	public WebViewPublic(Context context, WebView webview, TextView titletv,EditText searchkeywordtv,RelativeLayout headsearchll,
			RelativeLayout headbackrl,ImageView shareiv,TextView titlerighttv) {
		this.context = context;
		this.webview = webview;
		this.titletv = titletv;
		this.searchkeywordet = searchkeywordtv;
		msgApi = WXAPIFactory.createWXAPI(context, null);
		this.headsearchll = headsearchll;
		this.headbackrl = headbackrl;
		this.shareiv = shareiv;
		this.titlerighttv = titlerighttv;
		fh = new FinalHttp();
		db = FinalDb.create(context);
		locationlist = db.findAll(LocationInfoDb.class);
		userinfomap = BaseUtil.getUserinfo();
		//*************************获取版本号*******************************
        /**
         * 获取PackageManager的实例
         */
        manager  = context.getPackageManager();  
		// 得到PackageInfo对象，封装了一些软件包的信息在其中  
        try {
			// The package versionCode becomes the last part of the soft_version cookie.
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // Fixed base cookie string; each fragment appended below ends with its own semicolon.
        String set_init_header = "toh5from=lekaapp;expires=86400*10000;domain=api.gymhub.example;path=/;";
		//第一次进来设置header
		if(!userinfomap.isEmpty()){
			set_init_header = set_init_header+"PHPSESSID="+userinfomap.get("phpsessionid")+";skey="+userinfomap.get("skey")+";leka_userinfo="+
					userinfomap.get("leka_userinfo")+";soft_version=fitness_android_"+userinfomap.get("version")+"_"+info.versionCode+";";
		}
		if(locationlist.size()>0){
			set_init_header = set_init_header+"latitude="+locationlist.get(0).getGeoLat()+";longitude="+locationlist.get(0).getGeoLng()+";city_id="+
					locationlist.get(0).getCityid()+";city_name="+locationlist.get(0).getCityName()+";";
		}
		fh.addHeader("Cookie",set_init_header);
	}
	
		
	// Must run before the page loads. It records the URL and progress dialog, refreshes the cookie
	// fragment fields, and replaces all WebView cookies for Constant.URL_PREFIX. It then
	// configures settings, exposes this object to script as "leka" and installs MyWebViewClient.
	// login's listener calls it again so the new session reaches the WebView.
	public void setWebViewBaseSetting(String url_js,CustomProgressDialog load_public_js) {
		System.out.println("url_js="+url_js);
		load_public = load_public_js;
		url= url_js;
		webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view,int progress){
                super.onProgressChanged(view, progress);
            }
		});
		// Re-read so a login made after construction is reflected in the cookies.
		userinfomap = BaseUtil.getUserinfo();
		if(!userinfomap.isEmpty()){
			leka_userinfo = "leka_userinfo="+userinfomap.get("leka_userinfo")+";";
			user_id = userinfomap.get("userid");
			phpsessid = "PHPSESSID="+userinfomap.get("phpsessionid")+";";
			skey = "skey="+userinfomap.get("skey")+";";
			version = "soft_version=fitness_android_"+userinfomap.get("version")+"_"+info.versionCode;
		}
		String cityname_code = "";
		String ENCODING ="utf-8";  
		if(locationlist.size()>0){
			try {  
				// The WebView cookie gets the city name URL-encoded in UTF-8, so a space becomes
				// +, while the cityname field keeps it raw. If encoding throws, the cookie is set
				// with an empty value.
				cityname_code=URLEncoder.encode(locationlist.get(0).getCityName(), ENCODING); 
			} catch (Exception e) { }
			geolat = "latitude="+locationlist.get(0).getGeoLat()+";";
			geolng = "longitude="+locationlist.get(0).getGeoLng()+";";
			cityid= "city_id="+locationlist.get(0).getCityid()+";";
			cityname = "city_name="+locationlist.get(0).getCityName()+";";
		}
		
		CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        String toh5from = "toh5from=lekaapp;";
        String expires = "expires=86400000;";
        String domain = "domain=api.gymhub-h5.example;";
        String path = "path=/;";
        // Clearing first keeps cookies from an earlier session or another user from surviving.
        // Each setCookie call below then adds one name=value pair for URL_PREFIX.
        if (cookieManager.hasCookies()) {
        	cookieManager.removeAllCookie();
		}
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(Constant.URL_PREFIX,toh5from);
        cookieManager.setCookie(Constant.URL_PREFIX,expires);
        cookieManager.setCookie(Constant.URL_PREFIX,domain);
        cookieManager.setCookie(Constant.URL_PREFIX,path);
        cookieManager.setCookie(Constant.URL_PREFIX,phpsessid);
        cookieManager.setCookie(Constant.URL_PREFIX, leka_userinfo);
        cookieManager.setCookie(Constant.URL_PREFIX, skey);
        cookieManager.setCookie(Constant.URL_PREFIX, geolat);
        cookieManager.setCookie(Constant.URL_PREFIX, geolng);
        cookieManager.setCookie(Constant.URL_PREFIX, cityid);
        cookieManager.setCookie(Constant.URL_PREFIX, "city_name="+cityname_code+";");
        cookieManager.setCookie(Constant.URL_PREFIX, version);
        // Pushes the cookies to storage so the next page load sends them.
        CookieSyncManager.getInstance().sync();
		
		// 不显示滚动条
		webview.setScrollBarStyle(0);
		// 设置编码
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		// 支持javascript
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		// LOAD_NO_CACHE makes every page load fetch from the network.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setDomStorageEnabled(true);
		// Application cache is limited to 8 MB (1024*1024*8 bytes) and kept in the app's cache
		// directory.
		webview.getSettings().setAppCacheMaxSize(1024*1024*8);
		String appCachePath  = context.getApplicationContext().getCacheDir().getAbsolutePath();
		webview.getSettings().setAppCachePath(appCachePath);
		webview.getSettings().setAllowFileAccess(false);
		webview.getSettings().setAppCacheEnabled(true);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// The initial scale in percent is densityDpi divided by 1.5. For example, 480 dpi gives
		// 320 and 240 dpi gives 160.
		webview.setInitialScale((int)(mDensity/1.5));
		// 将Java方法绑定到JS
		webview.addJavascriptInterface(this, "leka");
		
		// The client receives the progress dialog and header views, so page navigation can update
		// them.
		WebViewClient mWebViewClient = new MyWebViewClient(load_public_js,titletv,headsearchll
				,headbackrl,shareiv,titlerighttv);
		webview.setWebViewClient(mWebViewClient);
	}
	
    /**
     * 设置标题和图片数量
     */
    @JavascriptInterface
	public void setpiccount(String gymname_js,String count_js,String type_js) {
		System.out.println("setpiccount111111111");
		// Called on the script thread, so the values are stored in fields. mHandler then applies
		// them to the views via PICCOUNT_SETTING.
		gymname = gymname_js;
		count = count_js;
		title_type = type_js;
		mHandler.sendEmptyMessage(PICCOUNT_SETTING);
	}
	    
    String title_type;
   /**
    * 设置搜索关键字
    * @param position 下拉列表索引位置
    */
    @JavascriptInterface
    public void setkeyword(final String position,final String keyword) {
    	// 网页在自己的线程里调用，输入框在主线程里改
    	searchkeywordet.post(new Runnable() {
    		public void run() {
    			// Positions "1" and "2" both set the text; any other position leaves the box
    			// unchanged.
    			if("1".equals(position)){
    				searchkeywordet.setText(keyword);
    			}else if("2".equals(position)){
    				searchkeywordet.setText(keyword);
    			}
    		}
    	});
	}
	    
    /**
     * 返回
     */
    @JavascriptInterface
	public void back() {
		((Activity) context).finish();
		((Activity) context).overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}
	/**
	 * 返回字符串
	 * @param keyword
	 */
    @JavascriptInterface
	public void back(String keyword) {
		// Returns the keyword to the screen that started the host with result code 3001, then
		// closes the host with a left-to-right slide.
		Intent it = new Intent();
		it.putExtra("keyword", keyword);
		((Activity) context).setResult(3001, it);
		((Activity) context).finish();
		((Activity) context).overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}


    /**
     * 切换城市
     */
    @JavascriptInterface
    public void back(String cityid,String cityname) {
        // Result code 1000. When either value is null, both extras become empty strings, so the
        // receiver always finds both keys.
        Intent it = new Intent();
        if(cityid!=null&&cityname!=null){
        	it.putExtra("cityid", cityid);
            it.putExtra("cityname", cityname);
        }else{
        	it.putExtra("cityid", "");
            it.putExtra("cityname", "");
        }
        
        ((Activity) context).setResult(1000, it);
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(R.anim.in_from_left,
                R.anim.out_to_right);
    }
	 
    
    /**
     * 支付（1支付宝，2微信）
     */
    @JavascriptInterface
    public void pay(String order_id,String payment) {
    	// The order id is kept in Constant.ORDER_ID because the detail screen is opened later from
    	// mHandler or the WeChat pay callback, which no longer have it.
    	Constant.ORDER_ID = order_id;
    	String url = Constant.URL_PREFIX+payorder_url;
    	// Read again in the async callback to choose the parser: "1" parses an Alipay order, "2" a
    	// WeChat order, and any other value does nothing.
    	paymenttype = payment;
    	AjaxParams params = AfinalParams.getOrderType(payment, user_id, order_id);
    	// This request's Cookie header carries only the session and key.
    	fh.addHeader("Cookie","PHPSESSID="+userinfomap.get("phpsessionid")+";skey="+userinfomap.get("skey"));
    	fh.post(url, params, new AjaxCallBack<Object>() {

    		@Override
    		public void onSuccess(Object t) {
    			System.out.println(t.toString());
    			if("1".equals(paymenttype)){
    				PayOrder result = AnalysisJson.anysisAlipayString(t.toString());
        			// ret "0" means the order was prepared and goes to mHandler. Any other ret
        			// shows the server's info text.
        			if("0".equals(result.getRet())){
        				Message msg = new Message();
        				msg.what = ORDERINFO_FLAG;
        				msg.obj = result;
        				mHandler.sendMessage(msg);
        			}else{
        				ToastUtil.show(context, result.getInfo());
        			}
    			}else if("2".equals(paymenttype)){
    				WxpayResult result = AnalysisJson.anysisWxpayString(t.toString());
        			if("0".equals(result.getRet())){
        				Message msg = new Message();
        				msg.what = WX_ORDERINFO_FLAG;
        				msg.obj = result;
        				mHandler.sendMessage(msg);
        			}else{
        				ToastUtil.show(context, result.getInfo());
        			}
    			}
    		}

    		@Override
    		public void onFailure(Throwable t, int errorNo, String strMsg) {
    			super.onFailure(t, errorNo, strMsg);
    			ToastUtil.show(context, "请检查网络连接");
    		}
    	});
	}
    // Created while this object is constructed, so its messages run on that thread's looper. All
    // script callbacks from payment, refunds, collecting, sharing and dialogs go through it.
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The result string comes from PayTask.pay, posted back by the pay thread started
				// in ORDERINFO_FLAG.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// On success, opens the order detail screen for the id saved in pay.
					Intent it = new Intent(context,BuyDetailActivity.class);
					it.putExtra("id",Constant.ORDER_ID);
					context.startActivity(it);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中",Toast.LENGTH_SHORT).show();
	
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(context, "支付失败",Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case ADDCOLLECT_FLAG:{
				String actionstr = url.split("\\/")[5];
        		String[] actionStrArray = actionstr.split("\\?");
        		String title_collect = actionStrArray[0];
        		
				if("my_fav".equals(title_collect)){
					ToastUtil.showimagesecc(context,"取消收藏成功");
				}else{
					ToastUtil.showimagesecc(context,"收藏成功");
				}
				// The raw server response is passed as the JavaScript argument, so it must be a
				// valid JSON literal.
				webview.loadUrl("javascript:"+callfunction+"("+addcolinfo+")");
				break;
			}
			case ORDERINFO_FLAG:
				
				// The signed order string is under the key "data" of the parsed order's data map.
				// PayTask.pay blocks, so it runs on a new thread and posts its result back as
				// SDK_PAY_FLAG.
				orderinfo = (PayOrder) msg.obj;
				final String payInfo = orderinfo.getData().get("data");
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask((Activity) context);
						// 调用支付接口，获取支付结果
						String result = alipay.pay(payInfo);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
				break;
			case WX_ORDERINFO_FLAG:
				wxorderinfo = (WxpayResult) msg.obj;
				// Wxpay runs only when WeChat is installed and supports the API. Otherwise the
				// check shows a toast and nothing more happens.
				if(isWXAppInstalledAndSupported(context, msgApi)){
					Wxpay();
				}
				break;
			case APPLY_REFUND:
				ToastUtil.showimagesecc(context,"申请退款成功");
				// The refund server response goes unchanged to the page's refund callback.
				String result = (String) msg.obj;
				webview.loadUrl("javascript:"+callbackfunction+"("+result+")");
				break;
			case VIEW_CHANGE:
				// The dialog is built from show_type, and each button uses the fields stored by
				// wechatShare. weixinshare sends to a chat with flag 2 and to the timeline with
				// flag 1.
				final ShareDialog shareDialog = new ShareDialog(context,show_type);
				shareDialog.show();
				shareDialog.setClicklistener(new ShareDialog.ClickListenerInterface() {
					
					@Override
					public void shareweixin() {
						weixinshare(2,title,desc,url,target_url);
						shareDialog.dismiss();
					}
					
					@Override
					public void sharemessage() {
						// Opens the SMS composer with desc as the body and no recipient.
						Uri smsToUri = Uri.parse("smsto:");
						Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
						mIntent.putExtra("sms_body", desc);
						context.startActivity(mIntent);
						shareDialog.dismiss();
					}
					
					@Override
					public void sharecirclefriends() {
						weixinshare(1, title, desc, url, target_url);
						shareDialog.dismiss();
					}

					@Override
					public void sharecancle() {
						shareDialog.dismiss();
					}
				});
				break;
			case PICCOUNT_SETTING:
				// An empty gym name leaves the title untouched. A non-empty count shows as 共N张, so
				// count "12" gives 共12张. An empty count copies the gym name into the search box
				// instead.
				if(!"".equals(gymname)){
					titletv.setVisibility(View.VISIBLE);
					titletv.setText(gymname);
				}
				if(!"".equals(count)){
					titlerighttv.setVisibility(View.VISIBLE);
					titlerighttv.setText("共"+count+"张");
				}else{
					searchkeywordet.setText(gymname);
				}
				break;
			case APPLY_REFUND_REQUEST:
				// The refund request starts here with the arguments applyRefund stored.
				applymoney(applyrefund_ids,applyrefund_orderid);
				break;
			case DIALOG_MSG_SURE:
				// Confirm answers the page with ret 0 and cancel with ret 1, both built from the
				// envelope strings, e.g. {"ret":0,"info":"","data":[]}.
				webview.loadUrl("javascript:"+dialogback+"("+wxshareparam_prifix+"0"+wxshareparam_suffix+")");
				break;
			case DIALOG_MSG_CANCLE:
				webview.loadUrl("javascript:"+dialogback+"("+wxshareparam_prifix+"1"+wxshareparam_suffix+")");
				break;
			default:
				break;
			}
		};
	};
	 
	
	/**
	 * 加入收藏
	 */
    String addcol_url = "/api/collect/addCollect";
    // Last collect response, kept for the ADDCOLLECT_FLAG case to pass to the page.
    String addcolinfo;
    
    @JavascriptInterface
	public void addcol(String gym_id,String callback) {
    	System.out.println(url+"---addcol");
    	// Appending "" turns a null id into "null". The id is kept so the login listener below can
    	// use it later.
    	h5gym_id = gym_id+"";
    	callfunction = callback;
    	userinfomap = BaseUtil.getUserinfo();
    	// If the user is logged in, the request is sent now. Otherwise LoginActivity is opened
    	// with a listener that re-reads the user info and retries with the new user id once login
    	// returns.
    	if(!userinfomap.isEmpty()){
        	addcollect(userinfomap.get("userid"), gym_id);
    	}else{
    		Intent it = new Intent(context,LoginActivity.class);
    		it.putExtra("from", "H5");
    		LoginActivity.setWakeUpListener(new WakeUpListener() {
				
				@Override
				public void goBackWebViewPublic() {
					userinfomap = BaseUtil.getUserinfo();
			    	addcollect(userinfomap.get("userid"), h5gym_id);
				}
			});
    		context.startActivity(it);
    	}

	}
    
    // Reloads the locations, user info and package info so the Cookie header reflects the current
    // state. The header is added only when both a user and a location are stored.
    public void addcollect(String user_id,String gym_id){
		String url = Constant.URL_PREFIX+addcol_url;
    	
    	AjaxParams params = AfinalParams.addCollectParams(user_id, gym_id);
    	locationlist = db.findAll(LocationInfoDb.class);
    	userinfomap = BaseUtil.getUserinfo();
    	//*************************获取版本号*******************************
        /**
         * 获取PackageManager的实例
         */
        manager  = context.getPackageManager();  
		// 得到PackageInfo对象，封装了一些软件包的信息在其中  
        try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(!userinfomap.isEmpty()&&locationlist.size()>0){
			fh.addHeader("Cookie","PHPSESSID="+userinfomap.get("phpsessionid")+";skey="+userinfomap.get("skey")+";latitude="+locationlist.get(0).getGeoLat()+";longitude="+locationlist.get(0).getGeoLng()
	    			+";city_id="+locationlist.get(0).getCityid()+";city_name="+locationlist.get(0).getCityName()+
	    			";soft_version=fitness_android_"+userinfomap.get("version")+"_"+info.versionCode+";leka_userinfo="+userinfomap.get("leka_userinfo")+";toh5from=lekaapp;expires=86400*10000;domain=api.gymhub.example;path=/;");
		}
    	fh.post(url, params, new AjaxCallBack<Object>() {

    		@Override
    		public void onSuccess(Object t) {
    			super.onSuccess(t);
    			// Saved in a field as well as the message, because the ADDCOLLECT_FLAG case reads
    			// the field.
    			addcolinfo = t.toString();
    			Message msg = new Message();
    			msg.what = ADDCOLLECT_FLAG;
    			msg.obj = addcolinfo;
    			mHandler.sendMessage(msg);
    		}

    		@Override
    		public void onFailure(Throwable t, int errorNo, String strMsg) {
    			super.onFailure(t, errorNo, strMsg);
    			ToastUtil.showimage(context);
    		}
    	});
	}
	    
    /**
     * 支付微信部分
     */
    public void Wxpay() {
		// 将该app注册到微信
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		
		req = new PayReq();
		Log.e("wxpay", wxorderinfo.getData().get("appid"));
		Log.e("wxpay", wxorderinfo.getData().get("partnerid"));
		Log.e("wxpay", wxorderinfo.getData().get("prepayid"));
		Log.e("wxpay", wxorderinfo.getData().get("noncestr"));
		Log.e("wxpay", wxorderinfo.getData().get("timestamp"));
		Log.e("wxpay", wxorderinfo.getData().get("sign"));
		req.appId = wxorderinfo.getData().get("appid");
		req.partnerId = wxorderinfo.getData().get("partnerid");
		req.prepayId = wxorderinfo.getData().get("prepayid");
		req.packageValue = wxorderinfo.getData().get("package");
		req.nonceStr = wxorderinfo.getData().get("noncestr");
		req.timeStamp = wxorderinfo.getData().get("timestamp");
		req.sign = wxorderinfo.getData().get("sign");

		// The app id from the order is registered before the request is sent.
		msgApi.registerApp(wxorderinfo.getData().get("appid"));
		msgApi.sendReq(req);

	}
	    
    /**
     * 退款
     * @param order_id
     * @param ids
     * @param callback
     */
	String applyrefund_url = "/api/refund/addrefund";
    @JavascriptInterface
	public void applyRefund(String order_id,String ids,String callback) {
		System.out.println(order_id+"==="+ids+"---"+callback);
		// Only stores the arguments and defers the request to mHandler (APPLY_REFUND_REQUEST).
		// Appending "" turns a null id into "null".
		callbackfunction = callback;
		applyrefund_ids = ids+"";
		applyrefund_orderid = order_id+"";
		mHandler.sendEmptyMessage(APPLY_REFUND_REQUEST);
	}
    
    // Adds no Cookie header of its own. A successful response goes to mHandler as APPLY_REFUND,
    // which shows the toast and calls the page.
    public void applymoney(String ids,String order_id){
    	AjaxParams params = AfinalParams.applyRefund(ids,order_id);
    	String url = Constant.URL_PREFIX+applyrefund_url;
    	fh.post(url, params, new AjaxCallBack<Object>() {

    		@Override
    		public void onSuccess(Object t) {
    			super.onSuccess(t);
    			System.out.println(t.toString());
    			Message msg = new Message();
    			msg.what = APPLY_REFUND;
    			msg.obj = t.toString();
    			mHandler.sendMessage(msg);
    		}

    		@Override
    		public void onFailure(Throwable t, int errorNo, String strMsg) {
    			super.onFailure(t, errorNo, strMsg);
    			ToastUtil.show(context, "请检查网络连接");
    		}
    	});
    }
    
    /**
     * 取消退款
     * @param order_id
     * @param card_ids
     * @param callback
     */
    String cancelrefund_url = "/api/refund/cancelrefund";
	@JavascriptInterface
	public void cancelrefund(String order_id,String card_ids,String callback) {
		// Unlike applyRefund, posts straight away. On success it shows a toast without checking
		// ret and passes the raw response to the stored callback.
		cancelrefundcallback = callback;
		AjaxParams params = AfinalParams.cancelrefund(order_id, card_ids);
		String url = Constant.URL_PREFIX+cancelrefund_url;
		fh.post(url, params, new AjaxCallBack<Object>() {

    		@Override
    		public void onSuccess(Object t) {
    			super.onSuccess(t);
    			ToastUtil.showimagesecc(context, "取消退款成功");
    			webview.loadUrl("javascript:"+cancelrefundcallback+"("+t.toString()+")");
    		}

    		@Override
    		public void onFailure(Throwable t, int errorNo, String strMsg) {
    			super.onFailure(t, errorNo, strMsg);
    			ToastUtil.showimage(context);
    		}
    	});
	}
	    
	/**
	 * 取消未支付订单
	 */
	String cancleorder_url = "/api/order/cancleOrder";
	@JavascriptInterface
	public void cancleOrder(String order_id,String callback) {
		cancleordercallback = callback;
		String url = Constant.URL_PREFIX+cancleorder_url;
    	AjaxParams params = AfinalParams.cancelorder(order_id);
    	// This request's Cookie header carries only the session and key.
    	fh.addHeader("Cookie","PHPSESSID="+userinfomap.get("phpsessionid")+";skey="+userinfomap.get("skey"));
    	fh.post(url, params, new AjaxCallBack<Object>() {

    		@Override
    		public void onSuccess(Object t) {
    			// This first toast appears for any response. Then ret "0" shows it again and calls
    			// the page callback, while any other ret shows the server's info.
    			ToastUtil.showimagesecc(context, "取消订单成功");
    			PublicReuslt result = AnalysisJson.anysisPublicJsonString(t.toString());
    			if("0".equals(result.getRet())){
    				ToastUtil.showimagesecc(context, "取消订单成功");
    				webview.loadUrl("javascript:"+cancleordercallback+"("+t.toString()+")");
    			}else{
    				ToastUtil.showimagesecc(context, result.getInfo());
    			}
    			
    		}

    		@Override
    		public void onFailure(Throwable t, int errorNo, String strMsg) {
    			super.onFailure(t, errorNo, strMsg);
    			ToastUtil.showimage(context);
    		}
    	});
		
	}
	    
    /**
     * 分享（微信）
     */
	
		public void weixinshare(int flag,String title,String desc,String url,String target_url){
			System.out.println("flag="+flag+";title="+title+";desc="+desc+";url="+url+";target_url"+target_url);
			// Registered with the app id from Constant, unlike the id-less msgApi used for the pay
			// checks.
			IWXAPI wxApi = WXAPIFactory.createWXAPI(context, Constant.WX_APP_ID, true);
			wxApi.registerApp(Constant.WX_APP_ID);
			WXMediaMessage msg = null;
			if("".equals(target_url)){
				// 初始化一个WXTextObject对象
				WXTextObject textObj = new WXTextObject();
				textObj.text = desc;
				// 用WXTextObject对象初始化一个WXMediaMessage对象
				msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = desc;
			}else{
				//用WXWebpageObject对象初始化一个WXMediaMessage对象
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = target_url;
				msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = desc;
				Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				msg.setThumbImage(thumb);
			}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is the current time in milliseconds.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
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
			default:
				break;
			}
			
			wxApi.sendReq(req);
		}
	
    /**
     * 分享对话框
     */
	@JavascriptInterface
	public void wechatShare(String show_type_js,String title_js,String desc_js,String url_js,String target_url_js,String callback_js) {
		// Called on the script thread, so it only stores the arguments and posts VIEW_CHANGE.
		// Appending "" turns a null show_type into "null". Setting url replaces the page url that
		// ADDCOLLECT_FLAG later splits.
		show_type = show_type_js+"";
		title = title_js;
		desc = desc_js;
		url = url_js;
		target_url = target_url_js;
		wxsharecallback = callback_js;
		mHandler.sendEmptyMessage(VIEW_CHANGE);
	}
	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the host window's alpha, from 0.0 (fully transparent) to 1.0 (opaque).
		WindowManager.LayoutParams lp = ((Activity) context)
				.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) context).getWindow().setAttributes(lp);
	}
	
	@JavascriptInterface
	public void buysuccess(){
		Log.e("buydetail", "lekavoucher");
		// Opens the voucher list for the user id set in setWebViewBaseSetting; it is null if no
		// user was stored then.
		Intent it = new Intent(context,LekaVoucherListActivity.class);
		it.putExtra("user_id", user_id);
		context.startActivity(it);
	}
	
	@JavascriptInterface
	public void buycontinue(){
		Log.e("buydetail", "mainactivity");
		//第一次返回主页，切换城市的再次获取
		Constant.INIT_FLAG_CITY = true;
		//第一次返回主页更新关注数据
		Constant.INIT_FLAG_FOCUS = true;
		//第一次返回主页运动和瑜伽场馆
		Constant.INIT_FLAG_GYM = true;
		//第一次返回主页更新用户token
		Constant.INIT_FLAG_TOKEN = true;
		// The four flags are set before MainActivity opens so its next start reloads city, follow,
		// gym and token data.
		Intent it = new Intent(context,MainActivity.class);
		context.startActivity(it);
	}
	
	@JavascriptInterface
	public void phonecall(String phoneNum){
		// The whole argument is parsed as the URI, so the page must pass a full tel: URI.
		// ACTION_CALL dials at once and needs the call-phone permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNum + ""));
	     context.startActivity(intent);
	}

	@JavascriptInterface
	public void choosedialog(String title,String callback){
		// Both buttons post to mHandler, which calls dialogback with ret 0 for confirm and 1 for
		// cancel.
		dialogback = callback;
		AlertDialog.Builder aDialog = new AlertDialog.Builder(context);
        aDialog.setTitle(title);
        //弹出对话框
        aDialog.setPositiveButton("确认", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){
            	mHandler.sendEmptyMessage(DIALOG_MSG_SURE);
            }
        });

        aDialog.setNegativeButton("取消",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){
            	mHandler.sendEmptyMessage(DIALOG_MSG_CANCLE);
            }
        });
        aDialog.show();
	}
	
	/**
	 * 登录
	 * @param callback
	 */
	@JavascriptInterface
	public void login(String callback){
		// The listener reruns setWebViewBaseSetting so the WebView cookies carry the new session,
		// then tells the page ret 0.
		logincallback = callback;
		Intent it = new Intent(context,LoginActivity.class);
		it.putExtra("from", "H5");
		LoginActivity.setWakeUpListener(new WakeUpListener() {
			
			@Override
			public void goBackWebViewPublic() {
				setWebViewBaseSetting(url,load_public);
				webview.loadUrl("javascript:"+logincallback+"("+wxshareparam_prifix+"0"+wxshareparam_suffix+")");
			}
		});
		
		context.startActivity(it);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 5001 also reports ret 0 to the stored login callback.
		if (resultCode == 5001) {
			webview.loadUrl("javascript:"+logincallback+"("+wxshareparam_prifix+"0"+wxshareparam_suffix+")");
		}
	}
	
	/**
	 * 判断是否安装微信应用或版本是否不支持微信支付，未安装则提示安装
	 * @param context
	 * @param msgApi
	 * @return
	 */
	private boolean isWXAppInstalledAndSupported(Context context,
			IWXAPI msgApi) {
		// WeChat must be both installed and able to support the API.
		boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();

		if (!sIsWXAppInstalledAndSupported) {
			ToastUtil.show(context, "请先安装微信客户端");
		}

		return sIsWXAppInstalledAndSupported;
	}
	
	String notlogin = "{\"ret\":-1,\"info\":\"未登录\",\"data\":[]}";
	// The two halves of a JSON envelope placed around a ret value. For example, prefix + "1" +
	// suffix gives {"ret":1,"info":"","data":[]}.
	String wxshareparam_prifix = "{\"ret\":";
	String wxshareparam_suffix = ",\"info\":\"\",\"data\":[]}";
	/**
	 * 定位
	 * @param callback
	 */
	@JavascriptInterface
	public void location(String callback){
		locationcallback = callback;
		// Reopens the database and reloads the records on every call, so a location saved after
		// construction is seen.
		db = FinalDb.create(context);
		locationlist = db.findAll(LocationInfoDb.class);
		// 还没有定位过时回复ret=1
		final String result;
		if(locationlist.size()==0){
			result = wxshareparam_prifix+"1"+wxshareparam_suffix;
		}else{
			double geoLat = locationlist.get(0).getGeoLat();
			double geoLng = locationlist.get(0).getGeoLng();
			String cityid = locationlist.get(0).getCityid();
			String cityname = locationlist.get(0).getCityName();
			String prefix = "{\"ret\":0,\"info\":\"\",\"data\":[{";
			String suffix ="}]}";
			// For example, city id 10, name Shanghai, lat 31.2 and lng 121.5 give
			// {"ret":0,"info":"","data":[{"cityid":"10","cityname":"Shanghai","lat":"31.2","lng":"121.5"}]}.
			String content = "\"cityid\":\""+cityid+"\",\"cityname\":\""+cityname+
					"\",\"lat\":\""+geoLat+"\",\"lng\":\""+geoLng+"\"";
			result = prefix+content+suffix;
		}
        // 网页在自己的线程里调用，WebView在主线程里用
        webview.post(new Runnable() {
        	public void run() {
        		webview.loadUrl("javascript:"+locationcallback+"("+result+")");
        	}
        });
	}
	
	
	
	/**
	 * 微信请求与分享结果回调
	 */
	class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	    private IWXAPI api;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        // handleIntent dispatches the intent to onReq or onResp, with this object as the
	        // handler.
	        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, false);
	        api.handleIntent(getIntent(), this);
	        super.onCreate(savedInstanceState);
	    }
	    @Override
	    protected void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        // Replaces the stored intent so goToGetMsg copies the extras of the newest one.
	        this.setIntent(intent);
	        api.handleIntent(intent, this);
	    }
	    @Override
	    public void onReq(BaseReq req) {
	        // Request types 3 and 4 go to the helpers below; all other types are ignored.
	        switch (req.getType()) {
	            case 3:
	                goToGetMsg();       
	                break;
	            case 4:
	                goToShowMsg((ShowMessageFromWX.Req) req);
	                break;
	            default:
	                break;
	        }
	    }
	    @Override
	    public void onResp(BaseResp resp) {
	        Log.e("wx", String.valueOf(resp.errCode));
	        // errCode takes the place of ret in the envelope, so errCode 0 gives
	        // {"ret":0,"info":"","data":[]}.
	        webview.loadUrl("javascript:"+wxsharecallback+"("+wxshareparam_prifix+resp.errCode+wxshareparam_suffix+")");
	    }
	    
	    private void goToGetMsg() {
	        // Forwards every extra of the incoming intent to MainActivity, then closes this
	        // screen.
	        Intent intent = new Intent(this, MainActivity.class);
	        intent.putExtras(getIntent());
	        startActivity(intent);
	        finish();
	    }
	    
	    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
	        WXMediaMessage wxMsg = showReq.message;
	        // The cast requires the message's mediaObject to be a WXAppExtendObject; after reading
	        // it, MainActivity opens and this screen closes.
	        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
	        
	        StringBuffer msg = new StringBuffer();
	        msg.append("description: ");
	        msg.append(wxMsg.description);
	        msg.append("\n");
	        msg.append("extInfo: ");
	        msg.append(obj.extInfo);
	        msg.append("\n");
	        msg.append("filePath: ");
	        msg.append(obj.filePath);
	        
	        Intent intent = new Intent(this, MainActivity.class);
	        startActivity(intent);
	        finish();
	    }
	}
	
	
	// Inner Activity that receives WeChat pay results. Any response of type 5 opens the order
	// detail for Constant.ORDER_ID, whatever its errCode.
	class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

		private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

		private IWXAPI api;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Created with the app id from Constant, and handleIntent routes the incoming intent
			// to onResp.
			api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
			api.handleIntent(getIntent(), this);
		}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			setIntent(intent);
			api.handleIntent(intent, this);
		}

		@Override
		public void onReq(BaseReq req) {
		}

		@Override
		public void onResp(BaseResp resp) {
			Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);

			// 5为微信支付回调
			if (resp.getType() == 5) {
				Intent it = new Intent(context,BuyDetailActivity.class);
				it.putExtra("id",Constant.ORDER_ID);
				context.startActivity(it);
			}
		}
	}
	
	
}
