/*
 * Drives the loading dialog and header of an in-app web page. onPageStarted shows the dialog,
 * restores the right-hand header text when the URL changes and records the current title.
 * onPageFinished hides the dialog and copies the page title into the header, unless something
 * changed the header while the page loaded. Links under Constant.URL_PREFIX stay in the WebView;
 * all others go to an external activity.
 */
package com.altevan.Fitness.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * H5页面的WebViewClient：加载时显示对话框，标题栏跟随页面
 * 标题栏的搜索栏、返回栏、分享按钮由各页面自己设置
 */
public class MyWebViewClient extends WebViewClient {
	private CustomProgressDialog load;
	private TextView titletv, titlerighttv;
	// 页面自己设置的右侧文字（如“提交”），换页时恢复，去掉上一页 H5 设置的“共N张”
	private int rightVisibility;
	private CharSequence rightText;
	/**
	 * titleAtStart is the header text when a page starts, compared against again when it finishes.
	 */
	private CharSequence titleAtStart;
	/**
	 * lastUrl is null until the first page starts, so the first page keeps the right-hand text the
	 * constructor saw.
	 */
	private String lastUrl;

	public MyWebViewClient(CustomProgressDialog load, TextView titletv, RelativeLayout headsearchll,
			RelativeLayout headbackrl, ImageView shareiv, TextView titlerighttv) {
		this.load = load;
		this.titletv = titletv;
		this.titlerighttv = titlerighttv;
		// Captured once here, so any later change to titlerighttv is undone on the next change of
		// URL.
		rightVisibility = titlerighttv.getVisibility();
		rightText = titlerighttv.getText();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// 本站的链接在本WebView中打开；站外的交给浏览器，站外网页调用不到leka接口
		if (url.startsWith(Constant.URL_PREFIX + "/")) {
			// Returning false lets this WebView load same-site URLs itself; the trailing "/" stops
			// a host that merely begins with the prefix from counting as same-site.
			return false;
		}
		try {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		// true is returned even when no app can open the URL, so the WebView never navigates
		// off-site.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The first page and reloads of the same URL keep the current right-hand text; only a move
		// to a different URL restores the saved state.
		if (lastUrl != null && !lastUrl.equals(url)) {
			titlerighttv.setVisibility(rightVisibility);
			titlerighttv.setText(rightText);
		}
		lastUrl = url;
		titleAtStart = titletv.getText().toString();
		Activity owner = load.getOwnerActivity();
		// Skips showing while the owner activity is finishing; with no owner set, the dialog is
		// shown anyway.
		if (!load.isShowing() && (owner == null || !owner.isFinishing())) {
			load.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (load.isShowing()) {
			load.dismiss();
		}
		// 标题取网页标题（无标题时 WebView 返回网址，此时不改；H5 已设置标题时也不改）
		String title = view.getTitle();
		// untouched is true when the header still holds the text seen at page start, meaning
		// nothing set it during loading.
		boolean untouched = titleAtStart == null || titleAtStart.toString().equals(titletv.getText().toString());
		if (!TextUtils.isEmpty(title) && (url == null || !url.contains(title)) && untouched) {
			titletv.setText(title);
		}
	}
}
