/*
 * Binds a list of Order objects to list_order rows, reusing inflated rows through a ViewHolder
 * stored as the view's tag. Each bind loads the order picture and shows the product name, a
 * validity range starting at the submit time and the ticket count. It then shows either a pay
 * button or a status description, depending on the order status. The pay button starts
 * BuyOrderActivity carrying that order's id.
 */
package com.altevan.Fitness.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevan.Fitness.BuyOrderActivity;
import com.altevan.Fitness.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("SimpleDateFormat")
public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private List<Order> list;

	public OrderListAdapter(Context context, List<Order> list) {
		super();
		this.context = context;
		this.list = list;

	}

	public void refreshList(List<Order> list) {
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
			vi = LayoutInflater.from(context).inflate(R.layout.list_order, null);
			holder.iv_left = (ImageView) vi.findViewById(R.id.order_left);
			holder.product_name = (TextView) vi.findViewById(R.id.product_name);
			holder.order_date = (TextView) vi.findViewById(R.id.order_date);
			holder.order_mun = (TextView) vi.findViewById(R.id.order_mun);
			holder.order_status = (TextView) vi.findViewById(R.id.order_status);
			holder.order_pay = (ImageView) vi.findViewById(R.id.order_pay);

			vi.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) vi.getTag();

		FinalBitmap finalBitmap = FinalBitmap.create(context);
		finalBitmap.configBitmapLoadThreadSize(3);
		finalBitmap.configDiskCachePath(context.getFilesDir().toString());
		finalBitmap.configDiskCacheSize(10 * 1024 * 1024);
		// Orders with a picture load it asynchronously, with the default drawable as the error
		// image. Orders without one get the default drawable set directly, which also replaces any
		// image left on a recycled row.
		if (list.get(position).getPicture() != null) {
			String url = list.get(position).getPicture();
			System.out.println(url);
			Bitmap loadingBitmap = null;
			Bitmap errorBitmap = null;
			try {
				if (errorBitmap != null)
					errorBitmap.recycle();
				System.gc();
				errorBitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.gymlist_default);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finalBitmap.display(holder.iv_left, url, 92, 92, loadingBitmap,
					errorBitmap);
		} else {
			holder.iv_left.setImageResource(R.drawable.gymlist_default);
		}

		holder.product_name.setText(list.get(position).getProduct_name());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
		String startTime = list.get(position).getSubmit_time();
		Date date_start = null;
		try {
			// submit_time must be in yyyy-MM-dd HH:mm:ss form; only its date part is shown.
			date_start = simpleDateFormat.parse(startTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long dateStart = date_start.getTime();
		// valid for 180 days from submission
		long dateEnd = (dateStart + 6 * 30 * 24 * 3600 * 1000L);
		SimpleDateFormat simpleDateFormat_date = new SimpleDateFormat("yyyy-MM-dd");
		String dateStart_str = simpleDateFormat_date.format(new Date(dateStart));
		// DateFormat.format accepts a Number as epoch milliseconds, so the long end time can be
		// passed without wrapping it in a Date.
		String dateEnd_str = simpleDateFormat_date.format(dateEnd);
		holder.order_date.setText(dateStart_str + "至" + dateEnd_str);

		holder.order_mun.setText(list.get(position).getTotal_count() + "张");

		// Status "1" hides the status text and shows the pay image. Any other status, including
		// null, shows status_desc instead.
		if ("1".equals(list.get(position).getStatus())) {
			holder.order_status.setVisibility(View.GONE);
			holder.order_pay.setVisibility(View.VISIBLE);
		} else {
			holder.order_status.setVisibility(View.VISIBLE);
			holder.order_pay.setVisibility(View.GONE);
			holder.order_status.setText(list.get(position).getStatus_desc());
		}

		// A new listener is attached on every bind, replacing the one from the row's earlier
		// position. It captures the final position, so a click acts on the order currently shown.
		holder.order_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 定义从一个Activity向另一个跳转
				Intent it = new Intent(context, BuyOrderActivity.class);
				it.putExtra("id", list.get(position).getOrder_id());
				context.startActivity(it);
			}
		});

		return vi;
	}

	public class ViewHolder {
		ImageView iv_left;
		public TextView product_name;
		TextView order_date;
		TextView order_mun;
		TextView order_status;
		ImageView order_pay;
	}

}
