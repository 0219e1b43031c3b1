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
 * 首页排序方式ListView的适配器
 */
public class OrderAdapter extends BaseAdapter {
	private Context context;
	private List<Project> list;

	public OrderAdapter(Context context, List<Project> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.list_tv)).setText(list.get(position).getName());
		return convertView;
	}
}
