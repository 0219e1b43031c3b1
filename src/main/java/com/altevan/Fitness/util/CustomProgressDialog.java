/*
 * A loading dialog in the CustomProgressDialog style that shows the given message; callers show
 * and dismiss it.
 */
package com.altevan.Fitness.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.altevan.Fitness.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String message) {
		super(context, R.style.CustomProgressDialog);
		// setContentView must come before the text-view lookup, or findViewById finds no view.
		setContentView(R.layout.customprogressdialog);
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}
