/*
 * ListView with a drag-to-refresh header above the data and a load-more footer after it.
 * dispatchTouchEvent reads raw Y movement before the list handles it. Pulling down at the top
 * grows the header container's height, and pushing up at the bottom grows the footer content's
 * bottom margin, both damped by OFFSET_RADIO. Releasing past a threshold calls the listener's
 * onRefresh or onLoadMore. mPullRefreshing and mPullLoading stay true until the caller calls
 * stopRefresh or stopLoadMore, which blocks repeat triggers. The list is its own scroll listener
 * and forwards events to any listener the caller sets.
 */
package com.altevan.Fitness.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altevan.Fitness.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载的列表
 * 头部（xlistview_header）占第 0 行，数据从第 1 行开始；尾部（xlistview_footer）点击或上拉加载更多
 */
public class XListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {
	/**
	 * Finger travel is divided by this value: a 90 px drag changes the header height or footer
	 * margin by (int)(90 / 1.8) = 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 拖动阻尼
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;

	/**
	 * Raw Y of the previous touch event; -1 means no gesture is in progress and is restored on UP
	 * or CANCEL.
	 */
	private float mLastY = -1;
	private OnScrollListener mScrollListener; // 调用者的滚动监听
	private IXListViewListener mListener;

	// 头部：外层随拖动改变高度，内容固定高度
	private LinearLayout mHeaderContainer;
	private View mHeaderContent, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * Height of the header content, read from its layout params. Pulling past it arms a refresh,
	 * and a running refresh holds the header at it. The layout must give the content an explicit
	 * pixel height, because a MATCH_PARENT or WRAP_CONTENT value would read as negative here.
	 */
	private int mHeaderHeight;
	// 尾部：上拉时增加内容的下边距
	private View mFooterView, mFooterContent, mFooterProgress;
	private TextView mFooterHint;
	/**
	 * Footer margin threshold, 5/6 of mHeaderHeight in integer math: a 60 px header gives 50 px.
	 */
	private int mLoadDelta;

	private boolean mEnablePullRefresh = true, mPullRefreshing;
	private boolean mEnablePullLoad, mPullLoading;
	private boolean mEnableScroll = true;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// super is called because this class's setOnScrollListener only stores the caller's
		// listener. The list itself must report to this object so events can be forwarded.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, header, false);
		// The container starts at height 0 inside a plain wrapper, so the header is hidden until
		// it is dragged.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		mHeaderTime.setText(now());
		// Added as not selectable. As the first header it takes position 0, which the pull test
		// checks with getFirstVisiblePosition.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(this);
		mFooterContent.setOnClickListener(this);
		mLoadDelta = mHeaderHeight * 5 / 6;
		addFooterView(mFooterView, null, false);
		// Load-more starts disabled, so the footer content is GONE until setPullLoadEnable(true)
		// is called.
		setPullLoadEnable(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// With the flag off, drags no longer grow the container; INVISIBLE hides the content
		// without removing it.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** false 时隐藏尾部内容 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Any change also clears the loading flag and resets the footer hint.
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(STATE_NORMAL);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** false 时禁止手指滑动（乐卡页筛选遮罩显示时） */
	public void setScroll(boolean enable) {
		mEnableScroll = enable;
	}

	public void stopRefresh() {
		// The time label updates only when a refresh was actually running, but the header
		// collapses to 0 in either case.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText(now());
		}
		setHeaderState(STATE_NORMAL);
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		// Must be called once onLoadMore's work is done; until then startLoadMore ignores every
		// trigger.
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** 点击尾部加载更多 */
	@Override
	public void onClick(View v) {
		// Clicks on the footer view and on its content both arrive here; startLoadMore drops them
		// while load-more is disabled or already running.
		startLoadMore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When scrolling is disabled, MOVE events are consumed before the list sees them, so
		// neither scrolling nor pulling happens. DOWN, UP and CANCEL still pass through.
		if (!mEnableScroll && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no preceding DOWN seeds the position, so its delta is 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A header drag needs the header row at the top and either a header already showing,
			// so an upward move can shrink it, or a downward move.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (visibleHeight() > 0 || dy > 0)) {
				// 顶部下拉
				setVisibleHeight(visibleHeight() + (int) (dy / OFFSET_RADIO));
				if (!mPullRefreshing) {
					// While a refresh runs, the header keeps its loading state and only its height
					// follows the finger.
					setHeaderState(visibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				}
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (bottomMargin() > 0 || dy < 0)) {
				// 底部上拉
				setBottomMargin(bottomMargin() - (int) (dy / OFFSET_RADIO));
				// An upward move (dy < 0) with the last row visible grows the margin; a margin
				// over mLoadDelta switches the hint to ready.
				setFooterState(bottomMargin() > mLoadDelta ? STATE_READY : STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// On release, a header pulled past mHeaderHeight starts a refresh. For example, with a
			// 60 px header released at 80 px, onRefresh is called and the height snaps to 60;
			// released at 40 px with no refresh running, it collapses to 0.
			if (visibleHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing && visibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// 刷新中停在头部高度，否则收起
				setVisibleHeight(mPullRefreshing ? Math.min(visibleHeight(), mHeaderHeight) : 0);
			}
			if (bottomMargin() > 0) {
				// The threshold test is taken before the margin is reset to 0, because afterwards
				// it would always be false.
				boolean load = bottomMargin() > mLoadDelta;
				setBottomMargin(0);
				if (load) {
					startLoadMore();
				} else {
					setFooterState(STATE_NORMAL);
				}
			}
			break;
		}
		// Every event except a swallowed MOVE still reaches ListView, so normal scrolling works
		// alongside the pull.
		return super.dispatchTouchEvent(ev);
	}

	private void startLoadMore() {
		// Shared by the footer click and the release path, so a load starts at most once until
		// stopLoadMore is called.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int visibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0, so a pull reversed past its start leaves the header hidden rather than
		// negative.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int bottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// Clamped at 0 for the same reason as the header height.
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns 180 degrees once a release would start a refresh, and it is hidden while
		// loading.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_header_hint_loading : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// There is no separate loading text: the hint is hidden and the progress bar shown
		// instead.
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private static String now() {
		// Formats the current time as month-day hour:minute for the header's last-update label.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
