/*
 * Shows a gym page in a WebView, using the shared gyminfo layout for the header, the offline panel
 * and the retry button. onCreate binds the views through init, picks the page address from the
 * launching intent, hands the WebView, header views, progress dialog and address to WebViewPublic,
 * then either loads the page or shows the offline panel. The url and netmanager fields set there
 * are reused by the retry button. The Back key and both header back buttons step back through the
 * WebView history before closing the activity.
 */
package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "HandlerLeak" })
public class GymActivity  extends Activity implements View.OnClickListener{
private RelativeLayout headbackrl,backiv,clickrefushrl,webviewrl,headsearchll;
private LinearLayout networkll;
private WebView gymwv;
private String url;
private ImageView searchbackiv,shareiv;
private NetManager netmanager;
private ClearEditText searchkeyword;
private TextView searchtv,titletv,titlerighttv;
private CustomProgressDialog load;
private String gymdetail_url = "/mpage/gym/detail";
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gyminfo);
		// init must run first, because the header views passed to WebViewPublic and the offline
		// panel used below are looked up there.
		init();
		load = new CustomProgressDialog(GymActivity.this, "加载中，请稍等。。。");
		// Not cancelable, so a Back press cannot dismiss the loading dialog.
		load.setCancelable(false);
		Intent it = this.getIntent();
		String product_id = it.getStringExtra("product_id");
		String product_url = it.getStringExtra("url");
		// "".equals(null) is false, so the null check is what keeps a missing extra out; only a
		// non-empty value is used.
		if(!"".equals(product_url)&&product_url != null)
		{
			url = product_url;
		}
		// This is checked after the url extra, so a product id wins when both are present: id 42
		// gives URL_PREFIX + "/mpage/gym/detail?id=42&from=lekaapp". With neither extra, url stays
		// null.
		if(!"".equals(product_id)&&product_id != null)
		{
			url = Constant.URL_PREFIX+gymdetail_url+"?id="+product_id+"&from=lekaapp";
		}
		System.out.println(url+"----");
		gymwv = (WebView)findViewById(R.id.gyminfo);
		WebViewPublic wvp = new WebViewPublic(GymActivity.this, gymwv, titletv, searchkeyword, headsearchll, headbackrl, shareiv, titlerighttv);
		wvp.setWebViewBaseSetting(url,load);
		netmanager = new NetManager(GymActivity.this);
				// Offline, nothing is loaded, and the offline panel replaces the web area until a
				// retry succeeds.
				if(netmanager.isOpenNetwork())
			{
				gymwv.loadUrl(url);
			}else
			{
				networkll.setVisibility(View.VISIBLE);
				webviewrl.setVisibility(View.GONE);
			}
	}
	// 返回键先回退网页，其余按键（删除键除外）关闭页面
	@Override
	public boolean onKeyDown(final int keyCoder, final KeyEvent event) {
			// Back with WebView history goes one page back and consumes the key; Delete and every
			// other key go to the framework.
			if (keyCoder == KeyEvent.KEYCODE_BACK && gymwv.canGoBack()) {
				gymwv.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			}else if (keyCoder == KeyEvent.KEYCODE_DEL) {
				return super.onKeyDown(keyCoder, event);
			}
		
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCoder, event);
	}
	
	private void init(){
		
		headsearchll = (RelativeLayout) findViewById(R.id.head_search);
		headbackrl = (RelativeLayout) findViewById(R.id.head_back);
		backiv = (RelativeLayout) findViewById(R.id.back_gymdetail_gym);
		networkll = (LinearLayout) findViewById(R.id.notnotwork);
		clickrefushrl = (RelativeLayout) findViewById(R.id.click_refush);
		webviewrl = (RelativeLayout) findViewById(R.id.webview_display);
		searchbackiv = (ImageView) findViewById(R.id.search_back);
		shareiv = (ImageView) findViewById(R.id.title_share);
		titletv = (TextView) findViewById(R.id.webview_title);
		searchkeyword = (ClearEditText) findViewById(R.id.search_keyword);
		searchtv = (TextView)findViewById(R.id.search_start);
		titlerighttv = (TextView)findViewById(R.id.title_text);
				
		searchtv.setOnClickListener(this);
		clickrefushrl.setOnClickListener(this);
		backiv.setOnClickListener(this);
		searchbackiv.setOnClickListener(this);
		shareiv.setOnClickListener(this);
		
		// This screen shows the plain back header instead of the search bar, and hides the share
		// icon and web title.
		headsearchll.setVisibility(View.GONE);
		headbackrl.setVisibility(View.VISIBLE);
		shareiv.setVisibility(View.GONE);
		titletv.setVisibility(View.GONE);
	}
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back_gymdetail_gym:
			if (gymwv.canGoBack()) {
				gymwv.goBack(); // goBack()表示返回WebView的上一页面
			} else{
				finish();
			}
			break;
		case R.id.title_share:
			gymwv.loadUrl("searchwvurl");
			break;
		case R.id.search_back:
			if (gymwv.canGoBack()) {
				gymwv.goBack(); // goBack()表示返回WebView的上一页面
			} else{
				finish();
			}
			break;
		case R.id.search_start:
			if (!"".equals(searchkeyword.getText().toString())) {
				gymwv.loadUrl("searchwvurl");
			}
			break;
		// Checks the network again on each tap. When connected, it restores the web area and
		// reloads the url chosen in onCreate; otherwise it only shows a toast.
		case R.id.click_refush:
			if(netmanager.isOpenNetwork())
			{
				networkll.setVisibility(View.GONE);
				webviewrl.setVisibility(View.VISIBLE);
				gymwv.loadUrl(url);
			}else
			{
				ToastUtil.showimage(GymActivity.this);
			}
			break;

		default:
			break;
		}

	}
}
