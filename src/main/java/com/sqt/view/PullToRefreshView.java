/*
 * Adds pull-down refresh and pull-up load-more around one content child. The header is added first
 * with a top margin of minus its height, the inflated content becomes child 1, and the footer goes
 * after it, so changing only the header's margin slides the whole column. A margin of 0 reveals
 * the header, and twice minus the height reveals the footer. Touches are taken only when the
 * content is at an edge, and a release either starts a refresh, which blocks pulls until the
 * matching complete call, or snaps back.
 */
package com.sqt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多：头部在内容上方（负边距藏起），尾部在内容下方
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_UP = 0;
	private static final int PULL_DOWN = 1;

	private TextView mHeaderView;
	private TextView mFooterView;
	private View mContentView;
	private int mHeight;
	private int mLastY;
	/**
	 * -1 means no pull is in progress, and onTouchEvent then leaves events to LinearLayout.
	 */
	private int mPullState = -1;
	private boolean mRefreshing;
	private boolean mPullUpLocked;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Tip height of 50 dp; at density 2 the header and footer are 100 px.
		mHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderView = newTip("下拉刷新");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
		lp.topMargin = -mHeight;
		addView(mHeaderView, lp);
	}

	private TextView newTip(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child 0 is the header added in the constructor, so child 1 is the first view from the
		// layout file.
		mContentView = getChildAt(1);
		mFooterView = newTip("上拉加载更多");
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Taking the gesture resets the start point, so the first move in onTouchEvent is
			// measured from here.
			if (canPull(y - mLastY)) {
				mLastY = y;
				return true;
			}
			break;
		}
		return false;
	}

	/** 内容在顶部且下拉，或在底部且上拉时由本控件接管滑动 */
	private boolean canPull(int dy) {
		// Moves under 10 px are left to the content. A pull also needs the matching listener, and
		// pull-up stays off after lockPullUpRefresh.
		if (mRefreshing || mContentView == null || Math.abs(dy) < 10) {
			return false;
		}
		if (dy > 0 && mOnHeaderRefreshListener != null && atTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (dy < 0 && !mPullUpLocked && mOnFooterRefreshListener != null && atBottom()) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private boolean atTop() {
		View v = mContentView;
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			View first = av.getChildAt(0);
			return first == null || (av.getFirstVisiblePosition() == 0 && first.getTop() >= av.getPaddingTop());
		}
		return v.getScrollY() <= 0;
	}

	private boolean atBottom() {
		View v = mContentView;
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			View last = av.getChildAt(av.getChildCount() - 1);
			return last == null || (av.getLastVisiblePosition() == av.getCount() - 1 && last.getBottom() <= av.getHeight());
		}
		if (v instanceof ScrollView) {
			View child = ((ScrollView) v).getChildAt(0);
			return child == null || child.getMeasuredHeight() <= v.getHeight() + v.getScrollY();
		}
		if (v instanceof WebView) {
			WebView wv = (WebView) v;
			// Content height is in CSS pixels, so it is scaled before being compared with view
			// pixels.
			return wv.getContentHeight() * wv.getScale() <= wv.getHeight() + wv.getScrollY();
		}
		// Any other content type never counts as at the bottom, so it can only be pulled down.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRefreshing || mPullState < 0) {
			return super.onTouchEvent(e);
		}
		int y = (int) e.getRawY();
		int top = getHeaderTopMargin();
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The margin moves by half the finger distance, and integer division drops odd pixels
			// on each event. Example with 100 px tips: a 200 px downward drag takes the margin
			// from -100 to 0, the release point.
			top += (y - mLastY) / 2;
			mLastY = y;
			if (mPullState == PULL_DOWN) {
				top = Math.max(top, -mHeight);
				mHeaderView.setText(top >= 0 ? "松开刷新" : "下拉刷新");
			} else {
				// The clamps keep a pull-down from going above the hidden position and a pull-up
				// from going below it.
				top = Math.min(top, -mHeight);
				mFooterView.setText(top <= -2 * mHeight ? "松开加载" : "上拉加载更多");
			}
			setHeaderTopMargin(top);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a full reveal starts work; anything shorter snaps back to the hidden margin.
			if (mPullState == PULL_DOWN && top >= 0) {
				headerRefreshing();
			} else if (mPullState == PULL_UP && top <= -2 * mHeight) {
				footerRefreshing();
			} else {
				setHeaderTopMargin(-mHeight);
			}
			mPullState = -1;
			return true;
		}
		return true;
	}

	private void headerRefreshing() {
		mRefreshing = true;
		// Keeps the header shown until the listener calls onHeaderRefreshComplete.
		setHeaderTopMargin(0);
		mHeaderView.setText("正在刷新...");
		mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		mRefreshing = true;
		// Shifts the column up by one tip height so the footer stays in view.
		setHeaderTopMargin(-2 * mHeight);
		mFooterView.setText("正在加载...");
		mOnFooterRefreshListener.onFooterRefresh(this);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int top) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = top;
		mHeaderView.setLayoutParams(lp);
	}

	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeight);
		mHeaderView.setText("下拉刷新");
		mRefreshing = false;
	}

	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mHeight);
		mFooterView.setText("上拉加载更多");
		mRefreshing = false;
	}

	/** 关闭上拉加载 */
	public void lockPullUpRefresh() {
		mPullUpLocked = true;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
