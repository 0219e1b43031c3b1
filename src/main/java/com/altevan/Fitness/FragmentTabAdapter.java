/*
 * Keeps one fragment container in step with a RadioGroup. The constructor adds the first fragment,
 * checks the first button, and only then registers itself. After that, every check change is
 * mapped to the button's child index and the fragment at that index is shown. Child i of the group
 * pairs with fragments.get(i), and currentTab records which fragment is visible. Each fragment is
 * added on its first selection and afterwards is only hidden and shown, so its view and state are
 * kept.
 */
package com.altevan.Fitness;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部RadioGroup与Fragment的切换
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	/**
	 * Starts at 0 because the constructor always adds fragments.get(0) first.
	 */
	private int currentTab = 0;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		// 默认显示第一页
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(0));
		ft.commitAllowingStateLoss();
		// 选中第一个按钮，与显示的页面一致
		rgs.check(rgs.getChildAt(0).getId());
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Linear search by view id turns checkedId into a child index. An id matching no child
		// does nothing, and the extra listener is not called.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null) {
					// Runs after showTab even when showTab changed nothing, for example for a
					// button index past the end of the fragment list.
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				break;
			}
		}
	}

	/**
	 * 隐藏当前页，显示第idx页（第一次时添加）
	 */
	private void showTab(int idx) {
		// If the same tab is selected again, or there are more buttons than fragments (4 buttons,
		// 3 fragments, idx 3), the view is left unchanged.
		if (idx == currentTab || idx >= fragments.size()) {
			return;
		}
		Fragment fragment = fragments.get(idx);
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// The old fragment is hidden in the same transaction that shows or adds the new one, so
		// both changes commit together.
		ft.hide(fragments.get(currentTab));
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(fragmentContentId, fragment);
		}
		// Commits even after the activity's state has been saved, accepting that the change may be
		// lost on restore.
		ft.commitAllowingStateLoss();
		currentTab = idx;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * 切换tab时的额外回调
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
