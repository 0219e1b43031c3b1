/*
 * Shows the city list H5 page in a WebView. Unlike the purchase screens it needs no id, and the
 * URL only carries from=lekaapp. onCreate binds the views with init, finds the WebView, creates a
 * progress dialog the user can't cancel and lets WebViewPublic set up the WebView and header
 * views. It then loads the page when NetManager sees a network, or shows the no-network panel,
 * whose refresh button retries. Back controls go through the WebView history before finishing.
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

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class CitylistActivity extends Activity implements View.OnClickListener {

	private WebView citywv;
	private LinearLayout networkll;//网络加载提示页面
	private RelativeLayout clickrefushrl;//点击刷新的按钮
	private RelativeLayout webviewrl;//网页显示区域
	private RelativeLayout headsearchll,headbackrl;// 搜索界面
	private RelativeLayout backiv;//返回键
	private ClearEditText searchkeyword;
	private TextView searchtv, titletv, titlerighttv;
	private ImageView searchbackiv, shareiv;
	
	private CustomProgressDialog load;// 加载提示框
	
	// Relative path joined to Constant.URL_PREFIX in onCreate.
	private String citylist_url = "/mpage/gym/city";//h5页面地址
	
	private NetManager netmanager;//网络状态管理
	
	// Holds the full address so the refresh handler can reload the same page later.
	String url;//正式地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gyminfo);
		init();
		citywv = (WebView)findViewById(R.id.gyminfo);
		load = new CustomProgressDialog(this, "加载中，请稍等。。。");
		load.setCancelable(false);
		// Gives URL_PREFIX + "/mpage/gym/city?from=lekaapp"; nothing from the Intent is used.
		url = Constant.URL_PREFIX + citylist_url + "?from=lekaapp";
		WebViewPublic wvp = new WebViewPublic(this, citywv, titletv, searchkeyword, headsearchll, headbackrl, shareiv, titlerighttv);
		// The WebView settings are applied before the first loadUrl below.
		wvp.setWebViewBaseSetting(url, load);
		
		netmanager = new NetManager(this);
		// The network is checked once here. When it is off, the page loads only after a successful
		// refresh tap.
		if (netmanager.isOpenNetwork()) {
			citywv.loadUrl(url);
		} else {
			networkll.setVisibility(View.VISIBLE);
			webviewrl.setVisibility(View.GONE);
		}
	}

	private void init() {
		networkll = (LinearLayout) findViewById(R.id.notnotwork);
		clickrefushrl = (RelativeLayout) findViewById(R.id.click_refush);
		webviewrl = (RelativeLayout) findViewById(R.id.webview_display);
		headsearchll = (RelativeLayout) findViewById(R.id.head_search);
		headbackrl = (RelativeLayout) findViewById(R.id.head_back);
		// The header back button stays visible here and finishes the activity once the WebView has
		// no history.
		backiv = (RelativeLayout) findViewById(R.id.back_gymdetail_gym);
		searchbackiv = (ImageView) findViewById(R.id.search_back);
		shareiv = (ImageView) findViewById(R.id.title_share);
		titletv = (TextView) findViewById(R.id.webview_title);
		searchkeyword = (ClearEditText) findViewById(R.id.search_keyword);
		searchtv = (TextView) findViewById(R.id.search_start);
		titlerighttv = (TextView) findViewById(R.id.title_text);
		
		clickrefushrl.setOnClickListener(this);
		searchtv.setOnClickListener(this);
		backiv.setOnClickListener(this);
		searchbackiv.setOnClickListener(this);
		shareiv.setOnClickListener(this);
		
		// Shows the back-style header and hides the search header and the share icon.
		headsearchll.setVisibility(View.GONE);
		headbackrl.setVisibility(View.VISIBLE);
		shareiv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_gymdetail_gym:
			if (citywv.canGoBack()) {
				citywv.goBack();
			} else {
				finish();
			}
			break;
		case R.id.title_share:
			citywv.loadUrl("searchwvurl");
			break;
		case R.id.search_back:
			if (citywv.canGoBack()) {
				citywv.goBack();
			} else {
				finish();
			}
			break;
		case R.id.search_start:// 搜索
			if(!searchkeyword.getText().toString().equals(""))
				citywv.loadUrl("searchwvurl");
			break;
		case R.id.click_refush:
			// Re-checks the network on every tap. When it is on, the web area is restored and url
			// reloaded; otherwise only the toast appears.
			if (netmanager.isOpenNetwork()) {
				networkll.setVisibility(View.GONE);
				webviewrl.setVisibility(View.VISIBLE);
				citywv.loadUrl(url);
			}else{
				ToastUtil.showimage(this);
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the previous page and consumes the event when history exists. Otherwise
		// it finishes the activity and still calls super with the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && citywv.canGoBack()) {
			citywv.goBack();// 返回前一个页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
