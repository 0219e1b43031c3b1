/*
 * Fills one row per Discount coupon: the cut amount as both the headline and the deduction text,
 * the minimum spend, and an expiry line. The background is the greyed drawable when the status is
 * "2" or the parsed expiry time has already passed; otherwise it is the normal coupon drawable.
 * Rows reuse a ViewHolder stored as the view's tag.
 */
package com.altevan.Fitness.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altevan.Fitness.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 折扣券适配器
 *
 */
@SuppressLint("SimpleDateFormat")
public class DiscountAdapter extends BaseAdapter {
	private List<Discount> list;
	private Context context;

	public DiscountAdapter(Context context, List<Discount> list) {
		this.context = context;
		this.list = list;
	}

	public void refreshList(List<Discount> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_discount, null);
			holder.bg = (LinearLayout)convertView.findViewById(R.id.discount_bg);
			holder.dis_price=(TextView)convertView.findViewById(R.id.dis_price);
			holder.dis_price_full=(TextView)convertView.findViewById(R.id.dis_price_full);
			holder.dis_price_reduction=(TextView)convertView.findViewById(R.id.dis_price_reduction);
			convertView.setTag(holder);
			holder.dis_expire=(TextView)convertView.findViewById(R.id.dis_expire);
			convertView.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)convertView.getTag();
		holder.dis_price.setText("￥"+list.get(position).getPrice_cut());
		holder.dis_price_full.setText("满"+list.get(position).getPrice_reach()+"元可使用");
		holder.dis_price_reduction.setText("直接抵扣"+list.get(position).getPrice_cut()+"元");
		// expire_date is read as yyyy-MM-dd HH:mm:ss. A date in another form is shown as given and
		// greys the coupon only through its status.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time=list.get(position).getExpire_date();
		Date dd = null;
		try {
			// parse reads from the start of the string and ignores trailing text. Only a string
			// whose beginning does not match the pattern raises ParseException, which leaves dd
			// null.
			dd = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Long.MAX_VALUE can never be below the current time, so an unparsed date never counts as
		// expired.
		long ll = dd == null ? Long.MAX_VALUE : dd.getTime(); 
		// Either condition greys the coupon: status "2" regardless of date, or an expiry instant
		// earlier than now.
		if("2".equals(list.get(position).getStatus())||ll<new Date().getTime()){
			holder.bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.un_discount_background));
		}else{
			holder.bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.discount_background));
		}
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd"); 
		// A parsed date is shown as yyyy-MM-dd only, dropping the time of day; on this branch ll
		// equals dd.getTime().
		String d1 = dd == null ? time : sdformat.format(new Date(ll)); 
		holder.dis_expire.setText("有效期至："+d1);
		return convertView;
	}

	public class ViewHolder {
		public TextView dis_price;
		public TextView dis_price_reduction;
		public TextView dis_price_full;
		public TextView dis_expire;
		public LinearLayout bg;
	}
}
