package com.altevan.Fitness.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altevan.Fitness.R;
import com.altevan.Fitness.model.ArticleFocus;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 精选文章轮播条
 */
public class ImageArticleCycleView extends FrameLayout {
	private static final long CYCLE_DELAY = 3000;
	private ViewPager pager;
	private ImageView defaultImg;
	private LinearLayout dots;
	private List<ArticleFocus> list = new ArrayList<ArticleFocus>();
	private ImageCycleViewListener listener;
	private Handler handler = new Handler();
	private boolean attached;

	public ImageArticleCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this, true);
		pager = (ViewPager) findViewById(R.id.adv_pager);
		defaultImg = (ImageView) findViewById(R.id.focus_default);
		dots = (LinearLayout) findViewById(R.id.viewGroup);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/**
	 * 设置图片，list为null或空时显示默认图
	 */
	public void setImageResources(List<ArticleFocus> focusList, ImageCycleViewListener listener) {
		this.listener = listener;
		list = focusList == null ? new ArrayList<ArticleFocus>() : focusList;
		defaultImg.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		dots.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int m = (int) (3 * getResources().getDisplayMetrics().density);
			lp.setMargins(m, 0, m, 0);
			dots.addView(dot, lp);
		}
		pager.setAdapter(new CycleAdapter());
		showDot(0);
		startCycle();
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(i == position ? R.drawable.in_focus_select : R.drawable.in_focus);
		}
	}

	// 自动翻页
	private Runnable cycleTask = new Runnable() {
		@Override
		public void run() {
			if (list.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % list.size());
			}
			startCycle();
		}
	};

	private void startCycle() {
		handler.removeCallbacks(cycleTask);
		if (attached && list.size() > 1) {
			handler.postDelayed(cycleTask, CYCLE_DELAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
		handler.removeCallbacks(cycleTask);
	}

	private class CycleAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setBackgroundResource(R.drawable.focus_default);
			iv.setContentDescription(list.get(position).getTitle());
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onImageClick(position, v);
					}
				}
			});
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			String url = list.get(position).getPicture();
			if (url != null && !"".equals(url)) {
				FinalBitmap.create(getContext()).display(iv, url);
			}
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播图点击回调
	 */
	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}
}
