/*
 * Backs a popup's list with one button row per name. Every row shares the caller's click listener,
 * which tells the rows apart by the position stored as each button's tag.
 */
package com.example.picpopupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 弹出菜单的按钮列表，每个名字一个按钮（tag 为其位置）
 */
public class SelectPicPopupWindowAdapter extends BaseAdapter {
	private Context context;
	private List<String> btnnames;
	private View.OnClickListener itemsOnclick;

	public SelectPicPopupWindowAdapter(Context context, List<String> btnnames, View.OnClickListener itemsOnclick) {
		this.context = context;
		this.btnnames = btnnames;
		this.itemsOnclick = itemsOnclick;
	}

	@Override
	public int getCount() {
		// A null list is treated as zero rows, so the list never asks for an item or a view.
		return btnnames == null ? 0 : btnnames.size();
	}

	@Override
	public Object getItem(int position) {
		return btnnames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Its text, tag and listener are set again below on
		// every call, so a reused row never keeps an old position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.alert_adp, parent, false);
		}
		TextView btn = (TextView) convertView.findViewById(R.id.btn);
		btn.setText(btnnames.get(position));
		btn.setTag(position);
		btn.setOnClickListener(itemsOnclick);
		return convertView;
	}
}
