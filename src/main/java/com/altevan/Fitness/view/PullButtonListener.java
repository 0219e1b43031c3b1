/*
 * Receives a PullButton tap: its open flag and its bounds within the window.
 */
package com.altevan.Fitness.view;

/**
 * PullButton打开/收起的回调，t、b为按钮在窗口中的上下边界
 */
public interface PullButtonListener {
	void onButtonSelectChange(boolean isSelect, int l, int t, int r, int b);
}
