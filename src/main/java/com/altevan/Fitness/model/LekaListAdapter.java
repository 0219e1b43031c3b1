/*
 * Feeds a list view whose first two rows are header views supplied through setCycleView and
 * setOrderView and whose remaining rows show gyms. getCount adds two to the gym count, and getView
 * subtracts two again to reach a Gym; refreshList swaps the list that those calls read. Each gym
 * row inflates list_item once, keeps its children in a ViewHolder tag, then fills in the image,
 * distance, name, address, price and sale count.
 */
package com.altevan.Fitness.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevan.Fitness.R;
import com.altevan.Fitness.util.BaseUtil;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class LekaListAdapter extends BaseAdapter {
	private Context context;
	private List<Gym> list;
	private View cycleView;
	private View orderView;
	/**
	 * Every value getItemViewType returns must lie from 0 to VIEW_TYPE minus one; TYPE_1 to TYPE_3
	 * use 0, 1 and 2, so recycled gym rows come back only for gym positions.
	 */
	final int VIEW_TYPE = 3;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;

	public LekaListAdapter(Context context, List<Gym> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public void setCycleView(View view) {
		this.cycleView = view;
	}

	public void setOrderView(View view) {
		this.orderView = view;
	}

	public void refreshList(List<Gym> list) {
		this.list = list;

	}

	@Override
	public int getCount() {
		// Both header rows are counted even for a null list, so a missing list still shows two
		// rows.
		return list == null ? 2 : list.size() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		// first row is the cycle view, second the order view, the rest are gyms
		if (position == 0) {
			return TYPE_1;
		} else if (position == 1) {
			return TYPE_2;
		}
		return TYPE_3;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_1:
			return cycleView;

		case TYPE_2:
			return orderView;

		case TYPE_3:
			// Position 2 maps to gym 0, position 3 to gym 1, and so on.
			int poster = position - 2;
			if (vi == null) {
				ViewHolder holder = new ViewHolder();
				vi = LayoutInflater.from(context).inflate(R.layout.list_item,
						null);
				holder.iv_left = (ImageView) vi.findViewById(R.id.iv_left);
				holder.gym_name = (TextView) vi.findViewById(R.id.gym_name);
				holder.gym_range = (TextView) vi.findViewById(R.id.gym_range);
				holder.gym_address = (TextView) vi
						.findViewById(R.id.gym_address);
				holder.gym_price = (TextView) vi.findViewById(R.id.gym_price);
				holder.old_price = (TextView) vi
						.findViewById(R.id.item_money_old);
				holder.gym_sale_count = (TextView) vi
						.findViewById(R.id.gym_sale_count);
				vi.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) vi.getTag();

			// The loader is configured on every bind, with three load threads and a 10 MB (10 *
			// 1024 * 1024 bytes) disk cache in the app's files directory.
			FinalBitmap finalBitmap = FinalBitmap.create(context);
			finalBitmap.configBitmapLoadThreadSize(3);
			finalBitmap.configDiskCachePath(context.getFilesDir().toString());
			finalBitmap.configDiskCacheSize(10 * 1024 * 1024);
			if (list.get(poster).getPicture() != null) {
				String url = list.get(poster).getPicture();
				url = BaseUtil.changeUrl(url, "164x164");

				Bitmap loadingBitmap = null;
				Bitmap errorBitmap = null;
				try {
					if (errorBitmap != null)
						errorBitmap.recycle();
					System.gc();
					errorBitmap = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.gymlist_default);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finalBitmap.display(holder.iv_left, url, 92, 92, loadingBitmap,
						errorBitmap);
			}

			String dispay_distance = null;
			// Distance is parsed as a whole number. Below 1000 it gets the metre suffix; otherwise
			// it is divided by 1000, cut to two decimals by the .## pattern and parsed back to a
			// double. So 1500 gives 1.5, 12340 gives 12.34, and 2000 gives 2.0 because the double
			// prints with one decimal.
			long distance = Long.parseLong(list.get(poster).getDistance());
			if (distance < 1000) {
				dispay_distance = distance + "米";
			} else {
				DecimalFormat df = new DecimalFormat(".##");
				double dispay_km = Double.parseDouble(df.format(Double
						.parseDouble(list.get(poster).getDistance()) / 1000.0));
				dispay_distance = dispay_km + "公里";
			}

			holder.gym_name.setText(list.get(poster).getProduct_name());
			holder.gym_range.setText(dispay_distance);
			holder.gym_address.setText(list.get(poster).getAddress());

			// Only the price number is wrapped in bold orange font markup for Html.fromHtml; the
			// currency character after it stays plain.
			String newMessageInfo = "<font color='#fe940d'><b>"
					+ list.get(poster).getPrice() + "</b></font>元";
			holder.gym_price.setText(Html.fromHtml(newMessageInfo));

			holder.gym_sale_count.setText("已售" + list.get(poster).getSaled_count()
					+ "张");
			return vi;

		default:
			return vi;
		}

	}


	public class ViewHolder {
		ImageView iv_left;
		TextView gym_name;
		TextView gym_range;
		TextView gym_address;
		TextView gym_price;
		public TextView gym_sale_count;
		public TextView old_price;

	}

}
