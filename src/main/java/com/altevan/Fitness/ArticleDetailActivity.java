/*
 * Shows one fitness article in a WebView, building its address from the "article_id" intent extra.
 * onCreate inflates the layout and wires the views through init. It then hands the WebView and
 * header views to WebViewPublic for setup with a progress dialog. Finally it either loads the
 * address or shows the no-network panel. The back key and the back buttons step back through the
 * WebView history before closing the screen, and the refresh button retries the stored url once
 * the network check passes.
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
 * 点击推荐文章界面
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class ArticleDetailActivity extends Activity implements View.OnClickListener {

	private ImageView shareiv = null;
	private TextView searchtv = null;
	private RelativeLayout headsearchll = null;
	private RelativeLayout headbackrl = null;
	private ImageView searchbackiv = null;
	// Built once in onCreate and reused by the refresh button, so a retry always reloads the same
	// article.
	String url = null;

	private NetManager netmanager = null;
	private LinearLayout networkll = null;
	private RelativeLayout clickrefushrl = null;
	private RelativeLayout webviewrl = null;
	private RelativeLayout backiv = null;
	private CustomProgressDialog load = null;
	private ClearEditText searchkeyword = null;

	private TextView titlerighttv = null;
	
	private WebView articlewv = null;	//加载健身文章的WebView
	private TextView titletv = null;	//webview标题
	
	// Appended to Constant.URL_PREFIX in onCreate, followed by the id and from query parameters.
	private String articledetail_url = "/mpage/gym/choice_detail";	//获取文章详情的接口
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gyminfo);
		articlewv = (WebView)findViewById(R.id.gyminfo);
		// init must run before WebViewPublic is built, because it assigns titletv, searchkeyword
		// and the header views passed to that constructor; otherwise they would be null.
		init();

		// If the extra is missing, id is null and string concatenation puts the text null into the
		// query.
		String id = getIntent().getStringExtra("article_id");
		// 创建进度
		load = new CustomProgressDialog(this, "加载中，请稍等...");
		load.setCancelable(false);
		// Example: id "42" gives URL_PREFIX + "/mpage/gym/choice_detail?id=42&from=lekaapp".
		url = Constant.URL_PREFIX + articledetail_url + "?id=" + id + "&from=lekaapp";
		WebViewPublic wvp = new WebViewPublic(this,articlewv,titletv,
				searchkeyword, headsearchll, headbackrl, shareiv, titlerighttv);
		// Settings and the load dialog are applied before any loadUrl call, so they cover the
		// first page load.
		wvp.setWebViewBaseSetting(url, load);
		
		netmanager = new NetManager(this);
		// When offline nothing is loaded here; the click_refush handler is then the only path that
		// calls loadUrl with url.
		if (netmanager.isOpenNetwork()) {
			articlewv.loadUrl(url);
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

		backiv = (RelativeLayout) findViewById(R.id.back_gymdetail_gym);
		searchbackiv = (ImageView) findViewById(R.id.search_back);

		shareiv = (ImageView) findViewById(R.id.title_share);
		titletv = (TextView) findViewById(R.id.webview_title);
		searchkeyword = (ClearEditText) findViewById(R.id.search_keyword);
		searchtv = (TextView) findViewById(R.id.search_start);
		titlerighttv = (TextView) findViewById(R.id.title_text);
		titlerighttv.setVisibility(View.GONE);
		titletv.setVisibility(View.GONE);

		searchtv.setOnClickListener(this);
		clickrefushrl.setOnClickListener(this);
		backiv.setOnClickListener(this);
		searchbackiv.setOnClickListener(this);

		shareiv.setOnClickListener(this);

		// The back header is shown and the search header, share icon and titles start hidden;
		// WebViewPublic receives these same views.
		headsearchll.setVisibility(View.GONE);
		headbackrl.setVisibility(View.VISIBLE);

		shareiv.setVisibility(View.GONE);

	}

	/**
	 * 重写onKeyDown方法 使用户按下返回键时WebView可以返回上一个页面
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back with history is consumed after going back; back without history finishes and still
		// passes the event to super; the delete key just falls through to super without closing.
		if (keycode == KeyEvent.KEYCODE_BACK && articlewv.canGoBack()) { // 表示按返回键
			articlewv.goBack(); // 后退
			return true;
		} else if (keycode == KeyEvent.KEYCODE_DEL) {
			// 删除键不关闭界面
		} else if (keycode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keycode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_gymdetail_gym:
			// Same rule as the hardware back key: history first, then close.
			if (articlewv.canGoBack()) {
				articlewv.goBack();
			} else {
				this.finish();
			}
			break;

		case R.id.title_share:	//分享按钮
			articlewv.loadUrl("searchwvurl");
			break;
		case R.id.search_back:	//搜索界面取消按钮
			if (articlewv.canGoBack()) {
				articlewv.goBack();
			} else {
				this.finish();
			}
			break;

		case R.id.search_start:	//搜索按钮
			if (!"".equals(searchkeyword.getText().toString())) {
				articlewv.loadUrl("searchwvurl");
			}
			break;
		case R.id.click_refush:	//加载失败后界面点击刷新按钮
			// The network is checked again on every tap; only on success are the panels swapped
			// and url reloaded, otherwise a toast is shown and the offline panel stays.
			if (netmanager.isOpenNetwork()) {
				networkll.setVisibility(View.GONE);
				webviewrl.setVisibility(View.VISIBLE);
				articlewv.loadUrl(url);
			} else {
				ToastUtil.showimage(ArticleDetailActivity.this);
			}
			break;
		default:
			break;
		}
	}

}
