// Stand-in for the PLA library's MultiColumnXListView: shown as a single column. Two header rows
// come before the data (a pull-to-refresh header and a tips header), then a load-more footer.
// Pulling down past the top (when enabled) or setToRefresh() refreshes; reaching the end of the
// list (when load-more is enabled) calls onLoadMore once until stopLoadMore/setPullLoadEnable.
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;

public class MultiColumnXListView extends PLA_AdapterView<ListAdapter> {

    public interface IMXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IMXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private float pullStartY = -1;

    private final LinearLayout headerContent;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    private final TextView tipsView;
    private final TextView footerText;

    public MultiColumnXListView(Context context) {
        this(context, null);
    }

    public MultiColumnXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(12);

        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerContent.setPadding(pad, pad, pad, pad);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerText = new TextView(context);
        headerText.setPadding(pad, 0, 0, 0);
        headerContent.addView(headerProgress);
        headerContent.addView(headerText);
        headerContent.setVisibility(View.GONE);
        header.addView(headerContent, matchWidth());
        addHeaderView(header, null, false);

        LinearLayout tips = new LinearLayout(context);
        tipsView = new TextView(context);
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setPadding(pad, pad * 4, pad, pad * 4);
        tipsView.setCompoundDrawablePadding(pad);
        tipsView.setVisibility(View.GONE);
        tips.addView(tipsView, matchWidth());
        addHeaderView(tips, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(pad, pad, pad, pad);
        footerText.setVisibility(View.GONE);
        footer.addView(footerText, matchWidth());
        addFooterView(footer, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
                if (pullLoadEnable && !loading && listener != null && dataCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    startLoadMore();
                }
            }
        });
    }

    public void setXListViewListener(IMXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable && !refreshing) {
            headerContent.setVisibility(View.GONE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        loading = false;
        footerText.setText("查看更多");
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** Starts a refresh: shows the header at the top of the list and calls onRefresh. */
    public void setToRefresh() {
        setSelection(0);
        startRefresh();
    }

    public void stopRefresh() {
        refreshing = false;
        headerContent.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText("查看更多");
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    public void setTipsViewContent(String text, int drawableResId) {
        tipsView.setText(text);
        tipsView.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
    }

    public void setTipsViewEnable(boolean enable) {
        tipsView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void startRefresh() {
        refreshing = true;
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText("正在刷新...");
        headerContent.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        loading = true;
        footerText.setText("正在加载...");
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        });
    }

    /** Cheap pull-to-refresh: a downward drag from the top of the list past a threshold. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pullRefreshEnable && !refreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pullStartY = atTop() ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pullStartY >= 0 && ev.getY() - pullStartY > dp(8)) {
                        headerProgress.setVisibility(View.GONE);
                        headerText.setText(ev.getY() - pullStartY > dp(60) ? "松开刷新" : "下拉刷新");
                        headerContent.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pullStartY >= 0 && ev.getActionMasked() == MotionEvent.ACTION_UP
                            && ev.getY() - pullStartY > dp(60)) {
                        startRefresh();
                    } else {
                        headerContent.setVisibility(View.GONE);
                    }
                    pullStartY = -1;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
