/*
 * Reuses the ImageCycleView carousel for articles by turning each ArticleFocus into a picture URL
 * and a title, then handing them to the parent's show with its own listener type adapted.
 */
package com.altevan.Fitness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.altevan.Fitness.model.ArticleFocus;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选文章轮播条
 */
public class ImageArticleCycleView extends ImageCycleView {

	public ImageArticleCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置文章图片，list为null或空时显示默认图
	 */
	public void setImageResources(List<ArticleFocus> focusList, final ImageCycleViewListener listener) {
		List<String> pictures = new ArrayList<String>();
		List<String> titles = new ArrayList<String>();
		if (focusList != null) {
			// A null list leaves both lists empty, which makes the parent show its default image
			// and no dots.
			for (ArticleFocus focus : focusList) {
				pictures.add(focus.getPicture());
				titles.add(focus.getTitle());
			}
		}
		// The parent expects its own nested listener type, so clicks are forwarded through a
		// wrapper; a null listener makes clicks do nothing.
		show(pictures, titles, new ImageCycleView.ImageCycleViewListener() {
			@Override
			public void onImageClick(int position, View imageView) {
				if (listener != null) {
					listener.onImageClick(position, imageView);
				}
			}
		});
	}

	/**
	 * 轮播图点击回调
	 */
	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}
}
