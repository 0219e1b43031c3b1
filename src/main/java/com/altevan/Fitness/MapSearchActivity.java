/*
 * Shows a search page in a WebView under a search header, loading it only when NetManager reports
 * a network. Without one, a no-network layout is shown, and its refresh control checks again and
 * loads the page. The search button hands the keyword to the page through JavaScript, remembers it
 * in Constant.MAPSEARCH_KEYWORD, returns it with result code 3001 and closes. The back key and the
 * back buttons step through the WebView history before closing the activity.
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

import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class MapSearchActivity extends Activity implements View.OnClickListener {
	private RelativeLayout backiv, clickrefushrl, webviewrl, headsearchll,
			headbackrl;
	private ImageView searchbackiv, shareiv;
	private TextView searchtv, titletv;
	private ClearEditText searchkeyword;
	private NetManager netmanager;
	private CustomProgressDialog load;
	private WebView mapwv;
	private LinearLayout networkll;
	private String url;
	// Already contains a query, so onCreate appends with "&", giving URL_PREFIX +
	// "/mpage/gym/search?subfrom=map&from=lekaapp".
	private String mapsearch_url = "/mpage/gym/search?subfrom=map";
	private TextView titlerighttv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gyminfo);
		// Must run before WebViewPublic is built, because that constructor receives the header
		// views found here.
		init();
		mapwv = (WebView) findViewById(R.id.gyminfo);
		load = new CustomProgressDialog(MapSearchActivity.this, "加载中，请稍等。。。");
		load.setCancelable(false);
		url = Constant.URL_PREFIX + mapsearch_url + "&from=lekaapp";
		WebViewPublic wvp = new WebViewPublic(MapSearchActivity.this, mapwv,
				titletv, searchkeyword, headsearchll, headbackrl, shareiv,
				titlerighttv);
		wvp.setWebViewBaseSetting(url, load);
		netmanager = new NetManager(MapSearchActivity.this);
		boolean net = netmanager.isOpenNetwork();
		// When offline, the WebView area is hidden and networkll is shown; click_refush retries
		// the load.
		if (net) {
			mapwv.loadUrl(url);
		} else {
			networkll.setVisibility(View.VISIBLE);
			webviewrl.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history the key moves back one page and is consumed. Without history it finishes
		// the activity and still passes the event to super. The delete key only falls through to
		// super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mapwv.canGoBack()) {
			mapwv.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			// the delete key keeps the page open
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
		searchtv.setOnClickListener(this);
		// Starts in search mode: search header visible, back header and share icon hidden.
		headsearchll.setVisibility(View.VISIBLE);
		headbackrl.setVisibility(View.GONE);
		shareiv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_gymdetail_gym:
			if (mapwv.canGoBack()) {
				mapwv.goBack();
			} else {
				MapSearchActivity.this.finish();
			}
			break;
		case R.id.search_back:
			if (mapwv.canGoBack()) {
				mapwv.goBack();
			} else {
				MapSearchActivity.this.finish();
			}
			break;
		case R.id.search_start:
			String keyword = searchkeyword.getText().toString();
			// Skips empty input and a keyword equal to the stored one, so submitting the same word
			// twice leaves the activity open. The stored value is static and lasts across
			// openings.
			if (!"".equals(keyword) && !keyword.equals(Constant.MAPSEARCH_KEYWORD)) {
				Constant.MAPSEARCH_KEYWORD = keyword;
				// pass the keyword as a quoted JavaScript string
				mapwv.loadUrl("javascript:LEKA_putSearchKeyword(" + JSONObject.quote(keyword)
						+ ")");
				Intent it = new Intent();
				it.putExtra("keyword", keyword);
				// The caller gets the keyword back with result code 3001.
				setResult(3001, it);
				MapSearchActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
			break;
		case R.id.click_refush:
			// Network state is checked again on each tap, not taken from onCreate.
			boolean net = netmanager.isOpenNetwork();
			if (net) {
				networkll.setVisibility(View.GONE);
				webviewrl.setVisibility(View.VISIBLE);
				mapwv.loadUrl(url);
			} else {
				ToastUtil.showimage(MapSearchActivity.this);
			}
			break;
		}
	}
}
