/*
 * Binds a Card list to list_voucherdetailshare rows with a checkbox per row, keeping check states
 * in a static position-to-Boolean map shared by all instances. The constructor and refreshList
 * size that map to the list, and getView reads it for each row to set the checkbox. Background and
 * status label follow the card's numeric status, as in VoucherDetailAdapter. The type string set
 * at construction or refresh changes the row margins when a row is first inflated.
 */
package com.altevan.Fitness.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altevan.Fitness.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "SimpleDateFormat", "UseSparseArrays" })
public class VoucherDetailShareAdapter extends BaseAdapter {
	private Context context;
	private String type;
	private List<Card> list;
	// Static, so a new adapter replaces the map and every instance reads the same selections.
	private static HashMap<Integer, Boolean> isSelected;

	public VoucherDetailShareAdapter(Context context, List<Card> list,
			String type) {
		super();
		this.context = context;
		this.list = list;
		this.type = type;
		isSelected = new HashMap<Integer, Boolean>();
		initData();
	}

	private void initData() {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	// Replaces the list and the type. The selection map keeps its entries and gets one, unselected,
	// for each new position; rows that were already inflated are left as they are.
	public void refreshList(List<Card> list, String type) {
		this.list = list;
		this.type = type;
		// Starting at the current map size means existing selections survive. With 5 entries and a
		// new list of 8 cards, keys 5, 6 and 7 are added as false; with a new list of 3 cards,
		// keys 3 and 4 stay.
		for (int i = getIsSelected().size(); i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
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

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		VoucherDetailShareAdapter.isSelected = isSelected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			ViewHolder holder = new ViewHolder();
			vi = LayoutInflater.from(context).inflate(
					R.layout.list_voucherdetailshare, null);
			holder.choose_cb = (LinearLayout) vi.findViewById(R.id.choose_cb);
			holder.detail_name = (TextView) vi.findViewById(R.id.detail_name);
			holder.detail_cardnumber = (TextView) vi
					.findViewById(R.id.detail_cardnumber);
			holder.detail_expire = (TextView) vi
					.findViewById(R.id.detail_expire);
			holder.checkbox = (CheckBox) vi.findViewById(R.id.cb);
			holder.share = (LinearLayout) vi.findViewById(R.id.share);
			holder.detail_status = (TextView) vi
					.findViewById(R.id.detail_status);
			holder.bg = (LinearLayout) vi.findViewById(R.id.voucher_share_bg);

			// Type "2" is applied only while inflating, so a recycled row keeps the margins of
			// whichever type was current when it was created. The checkbox container gets 30 px on
			// the left, top and bottom, and the background gets the same plus a right margin of
			// -100.
			if ("2".equals(type)) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(30, 30, 0, 30);
				holder.choose_cb.setLayoutParams(params);

				LinearLayout.LayoutParams bg_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				bg_params.setMargins(30, 30, -100, 30);
				holder.bg.setLayoutParams(bg_params);
			}

			vi.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) vi.getTag();

		// status must parse as an integer. Values above 3 pick un_discount_background and values
		// of 3 or below pick discount_background; only 3 to 7 set a label and colour below.
		int status = Integer.parseInt(list.get(position).getStatus());
		if (status > 3) {
			holder.bg.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.un_discount_background));
		} else {
			holder.bg.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.discount_background));
		}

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
		String dateStart = list.get(position).getUpdate_time();
		Date date_start = null;
		try {
			// update_time is parsed as yyyy-MM-dd HH:mm:ss and reprinted as yyyy-MM-dd after the
			// expiry label.
			date_start = simpleDateFormat.parse(dateStart);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long datatime = date_start.getTime();
		SimpleDateFormat simpleDateFormat_date = new SimpleDateFormat(
				"yyyy-MM-dd");
		String data = simpleDateFormat_date.format(new Date(datatime));
		holder.detail_expire.setText("有效期至：" + data);
		System.out.println("position=" + position);

		// The map needs an entry for this position; the constructor and refreshList add one for
		// every index up to the list size.
		holder.checkbox.setChecked(getIsSelected().get(position));

		return vi;
	}

	public class ViewHolder {
		public LinearLayout choose_cb;
		public LinearLayout bg;
		public TextView detail_name;
		public TextView detail_cardnumber;
		public TextView detail_expire;
		public CheckBox checkbox;
		public LinearLayout share;
		public TextView detail_status;
	}

}
