/*
 * Binds a list of Staffcard records to rows of the list_staff layout, one row per card showing a
 * first-word label, a title, a card number and an end date. Rows are recycled through a ViewHolder
 * stored as the row's tag, so the four findViewById lookups happen only when a row is first
 * inflated.
 */
package com.altevan.Fitness.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altevan.Fitness.R;

import java.util.List;

/**
 * 员工卡适配器
 *
 */
@SuppressLint("SimpleDateFormat")
public class EntListAdapter extends BaseAdapter {
	private List<Staffcard> list;
	private Context context;

	public EntListAdapter(Context context, List<Staffcard> list) {
		this.context = context;
		this.list = list;
	}

	public void refreshList(List<Staffcard> list) {
		// Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		// redraw with the new data.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getItem and getView never index it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_staff, null);
			holder.staff_left=(TextView)convertView.findViewById(R.id.staff_left);
			holder.staff_name=(TextView)convertView.findViewById(R.id.staff_name);
			holder.staff_num=(TextView)convertView.findViewById(R.id.staff_um);
			holder.staff_date=(TextView)convertView.findViewById(R.id.staff_date);
			convertView.setTag(holder);
		}
		// There is only one view type, so any convertView given back was inflated here and carries
		// a ViewHolder tag.
		ViewHolder holder=(ViewHolder)convertView.getTag();
		// Values are shown as the model returns them. The end date follows the "有效期至：" label
		// without reformatting.
		holder.staff_left.setText(list.get(position).getEnt_firstword());
		holder.staff_name.setText(list.get(position).getStaffcard_title());
		holder.staff_num.setText(list.get(position).getStaff_cardnumber());
		holder.staff_date.setText("有效期至："+list.get(position).getContract_endtime_date());
		return convertView;
	}

	/**
	 * staff_left is public and the others are package-private. All are reachable inside this
	 * adapter.
	 */
	public class ViewHolder {
		public TextView staff_left;
		TextView staff_name;
		TextView staff_num;
		TextView staff_date;
	}
}
