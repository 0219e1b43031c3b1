package com.altevan.Fitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.CustomProgressDialog;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.view.ClearEditText;
import com.altevan.Fitness.view.WebViewPublic;
import com.altevan.Fitness.welcome.NetManager;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class LekaSearchAcitivity extends Activity implements View.OnClickListener{
private RelativeLayout backiv,clickrefushrl,webviewrl,headsearchll,headbackrl;
private LinearLayout networkll;
private WebView searchwv;
private String url;
private ImageView searchbackiv,shareiv;
private NetManager netmanager;
private ClearEditText searchkeyword;
private TextView searchtv,titletv,titlerighttv;
// Already carries a query, so further parameters must be appended with & rather than ?.
private String search_url = "/mpage/gym/search?subfrom=index";
private String search_result = "/mpage/gym/search_result";
private CustomProgressDialog load;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gyminfo);
		init();
		searchwv = (WebView)findViewById(R.id.gyminfo);
		load = new CustomProgressDialog(LekaSearchAcitivity.this, "加载中，请稍等。。。");
		// Not cancelable, so Back cannot dismiss the loading dialog.
		load.setCancelable(false);
		// Gives URL_PREFIX + "/mpage/gym/search?subfrom=index&from=lekaapp". The field keeps this
		// start page for the retry button.
		url = Constant.URL_PREFIX+search_url+"&from=lekaapp";
		WebViewPublic wvp = new WebViewPublic(LekaSearchAcitivity.this, searchwv, titletv, searchkeyword, headsearchll, headbackrl, shareiv, titlerighttv);
		wvp.setWebViewBaseSetting(url,load);
		netmanager = new NetManager(LekaSearchAcitivity.this);
				if(netmanager.isOpenNetwork())
			{
				searchwv.loadUrl(url);
			}else
			{
				networkll.setVisibility(View.VISIBLE);
				webviewrl.setVisibility(View.GONE);
			}
	}
	// 返回键先回退网页，其余按键（删除键除外）关闭页面
	@Override
	public boolean onKeyDown(final int keyCoder, final KeyEvent event) {
			// Back with history steps one page back and consumes the key; Delete and other keys
			// reach the framework.
			if (keyCoder == KeyEvent.KEYCODE_BACK && searchwv.canGoBack()) {
				searchwv.goBack(); // goBack()表示返回WebView的上一页面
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
		
		// The reverse of the detail screens: the search bar is visible and the plain back header
		// is hidden.
		headsearchll.setVisibility(View.VISIBLE);
		headbackrl.setVisibility(View.GONE);
		shareiv.setVisibility(View.GONE);
	}
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back_gymdetail_gym:
			if (searchwv.canGoBack()) {
				searchwv.goBack(); // goBack()表示返回WebView的上一页面
			} else{
				finish();
			}
			break;
		case R.id.search_back:
			if (searchwv.canGoBack()) {
				searchwv.goBack(); // goBack()表示返回WebView的上一页面
			} else{
				finish();
			}
			break;
		case R.id.search_start:
			Editable e_key = searchkeyword.getText();
			String keyword = e_key.toString();
			
			// Skips an empty keyword, and one equal to the last submitted keyword, so repeating
			// the same search does nothing.
			if(!"".equals(keyword)&&!keyword.equals(Constant.SEARCH_KEYWORD))
			{
				// Stored before loading, so a second tap with the same text is ignored even while
				// the first search is still loading.
				Constant.SEARCH_KEYWORD = keyword;
				// 关键字作为转义后的JS字符串传入
				searchwv.loadUrl("javascript:LEKA_putSearchKeyword("+JSONObject.quote(keyword).replace("%", "\\u0025")+")");
				// Uri.encode percent-encodes the keyword for the query, so yoga class becomes
				// keyword=yoga%20class. This local url is scoped to the if block.
				String url = Constant.URL_PREFIX+search_result+"?keyword="+Uri.encode(keyword)+"&from=lekaapp";
				searchwv.loadUrl(url);
			}
			break;
		case R.id.click_refush:
			if(netmanager.isOpenNetwork())
			{
				networkll.setVisibility(View.GONE);
				webviewrl.setVisibility(View.VISIBLE);
				// this.url is the search start page, not a results address.
				searchwv.loadUrl(this.url);
			}else
			{
				ToastUtil.showimage(LekaSearchAcitivity.this);
			}
			break;

		default:
			break;
		}

	}
}
