/*
 * Builds a tappable label-and-arrow button from R.layout.pullbutton that switches between a closed
 * look and an open look on each tap. select sets the arrow drawable and the text colour from one
 * flag. The constructor calls select(true), so the button always starts closed. onClick reads the
 * flag before flipping it, then passes the listener that earlier value together with the view's
 * bounds in the window, so a caller can place a drop-down against the button.
 */
package com.altevan.Fitness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altevan.Fitness.R;

/**
 * 带箭头的下拉按钮：点击打开/收起
 * select(true)：恢复为收起的普通状态；select(false)：打开状态
 * 回调 isSelect==true 表示打开
 */
public class PullButton extends LinearLayout implements View.OnClickListener {
	private TextView tv;
	private ImageView iv;
	private boolean normal = true;// true：收起
	private PullButtonListener listener;

	public PullButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.pullbutton, this, true);
		tv = (TextView) findViewById(R.id.tv);
		iv = (ImageView) findViewById(R.id.iv);
		// 布局里的 android:text 作为初始文字
		String text = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		if (text != null) {
			tv.setText(text);
		}
		setOnClickListener(this);
		select(true);
	}

	public void setTextView(String text) {
		tv.setText(text);
	}

	public void select(boolean isSelect) {
		normal = isSelect;
		iv.setImageResource(normal ? R.drawable.arrow : R.drawable.arrow_select);
		tv.setTextColor(getResources().getColor(normal ? R.color.black : R.color.juhuang));
	}

	public void setPullButtonListener(PullButtonListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// 收起时点击则打开，打开时点击则收起
		boolean open = normal;
		// Because open holds the value from before the tap, a tap on a closed button reports true
		// and leaves normal false.
		select(!open);
		if (listener != null) {
			int[] loc = new int[2];
			// getLocationInWindow fills loc with left and top; right and bottom add the view's
			// current width and height to them.
			getLocationInWindow(loc);
			listener.onButtonSelectChange(open, loc[0], loc[1], loc[0] + getWidth(), loc[1] + getHeight());
		}
	}
}
