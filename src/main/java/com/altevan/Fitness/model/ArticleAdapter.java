/*
 * Feeds a list view whose first row is a caller-supplied header view and whose other rows each
 * show one Article with a thumbnail, title and summary. Position 0 maps to the header set by
 * setCycleView, and each later position maps to list index position minus 1. refreshList only
 * swaps the list reference and does not notify the view.
 */
package com.altevan.Fitness.model;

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
import com.altevan.Fitness.util.BaseUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ArticleAdapter extends BaseAdapter {
	private List<Article> list;
	private Context context;
	private View cycleView;
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	public ArticleAdapter(Context context, List<Article> list) {
		this.context = context;
		this.list = list;
	}

	public void setCycleView(View cycleView) {
		this.cycleView = cycleView;
	}

	public void refreshList(List<Article> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Counts one row more than the list holds, for the header, so a null list still yields
		// that single header row.
		return list == null ? 1 : list.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types keep the header from being handed back as convertView for an article row.
		return position == 0 ? TYPE_1 : TYPE_2;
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
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_1:
			// Returns whatever setCycleView stored, which is null if it was never called.
			return cycleView;
		default:
			// Shifts past the header; for example, row 3 reads list index 2.
			position--;
			if (convertView == null) {
				ViewHolder holder=new ViewHolder();
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.list_article, null);
				holder.article_img = (ImageView)convertView.findViewById(R.id.article_img);
				holder.article_title=(TextView)convertView.findViewById(R.id.article_title);
				holder.article_summary=(TextView)convertView.findViewById(R.id.article_summary);
				convertView.setTag(holder);
			}
		    ViewHolder holder=(ViewHolder)convertView.getTag();
		    // Creates and configures a new loader on every call: 3 load threads, a disk cache in
		    // the app files directory, and 10 MB of cache (1024*1024*10 = 10,485,760 bytes).
		    FinalBitmap finalBitmap = FinalBitmap.create(context);
			finalBitmap.configBitmapLoadThreadSize(3); 
			finalBitmap.configDiskCachePath(context.getFilesDir().toString());
			finalBitmap.configDiskCacheSize(1024*1024*10);
			String url = BaseUtil.changeUrl(list.get(position).getSmall_picture(), "164x164");
			Bitmap bitmap=null,bitmap2=null;
			try {
				if(bitmap2==null){
					
				}else{
					bitmap2.recycle();
				}
				System.gc();
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gymlist_default);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finalBitmap.display(holder.article_img, url, 92, 92, bitmap2, bitmap);
			holder.article_title.setText(list.get(position).getTitle());
			holder.article_summary.setText(list.get(position).getSummary());
			return convertView;
		}
	}
	public class ViewHolder {
		public ImageView article_img;
		public TextView article_title;
		public TextView article_summary;
		public TextView city_name;
	}
}
