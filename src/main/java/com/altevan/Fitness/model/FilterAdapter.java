/*
 * Fills a grid or list with Project names, one text view per row. The public constructor uses
 * filter_grid_item and grid_tv, while the protected one lets a subclass supply another row layout
 * and text view id.
 */
package com.altevan.Fitness.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altevan.Fitness.R;

import java.util.List;

/**
 * 首页筛选（项目）GridView的适配器
 */
public class FilterAdapter extends BaseAdapter {
	private Context context;
	private List<Project> list;
	private int layout, textId;

	public FilterAdapter(Context context, List<Project> list) {
		this(context, list, R.layout.filter_grid_item, R.id.grid_tv);
	}

	/** 用给定的行布局和文字控件显示项目名 */
	protected FilterAdapter(Context context, List<Project> list, int layout, int textId) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.textId = textId;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row's layout params apply.
			// Recycled rows are reused, and the text view is looked up on every call.
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(textId)).setText(list.get(position).getName());
		return convertView;
	}
}
