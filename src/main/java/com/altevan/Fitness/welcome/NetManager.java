/*
 * Reports whether there is an active network that is connected, asking ConnectivityManager on
 * every call through the stored context.
 */
package com.altevan.Fitness.welcome;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetManager {

	private Context context;

	public NetManager(Context context) {
		this.context = context;
	}

	/**
	 * 网络是否连接
	 * @return
	 */
	public boolean isOpenNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network, getActiveNetworkInfo gives null, which is read as not
		// connected.
		return info != null && info.isConnected();
	}
}
