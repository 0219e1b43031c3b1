/*
 * Shows the user's order page in a WebView, using the shared layout and header that WebViewPublic
 * configures. The header views have to be found before WebViewPublic is built. The page loads only
 * when NetManager reports a network; otherwise an offline panel appears, and tapping refresh
 * checks again and loads. Both the header back button and the system back key walk the web history
 * before closing the activity.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.CustomProgressDialog;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.view.ClearEditText;
import com.altevan.Fitness.view.WebViewPublic;
import com.altevan.Fitness.welcome.NetManager;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled","HandlerLeak"})
public class MyOrderActivity extends Activity implements View.OnClickListener{
	private WebView myorderwv;
	private CustomProgressDialog load;
	private ImageView searchbackiv,shareiv;
	private TextView searchtv,titletv,titlerighttv;
	private RelativeLayout headbackrl,backiv,clickrefushrl,webviewrl,headsearchll;
	private ClearEditText searchkeyword;
	private LinearLayout networkll;
	private String url;
	private NetManager netmanager;
	// Appended to Constant.URL_PREFIX, with from=lekaapp added as a query parameter, to form the
	// page URL.
	private String myorder_url = "/mpage/gym/my_order";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gyminfo);
		// Has to come before WebViewPublic is constructed, because the header views it receives
		// are assigned here.
		init();
		myorderwv = (WebView) findViewById(R.id.gyminfo);
		load = new CustomProgressDialog(this, "加载中，请稍等。。。");
		load.setCancelable(false);
		url = Constant.URL_PREFIX+myorder_url+"?from=lekaapp";
		WebViewPublic wvp = new WebViewPublic(this, myorderwv, titletv,
				searchkeyword, headsearchll, headbackrl, shareiv, titlerighttv);
		wvp.setWebViewBaseSetting(url, load);
		netmanager = new NetManager(this);
		if(netmanager.isOpenNetwork()){
			myorderwv.loadUrl(url);
		}else{
			networkll.setVisibility(View.VISIBLE);
			webviewrl.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while the page has history, so the user steps back through web pages.
		// With no history the activity finishes. All other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && myorderwv.canGoBack()) {
			myorderwv.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == 67) {
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		networkll = (LinearLayout) findViewById(R.id.notnotwork);
		clickrefushrl = (RelativeLayout) findViewById(R.id.click_refush);
		//网页
		webviewrl = (RelativeLayout) findViewById(R.id.webview_display);
		//查询层
		headsearchll = (RelativeLayout) findViewById(R.id.head_search);
		//返回层
		headbackrl = (RelativeLayout) findViewById(R.id.head_back);
		//返回单击
		backiv = (RelativeLayout) findViewById(R.id.back_gymdetail_gym);
		//图搜层返回单击
		searchbackiv = (ImageView) findViewById(R.id.search_back);
		shareiv = (ImageView) findViewById(R.id.title_share);
		// 标题
		titletv = (TextView) findViewById(R.id.webview_title);
		searchkeyword = (ClearEditText) findViewById(R.id.search_keyword);
		searchtv = (TextView) findViewById(R.id.search_start);
		titlerighttv = (TextView) findViewById(R.id.title_text);
		searchtv.setOnClickListener(this);
		backiv.setOnClickListener(this);
		clickrefushrl.setOnClickListener(this);
		searchbackiv.setOnClickListener(this);
		shareiv.setOnClickListener(this);
		// The layout is shared with the search pages, so the search header and share icon are
		// hidden and the back header is shown.
		headsearchll.setVisibility(View.GONE);
		headbackrl.setVisibility(View.VISIBLE);
		shareiv.setVisibility(View.GONE);
		titletv.setText("我的订单");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Acts like the system back key: steps back through web history first and finishes only
		// when none remains.
		case R.id.back_gymdetail_gym:
			if (myorderwv.canGoBack()) {
				myorderwv.goBack();
			} else {
				finish();
			}
			break;
		// 分享
		case R.id.title_share:
			myorderwv.loadUrl("searchwvurl");
			break;
		// 搜索
		case R.id.search_back:
			if (myorderwv.canGoBack()) {
				myorderwv.goBack();
			} else {
				finish();
			}
			break;
		case R.id.search_start:
			if (!searchkeyword.getText().toString().equals("")) {
				myorderwv.loadUrl("searchwvurl");
			}
			break;
		case R.id.click_refush:
			// Checks the network again on each tap. If it is up, the web layout is restored and
			// the page reloads; otherwise only a toast appears and the offline panel stays.
			if(netmanager.isOpenNetwork()){
				networkll.setVisibility(View.GONE);
				webviewrl.setVisibility(View.VISIBLE);
				myorderwv.loadUrl(url);
			}else{
				ToastUtil.showimage(this);
			}
			break;
		default:
		}
	}

}
