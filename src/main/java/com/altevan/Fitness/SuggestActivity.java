/*
 * Shows the feedback web page in a WebView and gives it a "submit" title button. The URL joins the
 * server prefix, the feedback path, the latest version from the cached config, and fixed query
 * values. Views are looked up in init before the WebView helper is built from them. With no
 * network a retry panel replaces the web view, and both the back key and the back buttons walk the
 * WebView history before closing the screen.
 */
package com.altevan.Fitness;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevan.Fitness.db.ConfigDb;
import com.altevan.Fitness.model.AnalysisJson;
import com.altevan.Fitness.util.Constant;
import com.altevan.Fitness.util.CustomProgressDialog;
import com.altevan.Fitness.util.ToastUtil;
import com.altevan.Fitness.view.ClearEditText;
import com.altevan.Fitness.view.WebViewPublic;
import com.altevan.Fitness.welcome.NetManager;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class SuggestActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Stays 0.0 when no config row is cached, so the URL then carries "0.0".
	 */
	private double serverVersion;
	
	private String payhelp_url = "/mpage/gym/my_feedback";
	private String url;
	
	private WebView payhelpwv;
	
	private CustomProgressDialog load;
	private TextView searchtv;
	private ClearEditText searchkeyword;
	
	private ImageView searchbackiv;
	private ImageView shareiv;
	private TextView titletv;
	
	private RelativeLayout headsearchll;
	private RelativeLayout headbackrl;
	private RelativeLayout backiv;
	
	private RelativeLayout clickrefushrl;
	
	// 判断是否有网络
	private NetManager netmanager;
	private LinearLayout networkll;
	private RelativeLayout webviewrl;
	
	private FinalDb db;
	// 配置文件
	private List<ConfigDb> configdblist;
	
	private TextView titlerighttv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.gyminfo);	
		
		// Must run first: the helper below and the no-network branch use the views found here.
		init();
		payhelpwv = (WebView)findViewById(R.id.gyminfo);
		load = new CustomProgressDialog(SuggestActivity.this, "加载中，请稍等。。。");
		load.setCancelable(false);
		
		db = FinalDb.create(this);
		configdblist = db.findAll(ConfigDb.class);
		if(configdblist.size()>0){
			// Double.parseDouble throws NumberFormatException if the cached latest version is not
			// numeric.
			serverVersion = Double.parseDouble(AnalysisJson.anysislyProjects(configdblist.get(0).getData()).getData().getLatestversion());
		}
		// For example, version 3.2 gives the feedback path followed by
		// "?app_version=3.2&os_type=2&from=lekaapp".
		url = Constant.URL_PREFIX + payhelp_url+"?app_version="+serverVersion+"&os_type=2&from=lekaapp";
		
		WebViewPublic wvp = new WebViewPublic(SuggestActivity.this, payhelpwv, titletv, searchkeyword,
				headsearchll,headbackrl,shareiv,titlerighttv);
		// The helper is set up with the URL and the progress dialog before any page is loaded.
		wvp.setWebViewBaseSetting(url, load);
		
		netmanager = new NetManager(this);
		if (netmanager.isOpenNetwork()) {
			payhelpwv.loadUrl(url);
		} else {
			networkll.setVisibility(View.VISIBLE);
			webviewrl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 对返回键的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the page has history, back goes to the previous page and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && payhelpwv.canGoBack()) {
			payhelpwv.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The activity is finished, then the key still goes on to the default handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void init(){
		networkll = (LinearLayout)findViewById(R.id.notnotwork);
		clickrefushrl = (RelativeLayout)findViewById(R.id.click_refush);
		webviewrl = (RelativeLayout)findViewById(R.id.webview_display);
		
		headsearchll = (RelativeLayout)findViewById(R.id.head_search);
		headbackrl = (RelativeLayout)findViewById(R.id.head_back);
		backiv = (RelativeLayout)findViewById(R.id.back_gymdetail_gym);
		
		searchbackiv = (ImageView)findViewById(R.id.search_back);
		shareiv = (ImageView)findViewById(R.id.title_share);
		titletv = (TextView)findViewById(R.id.webview_title);
		searchkeyword = (ClearEditText)findViewById(R.id.search_keyword);
		searchtv = (TextView)findViewById(R.id.search_start);
		
		titlerighttv = (TextView)findViewById(R.id.title_text);
		
		searchtv.setOnClickListener(this);
		clickrefushrl.setOnClickListener(this);
		backiv.setOnClickListener(this);
		
		searchbackiv.setOnClickListener(this);
		shareiv.setOnClickListener(this);
		titlerighttv.setOnClickListener(this);
		
		headsearchll.setVisibility(View.GONE);
		headbackrl.setVisibility(View.VISIBLE);
		
		shareiv.setVisibility(View.GONE);
		titlerighttv.setVisibility(View.VISIBLE);
		titlerighttv.setText("提交");
		titletv.setText("建议与反馈");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the no-network panel, which swaps the web view back in only once a network is
		// present.
		case R.id.click_refush:
			if (netmanager.isOpenNetwork()) {
				networkll.setVisibility(View.GONE);
				webviewrl.setVisibility(View.VISIBLE);
				payhelpwv.loadUrl(url);
			} else {
				ToastUtil.showimage(SuggestActivity.this);
			}
			break;
		case R.id.back_gymdetail_gym:
			if(payhelpwv.canGoBack()){
				payhelpwv.goBack();
			}else{
				finish();
			}
			break;
		case R.id.search_back:
			if(payhelpwv.canGoBack()){
				payhelpwv.goBack();
			}else{
				finish();
			}
			break;
		case R.id.search_start:
			// Does nothing when the keyword box is empty.
			if (!"".equals(searchkeyword.getText().toString())) {
				payhelpwv.loadUrl("searchwvurl");
			}
			break;
		case R.id.title_text:
			// Submitting runs a JavaScript function that the loaded page defines, so the page
			// itself sends the form.
			payhelpwv.loadUrl("javascript:LEKATriggerFeedback()");
			break;
		}
	}
}
