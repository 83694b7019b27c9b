/*
 * Callback contract a PullToRefreshLayout uses to hand refresh and load-more requests to its
 * owner.
 */
package com.dalrira.mobile.meipinjie.ui.view;

public interface OnRefreshListener {
	/**
	 * 刷新操作 
	 */
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	/**
	 * 加载操作
	 */
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	
}
