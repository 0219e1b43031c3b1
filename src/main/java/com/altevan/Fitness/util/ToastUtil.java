/*
 * Shows short, centred toasts built from the toast layout. Each public method picks an icon and a
 * message and passes them to make, where icon 0 hides the image for text-only toasts.
 */
package com.altevan.Fitness.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altevan.Fitness.R;

/**
 * 自定义提示框（布局 toast：图标 image + 文字 text）
 */
public class ToastUtil {

	/** 纯文字提示 */
	public static void show(Context context, String msg) {
		make(context, 0, msg);
	}

	/** 无网络提示 */
	public static void showimage(Context context) {
		make(context, R.drawable.network, context.getString(R.string.network));
	}

	/** 失败（哭脸） */
	public static void showimageweep(Context context, String msg) {
		make(context, R.drawable.weep, msg);
	}

	/** 成功 */
	public static void showimagesecc(Context context, String msg) {
		make(context, R.drawable.seccuss, msg);
	}

	/** 警告（叹号） */
	public static void showimagesign(Context context, String msg) {
		make(context, R.drawable.sigh, msg);
	}

	/** 提示（笑脸） */
	public static void showimagesimler(Context context, String msg) {
		make(context, R.drawable.simler, msg);
	}

	private static void make(Context context, int icon, String msg) {
		// makeText supplies only a Toast with the short duration; its default view is replaced
		// below by the inflated layout.
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		View v = LayoutInflater.from(context).inflate(R.layout.toast, null);
		ImageView iv = (ImageView) v.findViewById(R.id.image);
		// Android resource ids are never 0, so 0 can safely mean no icon.
		if (icon == 0) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setImageResource(icon);
		}
		((TextView) v.findViewById(R.id.text)).setText(msg);
		toast.setView(v);
		// Centred with no offset, replacing the default placement.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
