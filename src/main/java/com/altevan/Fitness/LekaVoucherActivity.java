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

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "HandlerLeak" })
public class LekaVoucherActivity extends Activity implements View.OnClickListener{
private RelativeLayout headbackrl,backiv,clickrefushrl,webviewrl,headsearchll;
private LinearLayout networkll;
private ImageView searchbackiv,shareiv;
private ClearEditText searchkeyword;
private TextView searchtv,titletv,titlerighttv;
private String voucher_url = "/mpage/gym/my_leka";
private WebView voucherwv;
private CustomProgressDialog load;
private String url;
private NetManager netmanager;
// Together with the suffix, frames a value as {"ret":<value>,"info":"","data":[]}; a value of 0
// gives {"ret":0,"info":"","data":[]}.
String wxshareparam_prifix = "{\"ret\":";
String wxshareparam_suffix = ",\"info\":\"\",\"data\":[]}";
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gyminfo);
		init();
		voucherwv = (WebView)findViewById(R.id.gyminfo);
		load = new CustomProgressDialog(LekaVoucherActivity.this, "加载中，请稍等。。。");
		// Not cancelable, so Back cannot dismiss the loading dialog.
		load.setCancelable(false);
		// There is no query yet, so from is added with ?, giving URL_PREFIX +
		// "/mpage/gym/my_leka?from=lekaapp".
		url = Constant.URL_PREFIX+voucher_url+"?from=lekaapp";
		netmanager = new NetManager(LekaVoucherActivity.this);
		WebViewPublic wvp = new WebViewPublic(LekaVoucherActivity.this, voucherwv, titletv, searchkeyword, headsearchll, headbackrl, shareiv, titlerighttv);
		wvp.setWebViewBaseSetting(url,load);
		// Offline, nothing is loaded; the offline panel replaces the web area and url waits for
		// the retry button.
		if(netmanager.isOpenNetwork())
			{
				voucherwv.loadUrl(url);
			}else
			{
				networkll.setVisibility(View.VISIBLE);
				webviewrl.setVisibility(View.GONE);
			}
	}
	// 返回键先回退网页，其余按键（删除键除外）关闭页面
	@Override
	public boolean onKeyDown(final int keyCoder, final KeyEvent event) {
			// Back with history steps one page back and consumes the key; Delete and other keys go
			// to the framework.
			if (keyCoder == KeyEvent.KEYCODE_BACK && voucherwv.canGoBack()) {
				voucherwv.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			}else if (keyCoder == KeyEvent.KEYCODE_DEL) {
				return super.onKeyDown(keyCoder, event);
			}
		
		// Back with no history left closes the activity.
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCoder, event);
	}
	
	private void init(){
		networkll = (LinearLayout) findViewById(R.id.notnotwork);
		clickrefushrl = (RelativeLayout) findViewById(R.id.click_refush);
		webviewrl = (RelativeLayout) findViewById(R.id.webview_display);
		headsearchll = (RelativeLayout) findViewById(R.id.head_search);
		headbackrl = (RelativeLayout) findViewById(R.id.head_back);
		backiv = (RelativeLayout) findViewById(R.id.back_gymdetail_gym);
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
		
		// Shows the plain back header and hides the share icon. Unlike the other screens, the
		// title view stays visible and gets a fixed title.
		headsearchll.setVisibility(View.GONE);
		headbackrl.setVisibility(View.VISIBLE);
		shareiv.setVisibility(View.GONE);
		titletv.setText("健身券");
	}
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back_gymdetail_gym:
			if (voucherwv.canGoBack()) {
				voucherwv.goBack(); // goBack()表示返回WebView的上一页面
			} else{
				finish();
			}
			break;
		case R.id.title_share:
			System.out.println(11111111);
			// Runs LEKASharetoWX in the currently loaded page, so it only has an effect if that
			// page defines the function.
			voucherwv.loadUrl("javascript:LEKASharetoWX()");
			break;
		case R.id.search_back:
			if (voucherwv.canGoBack()) {
				voucherwv.goBack(); // goBack()表示返回WebView的上一页面
			} else{
				finish();
			}
			break;
		case R.id.search_start:
			if (!"".equals(searchkeyword.getText().toString())) {
				voucherwv.loadUrl("searchwvurl");
			}
			break;
		case R.id.click_refush:
			// Checks the network on each tap; when connected it restores the web area and reloads
			// the voucher url, otherwise it shows a toast.
			if(netmanager.isOpenNetwork())
			{
				networkll.setVisibility(View.GONE);
				webviewrl.setVisibility(View.VISIBLE);
				voucherwv.loadUrl(url);
			}else
			{
				ToastUtil.showimage(LekaVoucherActivity.this);
			}
			break;

		default:
			break;
		}

	}
}
