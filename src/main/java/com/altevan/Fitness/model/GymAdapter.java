/*
 * Shows one Gym per row with a remote picture and its name, distance, address, price and sales
 * count copied in as text. Views are reused through a ViewHolder tag. Each getView call builds and
 * configures a new FinalBitmap loader, which fetches the picture URL into the left image.
 */
package com.altevan.Fitness.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevan.Fitness.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GymAdapter extends BaseAdapter {
	private List<Gym> list;
	private Context context;

	public GymAdapter(Context context,List<Gym> list) {
		this.context=context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		
		// With a null list this returns the boxed Integer 0, not a Gym.
		return list==null? 0 : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
			if (convertView == null) {
				ViewHolder holder=new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
				holder.iv_left = (ImageView)convertView.findViewById(R.id.iv_left);
				holder.gym_name=(TextView)convertView.findViewById(R.id.gym_name);
				holder.gym_range=(TextView)convertView.findViewById(R.id.gym_range);
				holder.gym_address=(TextView)convertView.findViewById(R.id.gym_address);
				holder.gym_price=(TextView)convertView.findViewById(R.id.gym_price);
				holder.gym_sale_count=(TextView)convertView.findViewById(R.id.gym_sale_count);
				convertView.setTag(holder);
			}
		    ViewHolder holder=(ViewHolder)convertView.getTag();
		    FinalBitmap finalBitmap = FinalBitmap.create(context);
			finalBitmap.configBitmapLoadThreadSize(3); 
			// Prints the files directory path to standard output every time a row is bound.
			System.out.println(context.getFilesDir().toString()+"------");
			finalBitmap.configDiskCachePath(context.getFilesDir().toString());
			finalBitmap.configDiskCacheSize(1024*1024*10);
			// Passes the picture URL as stored, with no size rewrite, unlike the article rows.
			finalBitmap.display(holder.iv_left,list.get(position).getPicture());
			holder.gym_name.setText(list.get(position).getProduct_name());
			// Shows distance as the raw string, without the meter and kilometer formatting of
			// EntGymListAdapter.
			holder.gym_range.setText(list.get(position).getDistance());
			holder.gym_address.setText(list.get(position).getAddress());
			holder.gym_price.setText(list.get(position).getPrice());
			holder.gym_sale_count.setText(list.get(position).getSaled_count());
		return convertView;
	}
	
	public  class ViewHolder {
		ImageView iv_left;
		TextView gym_name;
		TextView gym_range;
		TextView gym_address;
		public TextView gym_sale_count;
		TextView gym_price;
		
	}
}
