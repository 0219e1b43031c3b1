/*
 * Binds a list of Order objects to the rows of a voucher list, with one inflated row layout per
 * order. getView reuses recycled rows through a ViewHolder kept in the view's tag and loads each
 * order picture through FinalBitmap. It shows a validity range running from the submit time to 180
 * days later, and the status string decides whether the pay image or a status text appears. The
 * adapter reads the list it was given on every call, so it never keeps a copy.
 */
package com.altevan.Fitness.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevan.Fitness.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("SimpleDateFormat") 
public class VoucherListAdapter extends BaseAdapter {
	private Context context;
	private List<Order> list;

	/**
	 * Caches the row's child views, so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView product_name;
		ImageView iv_left;
		ImageView order_pay;
		TextView order_date;
		TextView order_mun;
		TextView  order_status;
	}
	public VoucherListAdapter(Context context, List<Order> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Only swaps the list reference, and getCount and getView read the new list on their next
	 * call.
	 */
	public void refreshList(List<Order> list)
	{
		this.list=list;
	}

	@Override
	public int getCount() {

		// A null list gives zero rows, so an adapter built with null shows an empty list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id names a slot and not a particular order.
		return position;
	}

	@Override
	public View getView(int position, View view, final ViewGroup parent) {
		ViewHolder holder = null;
		// A null view means there is no row to recycle, so one is inflated, its children are
		// looked up once and kept in the tag. Otherwise the tag already holds the holder from that
		// first inflation.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.list_order,
					null);
			holder.iv_left = (ImageView) view.findViewById(R.id.order_left);
			holder.product_name = (TextView) view
					.findViewById(R.id.product_name);
			holder.order_date = (TextView) view.findViewById(R.id.order_date);
			holder.order_mun = (TextView) view.findViewById(R.id.order_mun);
			holder.order_status = (TextView) view.findViewById(R.id.order_status);
			holder.order_pay= (ImageView) view.findViewById(R.id.order_pay);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		 // The loader uses three loading threads and a disk cache in the app files directory of 10
		 // * 1024 * 1024 = 10,485,760 bytes.
		 FinalBitmap finalBitmap = FinalBitmap.create(context);
	     finalBitmap.configBitmapLoadThreadSize(3);
         finalBitmap.configDiskCachePath(context.getFilesDir().toString());
         finalBitmap.configDiskCacheSize(10 * 1024 * 1024);
       
         // When the order has no picture, the display call is skipped and the image view keeps
         // what it showed before.
         if(list.get(position).getPicture()!=null){	         
 	        String url=list.get(position).getPicture();
 	        System.out.println(url);
 	       Bitmap loadingBitmap = null;
 	       Bitmap loadFailBitmap = null;
 	         try {
 	             if (loadFailBitmap != null) {
 	            	 loadFailBitmap.recycle();
 	             }
 	             System.gc();
 	            // This default image is shown if the URL fails to load. loadingBitmap stays null,
 	            // so no placeholder is passed for the load in progress.
 	            loadFailBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gymlist_default);
 	         } catch (Exception e) {
 	             e.printStackTrace(); 	         }
 	         finalBitmap.display(holder.iv_left, url,92,92,loadingBitmap,loadFailBitmap);
         }
	     
		holder.product_name.setText(list.get(position).getProduct_name());

		// The submit time must match this pattern: year-month-day, then 24-hour time with seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = list.get(position).getSubmit_time();

		Date date= null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long dateStart = date.getTime();
		// voucher is valid for 180 days from the submit time
		long dateEnd = dateStart+180*24*60*60*1000l;
		// Only the day part of the start and end is shown, joined by a separator character.
		SimpleDateFormat sdm = new SimpleDateFormat("yyyy-MM-dd");
		String dateStart_str = sdm.format(new Date(dateStart));
		String dateEnd_str=sdm.format(dateEnd);
		holder.order_date.setText(dateStart_str+"至"+dateEnd_str);
		holder.order_mun.setText(list.get(position).getTotal_count() + "张");
		// Status "1" hides the status text and shows the pay image. "2" and "6" show the text
		// (paid or refunded) and hide the pay image.
		if ("1".equals(list.get(position).getStatus())) {
			holder.order_status.setVisibility(View.GONE);
			holder.order_pay.setVisibility(View.VISIBLE);
		} else if ("2".equals(list.get(position).getStatus())) {
			holder.order_status.setVisibility(View.VISIBLE);
			holder.order_pay.setVisibility(View.GONE);
			holder.order_status.setText("已支付");
		}
		else if ("6".equals(list.get(position).getStatus())) {
			holder.order_status.setVisibility(View.VISIBLE);
			holder.order_pay.setVisibility(View.GONE);
			holder.order_status.setText("已退款");
		}

		return view;
	}

}
