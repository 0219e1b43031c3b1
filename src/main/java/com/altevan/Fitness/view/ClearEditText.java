/*
 * Shows a clear icon at the right end of the text box only while it has focus and holds text,
 * updating on every focus and text change. Releasing a touch over that icon empties the text. The
 * icon is the right compound drawable set in XML, or ic_delete when none is set.
 */
package com.altevan.Fitness.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.altevan.Fitness.R;

/**
 * 带清除按钮的输入框：有内容且有焦点时右侧显示删除图标，点击清空
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable in the left, top, right, bottom order.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.ic_delete);
		}
		// Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
		// draws with the drawable's existing bounds.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			float x = event.getX();
			// The hit area is the strip between the text area's right edge and the right padding,
			// which is where the icon and its drawable padding sit.
			if (x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight()) {
				setText("");
			}
		}
		// The event still reaches EditText, so normal cursor and focus handling runs.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	private void updateClearIcon() {
		// 构造过程中父类会先回调 onTextChanged
		if (mClearDrawable == null) {
			return;
		}
		Drawable[] d = getCompoundDrawables();
		// The icon shows only when the field has focus and at least one character.
		Drawable right = hasFocus() && length() > 0 ? mClearDrawable : null;
		// Comparing first avoids resetting the drawables on every keystroke when the icon's state
		// has not changed.
		if (d[2] != right) {
			setCompoundDrawables(d[0], d[1], right, d[3]);
		}
	}
}
