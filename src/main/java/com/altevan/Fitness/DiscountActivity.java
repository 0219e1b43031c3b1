/*
 * Shows the user's coupon page in a WebView inside a shared header layout, with a fallback panel
 * when no network is found. onCreate finds the WebView and binds the header views through init. It
 * builds the url from Constant.URL_PREFIX, the coupon path and a "from=clubapp" query, and lets
 * WebViewPublic set up the WebView with a loading dialog. It then loads the page or shows the
 * offline panel. Back presses walk WebView history before closing, and tapping the offline panel
 * retries the same url.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.CustomProgressDialog;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.view.WebViewPublic;
import com.altevan.Fitness.welcome.NetManager;

/**
 * 类 名 称：DiscountActivity 
 * 内容摘要：优惠券
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class DiscountActivity extends Activity implements View.OnClickListener {
	//没有网络时的view
	private LinearLayout networkll;
	// Tap target inside the offline panel; onClick retries the load from it.
	private RelativeLayout clickrefushrl;
	//网页显示view
	private RelativeLayout webviewrl;
	
	//头部公用布局
	private RelativeLayout headsearchll,headbackrl;
	//公用头部
	private RelativeLayout backiv;
	private ImageView searchbackiv,shareiv;
	private TextView titletv,titlerighttv;
	// A plain EditText here; its text gates the search button in onClick.
	private EditText searchkeyword;
	private TextView searchtv;
	
	
	private WebView discountwv;
	private CustomProgressDialog load;
	private String url;
	// Path joined after Constant.URL_PREFIX to form url, reused by the retry handler.
	private String discount_url="/mpage/gym/my_coupon";
	private NetManager netmanager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gyminfo);
		discountwv=(WebView)findViewById(R.id.gyminfo);
		
		// Must run before WebViewPublic is constructed, since that constructor receives the header
		// views init assigns.
		init();
		load=new CustomProgressDialog(this, "加载中，请稍等。。。");
		// Not cancelable, so pressing back while the page loads does not close the dialog.
		load.setCancelable(false);
		url=Constant.URL_PREFIX+discount_url+"?from=clubapp";
		
		WebViewPublic wvp=new WebViewPublic(this, discountwv, titletv, searchkeyword, headsearchll, headbackrl, shareiv, titlerighttv);
		wvp.setWebViewBaseSetting(url, load);
		netmanager=new NetManager(this);
		// Without a network no request is made; the web panel stays hidden until a retry finds
		// one.
		if(netmanager.isOpenNetwork()){
			discountwv.loadUrl(url);
		}else{
			networkll.setVisibility(View.VISIBLE);
			webviewrl.setVisibility(View.GONE);
		}
	}
	//返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first. With no history, back closes the page. Delete
		// and any other key leave the page open, so erasing text in the search box does not close
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK && discountwv.canGoBack()) {
			discountwv.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			//删除键不关闭页面
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}  
	
	// Binds the views, registers this activity for clicks on the search, retry, back and share
	// views, and sets the header to back mode titled for coupons.
	private void init(){
		networkll=(LinearLayout)findViewById(R.id.notnotwork);
		clickrefushrl=(RelativeLayout)findViewById(R.id.click_refush);
		webviewrl=(RelativeLayout)findViewById(R.id.webview_display);
		headsearchll=(RelativeLayout)findViewById(R.id.head_search);
		headbackrl=(RelativeLayout)findViewById(R.id.head_back);
		//公共
		backiv=(RelativeLayout)findViewById(R.id.back_gymdetail_gym);
		searchbackiv=(ImageView)findViewById(R.id.search_back);
		shareiv=(ImageView)findViewById(R.id.title_share);
		titletv=(TextView)findViewById(R.id.webview_title);
		searchkeyword=(EditText)findViewById(R.id.search_keyword);
		searchtv=(TextView)findViewById(R.id.search_start);
		titlerighttv=(TextView)findViewById(R.id.title_text);
		
		searchtv.setOnClickListener(this);
		clickrefushrl.setOnClickListener(this);
		backiv.setOnClickListener(this);
		searchbackiv.setOnClickListener(this);
		shareiv.setOnClickListener(this);
		
		headsearchll.setVisibility(View.GONE);
		headbackrl.setVisibility(View.VISIBLE);
		shareiv.setVisibility(View.GONE);
		titletv.setText("优惠券");
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_gymdetail_gym:
			// Header back steps back in WebView history when possible, otherwise closes the
			// activity, matching onKeyDown.
			if (discountwv.canGoBack()) {
				discountwv.goBack();
			} else {
				finish();
			}
			break;
		case R.id.title_share:
			discountwv.loadUrl("searchwvurl");
			break;
		case R.id.search_back:
			if(discountwv.canGoBack()){
				discountwv.goBack();
			}else{
				finish();
			}
			break;
		case R.id.search_start:
			// Empty keyword text leaves the page unchanged.
			if(!"".equals(searchkeyword.getText().toString())){
				discountwv.loadUrl("searchwvurl");
			}
			break;
		case R.id.click_refush:
			// Retry restores the web panel and reloads url only when a network is present;
			// otherwise a toast shows.
			if (netmanager.isOpenNetwork()) {
				networkll.setVisibility(View.GONE);
				webviewrl.setVisibility(View.VISIBLE);
				discountwv.loadUrl(url);
			} else {
				ToastUtil.showimage(DiscountActivity.this);
			}
		default:
			break;
		}
	}
}
