/*
 * Shows a Card list as list_refund rows of card number plus checkbox, with the check state kept in
 * a static position-to-Boolean map. The constructor replaces that map and fills false for every
 * index, and getView reads it back for each row. Callers reach the map through getIsSelected and
 * setIsSelected.
 */
package com.altevan.Fitness.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.altevan.Fitness.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint({ "SimpleDateFormat", "UseSparseArrays" })
public class RefundAdapter extends BaseAdapter {
	private Context context;
	private List<Card> list;
	// Being static, the map is shared by every RefundAdapter; building a new adapter discards the
	// selections of the previous one.
	private static HashMap<Integer, Boolean> isSelectedRefund;

	public RefundAdapter(Context context, List<Card> list) {
		super();
		this.context = context;
		this.list = list;
		isSelectedRefund = new HashMap<Integer, Boolean>();
		initData();
	}

	private void initData() {
		for (int i = 0; i < list.size(); i++) {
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
		return isSelectedRefund;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		RefundAdapter.isSelectedRefund = isSelected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			ViewHolderRE holder = new ViewHolderRE();
			vi = LayoutInflater.from(context).inflate(R.layout.list_refund,
					null);
			holder.refund_card = (TextView) vi.findViewById(R.id.refund_card);
			holder.checkbox = (CheckBox) vi.findViewById(R.id.refund_cb);
			vi.setTag(holder);
		}
		ViewHolderRE holder = (ViewHolderRE) vi.getTag();
		System.out.println("refundposition=" + position);

		holder.refund_card.setText(list.get(position).getCard_number());

		// The map needs an entry for each position shown. A card whose status is "4" is then shown
		// checked whatever the map says, while the map value itself is left unchanged.
		holder.checkbox.setChecked(getIsSelected().get(position));

		if ("4".equals(list.get(position).getStatus())) {
			holder.checkbox.setChecked(true);
		}
		return vi;
	}

	public class ViewHolderRE {
		public TextView refund_card;
		public CheckBox checkbox;
	}

}
