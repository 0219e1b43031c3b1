/*
 * Pulls the status code out of a raw ';'-separated payment result; it stays null when no part
 * starts with resultStatus.
 */
package com.altevan.Fitness.model;

/**
 * 支付宝支付结果，原串如 resultStatus={9000};result={...};memo={...}
 */
public class PayResult {
	/** 结果码：9000成功，8000确认中，其它失败 */
	private String resultStatus;

	public PayResult(String rawResult) {
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				// For "resultStatus={9000}", the text between "={" and the last "}" is kept,
				// giving 9000.
				resultStatus = resultParam.substring(resultParam.indexOf("={") + 2, resultParam.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
