/*
 * A single-method callback; each implementer decides what goBackWebViewPublic does.
 */
package com.altevan.Fitness.util;

/**
 * 登录成功后回到网页
 */
public interface WakeUpListener {
	void goBackWebViewPublic();
}
