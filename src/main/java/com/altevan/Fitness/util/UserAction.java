/*
 * Sends one usage event to the stat endpoint as soon as it is constructed, carrying the user id
 * when logged in, the page and action ids, and the app version.
 */
package com.altevan.Fitness.util;

import android.content.Context;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 用户行为统计，创建即上报一次
 */
public class UserAction {

	private String action_url = "/api/stat/addaction";

	/**
	 * @param context
	 * @param pageId 页面id
	 * @param actionId 行为id
	 */
	public UserAction(Context context, String pageId, String actionId) {
		HashMap<String, String> userinfomap = BaseUtil.getUserinfo();
		// Logged-out users report an empty user id.
		String userid = userinfomap.isEmpty() ? "" : userinfomap.get("userid");
		// 次数1，os_type 2 为android
		AjaxParams params = AfinalParams.postAction(userid, pageId, actionId, "1", "2", Constant.APP_VERSION);
		// The empty callback ignores both the response and any failure; the request carries the
		// login cookie from getfh.
		BaseUtil.getfh(context).post(Constant.URL_PREFIX + action_url, params, new AjaxCallBack<Object>() {
		});
	}
}
