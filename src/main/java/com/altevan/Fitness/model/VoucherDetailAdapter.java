/*
 * Binds a Card list to list_voucherdetail rows, reusing each inflated row through a ViewHolder
 * tag. A card's numeric status picks both the row background and a status label with its colour.
 * Each row also shows the card name, its card number behind a label, and a date taken from
 * update_time. refreshList swaps in a new list that later getCount and getView calls read.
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

@SuppressLint("SimpleDateFormat")
public class VoucherDetailAdapter extends BaseAdapter {
	private Context context;
	private List<Card> list;

	public VoucherDetailAdapter(Context context, List<Card> list) {
		super();
		this.context = context;
		this.list = list;

	}

	public void refreshList(List<Card> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			ViewHolder holder = new ViewHolder();
			vi = LayoutInflater.from(context).inflate(
					R.layout.list_voucherdetail, null);
			holder.bg = (LinearLayout) vi.findViewById(R.id.voucher_detail_bg);
			holder.detail_name = (TextView) vi.findViewById(R.id.detail_name);
			holder.detail_cardnumber = (TextView) vi
					.findViewById(R.id.detail_cardnumber);
			holder.detail_expire = (TextView) vi
					.findViewById(R.id.detail_expire);
			holder.detail_status = (TextView) vi
					.findViewById(R.id.detail_status);

			vi.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) vi.getTag();

		// status must be an integer string; Integer.parseInt throws NumberFormatException on null
		// or non-numeric text, and this method does not catch it.
		int status = Integer.parseInt(list.get(position).getStatus());
		// Statuses above 3 switch the row to the un_discount background, the others to the normal one.
		if (status > 3) {
			holder.bg.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.un_discount_background));
		} else {
			holder.bg.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.discount_background));
		}

		// Only statuses 3 to 7 get a label: 3 is drawn in the juhuang colour, and 4 to 7 in
		// my_divid_line. Status 3 therefore sits on discount_background, while 4 to 7 sit on
		// un_discount_background.
		if (status == 3) {
			holder.detail_status.setText("有效");
			holder.detail_status.setTextColor(context.getResources().getColor(
					R.color.juhuang));
		} else if (status == 4) {
			holder.detail_status.setText("退款中");
			holder.detail_status.setTextColor(context.getResources().getColor(
					R.color.my_divid_line));
		} else if (status == 5) {
			holder.detail_status.setText("已审核");
			holder.detail_status.setTextColor(context.getResources().getColor(
					R.color.my_divid_line));
		} else if (status == 6) {
			holder.detail_status.setText("已退款");
			holder.detail_status.setTextColor(context.getResources().getColor(
					R.color.my_divid_line));
		} else if (status == 7) {
			holder.detail_status.setText("已消费");
			holder.detail_status.setTextColor(context.getResources().getColor(
					R.color.my_divid_line));
		}

		holder.detail_name.setText(list.get(position).getName());

		holder.detail_cardnumber.setText("乐卡号：" + list.get(position).getCard_number());

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// update_time must be in yyyy-MM-dd HH:mm:ss form. It is parsed to a Date and reprinted
		// with only the yyyy-MM-dd pattern, so the time of day is dropped before it appears after
		// the expiry label.
		String dateStart = list.get(position).getUpdate_time();
		Date date_start = null;
		try {
			date_start = simpleDateFormat.parse(dateStart);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long datatime = date_start.getTime();
		SimpleDateFormat simpleDateFormat_date = new SimpleDateFormat(
				"yyyy-MM-dd");
		String data = simpleDateFormat_date.format(new Date(datatime));
		holder.detail_expire.setText("有效期至：" + data);

		return vi;
	}

	/**
	 * Each field caches one child of the inflated row, so rebinding avoids repeated findViewById
	 * lookups.
	 */
	public class ViewHolder {
		public LinearLayout bg;
		public TextView detail_name;
		public TextView detail_cardnumber;
		public TextView detail_expire;
		public TextView detail_status;
	}

}
