/*
 * Shows the payment-help web page in a WebView built on the shared gyminfo layout. init binds the
 * header views, hides search and share and sets the title. onCreate hands those views and a
 * non-cancelable progress dialog to WebViewPublic for setup. It then either loads the page or,
 * with no network, shows the offline panel. Tapping that panel retries once the network is back,
 * and both the back key and the header back buttons step through the WebView history before
 * closing the screen.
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

/**
 * 
 * 支付帮助
 *
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class PayHelpActivity extends Activity implements View.OnClickListener {

	private WebView payhelpwv;
	private RelativeLayout backiv;
	private ClearEditText searchkeyword;
	private TextView searchtv, titletv, titlerighttv;
	private RelativeLayout headsearchll, headbackrl;
	private ImageView searchbackiv, shareiv;
	private NetManager netmanager;
	private LinearLayout networkll;
	private RelativeLayout clickrefushrl;
	private String url;
	private CustomProgressDialog load;
	private RelativeLayout webviewrl;
	private String payhelp_url = "/mpage/gym/my_help";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gyminfo);
		// Must run before WebViewPublic is built, because the header views it passes are looked up
		// here.
		init();

		payhelpwv = (WebView) findViewById(R.id.gyminfo);
		load = new CustomProgressDialog(this, "加载中，请稍等。。。");
		load.setCancelable(false);
		// The page address is the server prefix plus the help path, with a fixed from=fitnessapp
		// query.
		url = Constant.URL_PREFIX + payhelp_url + "?from=fitnessapp";

		WebViewPublic wvp = new WebViewPublic(this, payhelpwv, titletv, searchkeyword, headsearchll, headbackrl, shareiv, titlerighttv);
		wvp.setWebViewBaseSetting(url, load);
		netmanager = new NetManager(this);
		if (netmanager.isOpenNetwork()) {
			payhelpwv.loadUrl(url);
		} else {
			// Without a network the WebView area is hidden and the offline panel shown; nothing is
			// loaded until click_refush succeeds.
			networkll.setVisibility(View.VISIBLE);
			webviewrl.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first, then finishes the activity. DEL and any
		// other key leave the screen open.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && payhelpwv.canGoBack()) {
			payhelpwv.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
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
		searchtv = (TextView) findViewById(R.id.search_start);
		titlerighttv = (TextView) findViewById(R.id.title_text);
		searchtv.setOnClickListener(this);
		clickrefushrl.setOnClickListener(this);
		backiv.setOnClickListener(this);
		searchbackiv.setOnClickListener(this);
		shareiv.setOnClickListener(this);
		// The shared layout holds both a search header and a back header; this screen keeps only
		// the back header, without the share icon.
		headsearchll.setVisibility(View.GONE);
		headbackrl.setVisibility(View.VISIBLE);
		shareiv.setVisibility(View.GONE);
		titletv.setText("支付帮助");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_gymdetail_gym:
				// The header back button and the search back button behave alike: they go back one
				// page in the WebView, or close the activity when there is no history.
				if (payhelpwv.canGoBack()) {
					payhelpwv.goBack();
				} else {
					finish();
				}
				break;
			case R.id.title_share:
				payhelpwv.loadUrl("searchwvurl");
				break;
			case R.id.search_back:
				if (payhelpwv.canGoBack()) {
					payhelpwv.goBack();
				} else {
					finish();
				}
				break;
			case R.id.search_start:
				if (!"".equals(searchkeyword.getText().toString())) {
					payhelpwv.loadUrl("searchwvurl");
				}
				break;
			case R.id.click_refush:
				// Retry only swaps the panels and reloads once the network is available; otherwise
				// it shows the no-network toast and keeps the panel.
				if (netmanager.isOpenNetwork()) {
					networkll.setVisibility(View.GONE);
					webviewrl.setVisibility(View.VISIBLE);
					payhelpwv.loadUrl(url);
				} else {
					ToastUtil.showimage(PayHelpActivity.this);
				}
				break;
		}
	}
}
