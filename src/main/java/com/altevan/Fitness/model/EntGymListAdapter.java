/*
 * Shows one gym per row with its short name, distance and address, reusing a ViewHolder stored as
 * the view's tag. Distance arrives as a string of meters. It is shown in meters below 1000 and in
 * kilometers otherwise.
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

import java.text.DecimalFormat;
import java.util.List;

/**
 * 可使用的健身房列表适配器
 *
 */
@SuppressLint("SimpleDateFormat")
public class EntGymListAdapter extends BaseAdapter {
	private List<EntGym> list;
	private Context context;

	public EntGymListAdapter(Context context, List<EntGym> list) {
		this.context = context;
		this.list = list;
	}

	public void refreshList(List<EntGym> list) {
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
			ViewHolder holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_entgym, null);
			holder.ent_gym_name=(TextView)convertView.findViewById(R.id.ent_gym_name);
			holder.ent_gym_distance=(TextView)convertView.findViewById(R.id.ent_gym_distance);
			holder.ent_gym_address=(TextView)convertView.findViewById(R.id.ent_gym_address);
			convertView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)convertView.getTag();
		String dispay_distance="";
		// The distance string must be a whole number; text such as "12.5" makes Long.parseLong
		// throw NumberFormatException.
		long distance=Long.parseLong(list.get(position).getDistance());
		if(distance<1000){
			// For example, 850 becomes "850米".
			dispay_distance=distance+"米";
		}else{
			DecimalFormat df = new DecimalFormat(".##");
			// The ".##" pattern keeps at most two decimals, and the text is then parsed back to a
			// double. For example, 1234 gives 1.234, formats as "1.23" and shows "1.23公里". 2000
			// formats as "2", parses to 2.0 and shows "2.0公里".
			double dis_km=Double.parseDouble(df.format(Double.parseDouble(list.get(position).getDistance())/1000));
			dispay_distance=dis_km+"公里";
		}
		holder.ent_gym_name.setText(list.get(position).getShortname());
		holder.ent_gym_distance.setText(dispay_distance);
		holder.ent_gym_address.setText(list.get(position).getAddress());
		return convertView;
	}

	public class ViewHolder {
		public TextView ent_gym_name; 
		TextView ent_gym_distance;
		TextView ent_gym_address;
	}
}
