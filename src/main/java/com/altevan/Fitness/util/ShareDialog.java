/*
 * Shows a full-width share sheet at the bottom of the screen whose rows report taps to a
 * ClickListenerInterface as shareweixin, sharecirclefriends, sharemessage or sharecancle. With
 * show_type "1", the circle-friends row is hidden. When a listener is set, a tap does not dismiss
 * the dialog, so the listener must do it.
 */
package com.altevan.Fitness.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.altevan.Fitness.R;

/**
 * 分享对话框（底部弹出）
 * show_type：1 只分享给微信好友和短信，其余显示微信好友、朋友圈、短信
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		void shareweixin();

		void sharemessage();

		void sharecirclefriends();

		void sharecancle();
	}

	public ShareDialog(Context context, String show_type) {
		super(context, R.style.sharestyle);
		setContentView(R.layout.share);
		Window window = getWindow();
		// Gravity and size are set on the window after setContentView, so the sheet sits at the
		// bottom across the full width.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Any other show_type, including null, keeps every row visible.
		if ("1".equals(show_type)) {
			findViewById(R.id.circlefriends_ll).setVisibility(View.GONE);
		}
		findViewById(R.id.weixin_ll).setOnClickListener(this);
		findViewById(R.id.circlefriends_ll).setOnClickListener(this);
		findViewById(R.id.message_ll).setOnClickListener(this);
		findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	/** 可在 show() 之后设置，点击时才读取 */
	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	@Override
	public void onClick(View v) {
		// Copied to a local so the null check and the call use the same listener even if
		// setClicklistener runs in between.
		ClickListenerInterface l = clickListenerInterface;
		if (l == null) {
			// Without a listener, any tap just closes the dialog.
			dismiss();
			return;
		}
		int id = v.getId();
		if (id == R.id.weixin_ll) {
			l.shareweixin();
		} else if (id == R.id.circlefriends_ll) {
			l.sharecirclefriends();
		} else if (id == R.id.message_ll) {
			l.sharemessage();
		} else {
			// Only four views carry this listener, so the remaining id is share_cancel.
			l.sharecancle();
		}
	}
}
