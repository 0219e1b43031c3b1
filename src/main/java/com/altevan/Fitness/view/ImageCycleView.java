/*
 * Runs an auto-advancing image carousel. show() stores picture URLs and names, rebuilds one
 * indicator dot per picture, installs a fresh pager adapter and restarts the timer. A Handler task
 * turns one page every three seconds while the view is attached and has at least two pictures,
 * wrapping from the last page to the first; attaching and detaching start and stop it. Every page
 * change, timed or swiped, repaints the dots, and a tap on a page reports its position to the
 * listener.
 */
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
import com.altevan.Fitness.model.Focus;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 首页广告轮播条
 */
public class ImageCycleView extends FrameLayout {
	/**
	 * Delay between automatic page turns, in milliseconds.
	 */
	private static final long CYCLE_DELAY = 3000;
	private ViewPager pager;
	private ImageView defaultImg;
	private LinearLayout dots;
	private List<String> pictures = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private ImageCycleViewListener listener;
	private Handler handler = new Handler();
	/**
	 * Tracks window attachment so the timer runs only while the view is in a window.
	 */
	private boolean attached;

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this, true);
		pager = (ViewPager) findViewById(R.id.adv_pager);
		defaultImg = (ImageView) findViewById(R.id.focus_default);
		dots = (LinearLayout) findViewById(R.id.viewGroup);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the dots in step with both swipes and timed turns.
				showDot(position);
			}
		});
	}

	/**
	 * 设置图片，list为null或空时显示默认图
	 */
	public void setImageResources(List<Focus> focusList, ImageCycleViewListener listener) {
		List<String> pictures = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		if (focusList != null) {
			for (Focus focus : focusList) {
				pictures.add(focus.getPicture());
				names.add(focus.getProduct_name());
			}
		}
		show(pictures, names, listener);
	}

	/**
	 * 按图片地址和名称显示轮播页
	 */
	protected void show(List<String> pictures, List<String> names, ImageCycleViewListener listener) {
		this.listener = listener;
		// The lists are kept by reference and read later by the adapter and the timer, so callers
		// should not change them afterwards.
		this.pictures = pictures;
		this.names = names;
		// The default picture covers the empty case, where the adapter reports zero pages.
		defaultImg.setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
		dots.removeAllViews();
		for (int i = 0; i < pictures.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 3dp margin converted to pixels; at density 2.0, each dot gets 6px on either side.
			int m = (int) (3 * getResources().getDisplayMetrics().density);
			lp.setMargins(m, 0, m, 0);
			dots.addView(dot, lp);
		}
		// A new adapter makes the pager drop the old pages and return to the first item, which
		// matches showDot(0).
		pager.setAdapter(new CycleAdapter());
		showDot(0);
		// Restarting here also resets the three-second countdown after new data arrives.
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
			if (pictures.size() > 1) {
				// Modulo wraps the last page back to the first; with 3 pictures, item 2 goes to
				// (2+1)%3 = 0.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pictures.size());
			}
			// The task reschedules itself, and startCycle's checks end the loop once the view is
			// detached or down to one picture.
			startCycle();
		}
	};

	private void startCycle() {
		// Removing first keeps at most one pending task, so repeated show or attach calls never
		// speed up the cycle.
		handler.removeCallbacks(cycleTask);
		if (attached && pictures.size() > 1) {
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
		// Pending turns are cancelled so the Handler no longer holds the task after the view
		// leaves the window.
		handler.removeCallbacks(cycleTask);
	}

	private class CycleAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The focus_default background stays visible while the picture loads, or for good when
			// the URL is empty.
			iv.setBackgroundResource(R.drawable.focus_default);
			// names is indexed in step with pictures, since both are filled in the same loop.
			iv.setContentDescription(names.get(position));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// position is fixed when the page is created and matches the index in the
						// lists passed to show.
						listener.onImageClick(position, v);
					}
				}
			});
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			String url = pictures.get(position);
			// A null or empty URL skips loading and leaves only the background.
			if (url != null && !"".equals(url)) {
				FinalBitmap.create(getContext()).display(iv, url);
			}
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added, since isViewFromObject uses the
			// view itself as the page key.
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
