/*
 * Bottom popup that lists caller-supplied button names in a ListView through
 * SelectPicPopupWindowAdapter, with item clicks sent to the caller's listener, plus a cancel
 * button. Dismissing it by cancel or by a tap above the panel reports true to an optional
 * OnToDismissListener. The inner listeners read that field when the event fires, so it can be set
 * with the setter after construction.
 */
package com.example.picpopupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class SelectPicPopupWindow extends PopupWindow {

	private TextView btn_take_photo, btn_pick_photo, btn_cancel;
	private View mMenuView;
	private SelectPicPopupWindowAdapter selectPicPopupWindowAdapter;
	private ListView listView;
	private Context context;

	public SelectPicPopupWindow(Activity context,
			View.OnClickListener itemsOnclick, List<String> btnnames) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the popup's width and height are set explicitly below.
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		listView = (ListView) mMenuView.findViewById(R.id.listview);
		selectPicPopupWindowAdapter = new SelectPicPopupWindowAdapter(context,
				btnnames, itemsOnclick);
		listView.setAdapter(selectPicPopupWindowAdapter);
		btn_cancel = (TextView) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
				// The listener is optional, so it is null-checked before use.
				if (listener != null) {
					listener.setDismiss(true);
				}

			}
		});

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 不设置背景
		this.setBackgroundDrawable(null);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The panel's top edge inside mMenuView marks where the visible panel begins;
				// touches with a smaller y are outside it.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Example: with a top of 400, a release at y 250 dismisses the popup and one
					// at y 500 does not.
					if (y < height) {
						dismiss();
						if (listener != null) {
							listener.setDismiss(true);
						}
					}
				}
				// Every touch on mMenuView is consumed, whether or not it dismisses the popup.
				return true;
			}
		});

	}

	/**
	 * Set through setOnToDismissListener; stays null if never set.
	 */
	private OnToDismissListener listener;

	public void setOnToDismissListener(OnToDismissListener listener) {
		this.listener = listener;
	}

	/**
	 * Both dismiss paths call setDismiss with true.
	 */
	public interface OnToDismissListener {
		public void setDismiss(boolean is);
	}

}
