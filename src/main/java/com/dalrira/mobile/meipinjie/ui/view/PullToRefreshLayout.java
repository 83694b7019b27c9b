package com.dalrira.mobile.meipinjie.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrira.mobile.meipinjie.util.IgnitedScreens;

/**
 * Layout around a Pullable view. Pulling the content down when it can be pulled shows a header
 * above it; released past the header's height, the layout refreshes and calls
 * OnRefreshListener.onRefresh. Pulling up works the same way with a footer and onLoadMore. The
 * listener ends either with refreshFinish, which puts the content back in place.
 */
public class PullToRefreshLayout extends FrameLayout {
	private static final int INIT = 0; // 下拉刷新 / 上拉加载更多
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;

	/**
	 * The content follows the finger at half its speed.
	 */
	private static final float RATIO = 2;

	private int state = INIT;
	private OnRefreshListener mListener;

	private TextView headerView;
	private TextView footerView;
	/**
	 * Pull distances in px; the header and footer are this high.
	 */
	private int refreshDist;
	private int loadmoreDist;

	private float pullDownY = 0;
	private float pullUpY = 0;
	private float lastY;
	/**
	 * Set when a finger is added or lifted: the next move only takes up the new position.
	 */
	private boolean resetLastY;
	/**
	 * Whether the current touch has pulled the content; its events then stop reaching the
	 * content.
	 */
	private boolean isPulling;

	public PullToRefreshLayout(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Adds the header (child 0, at the top) and the footer (child 1, at the bottom), both moved out
	 * of sight until a pull.
	 */
	private void initView(Context context) {
		refreshDist = IgnitedScreens.dipToPx(context, 60);
		loadmoreDist = refreshDist;

		headerView = createTipsView(context);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDist, Gravity.TOP));
		footerView = createTipsView(context);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, loadmoreDist, Gravity.BOTTOM));
		changeState(INIT);
		moveViews();
	}

	private TextView createTipsView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(14);
		textView.setTextColor(Color.GRAY);
		return textView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Ends a refresh or a load-more and puts the content back in place.
	 * 
	 * @param refreshResult
	 *            0 when it succeeded (the callers pass 0 only)
	 */
	public void refreshFinish(int refreshResult) {
		pullDownY = 0;
		pullUpY = 0;
		changeState(INIT);
		moveViews();
	}

	/**
	 * Refreshes at once, as if the content had been pulled down and released.
	 */
	public void autoRefresh() {
		startRefresh();
	}

	private void startRefresh() {
		// The header stays in sight while refreshing; the listener may finish at once.
		pullDownY = refreshDist;
		pullUpY = 0;
		changeState(REFRESHING);
		moveViews();
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	private void startLoadMore() {
		pullUpY = loadmoreDist;
		pullDownY = 0;
		changeState(LOADING);
		moveViews();
		if (mListener != null) {
			mListener.onLoadMore(this);
		}
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			headerView.setText("下拉刷新");
			footerView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			headerView.setText("释放立即刷新");
			break;
		case REFRESHING:
			headerView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			footerView.setText("释放立即加载");
			break;
		case LOADING:
			footerView.setText("正在加载...");
			break;
		}
	}

	/**
	 * Moves the content by the pull distance, the header just above it and the footer just below
	 * it.
	 */
	private void moveViews() {
		float offset = pullDownY - pullUpY;
		View content = getPullableView();
		if (content != null) {
			content.setTranslationY(offset);
		}
		headerView.setTranslationY(pullDownY - refreshDist);
		footerView.setTranslationY(loadmoreDist - pullUpY);
	}

	/**
	 * The first child that is Pullable.
	 */
	private View getPullableView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Pullable) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = getPullableView();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			isPulling = false;
			resetLastY = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			resetLastY = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (resetLastY) {
				lastY = ev.getY();
				resetLastY = false;
			}
			float dy = (ev.getY() - lastY) / RATIO;
			lastY = ev.getY();
			if (content != null && state != REFRESHING && state != LOADING) {
				Pullable pullable = (Pullable) content;
				if (pullUpY == 0 && (pullDownY > 0 || (dy > 0 && pullable.canPullDown()))) {
					pullDownY = Math.max(0, pullDownY + dy);
					changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
					moveViews();
					startPulling(ev);
				} else if (pullDownY == 0 && (pullUpY > 0 || (dy < 0 && pullable.canPullUp()))) {
					pullUpY = Math.max(0, pullUpY - dy);
					changeState(pullUpY >= loadmoreDist ? RELEASE_TO_LOAD : INIT);
					moveViews();
					startPulling(ev);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == RELEASE_TO_REFRESH) {
				startRefresh();
			} else if (state == RELEASE_TO_LOAD) {
				startLoadMore();
			} else if (state == INIT) {
				refreshFinish(0);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Taken away by a parent: back in place without refreshing.
			if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
				refreshFinish(0);
			}
			break;
		}
		if (isPulling) {
			return true;
		}
		super.dispatchTouchEvent(ev);
		// Always true, so that the rest of the touch reaches this layout.
		return true;
	}

	/**
	 * On the first pulling move of a touch, the content gets a cancel in place of it, so it does
	 * not also scroll or take the touch as a click.
	 */
	private void startPulling(MotionEvent ev) {
		if (!isPulling) {
			isPulling = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
	}
}
