/*
 * Lists sort options as Project items by handing FilterAdapter the order_list_item row layout and
 * its list_tv text view.
 */
package com.altevan.Fitness.model;

import android.content.Context;

import com.altevan.Fitness.R;

import java.util.List;

/**
 * 首页排序方式ListView的适配器
 */
public class OrderAdapter extends FilterAdapter {

	public OrderAdapter(Context context, List<Project> list) {
		super(context, list, R.layout.order_list_item, R.id.list_tv);
	}
}
