// Stand-in for the Alipay SDK: billing, so every pay is answered as cancelled (unpaid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String UNPAID = "resultStatus={6001};result={};memo={用户取消}";
	private static volatile String resultForTest;

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once and ignores orderInfo, whereas Alipay's pay blocks while its payment screen
	 * is shown.
	 */
	public String pay(String orderInfo) {
		String result = resultForTest;
		return result != null ? result : UNPAID;
	}

	/** For tests only (the app never calls it): the answer pay() gives from now on; null = back to unpaid. */
	public static void setResultForTest(String result) {
		resultForTest = result;
	}
}
