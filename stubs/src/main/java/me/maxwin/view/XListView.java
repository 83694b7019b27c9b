// Stand-in for the XListView widget: a ListView with one pull-to-refresh header row before the
// data and a load-more footer. Pulling the list down past its top (when enabled) refreshes;
// reaching the end of the list (when load-more is enabled) calls onLoadMore once until
// setPullLoadMore is called again. The PLA list stand-in (com.huewu.pla.lib) builds on it.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Keeps the list's own scroll listener and forwards each event to the one given to
 * setOnScrollListener before checking load-more: with 1 header, 1 footer and 10 data rows,
 * totalItemCount is 12, so firstVisibleItem 5 plus 7 visible rows fires startLoadMore, which sets
 * loading and posts onLoadMore to a later main-thread turn. Pull-to-refresh is watched in
 * dispatchTouchEvent ahead of the children, only from a down at the very top; past 8 dp a hint
 * shows, past 60 dp its text changes and an up there calls startRefresh, after which pulls are
 * ignored until stopRefresh. Touches always go on to the ListView.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private OnScrollListener appScrollListener;
    private boolean pullRefreshEnable = true;
    protected boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private float pullStartY = -1;

    private final LinearLayout headerContent;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    private final TextView footerText;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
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
        header.addView(headerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(pad, pad, pad, pad);
        footerText.setVisibility(View.GONE);
        footer.addView(footerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (appScrollListener != null) {
                    appScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (appScrollListener != null) {
                    appScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
                if (pullLoadEnable && !loading && listener != null && dataCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    startLoadMore();
                }
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        appScrollListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable && !refreshing) {
            headerContent.setVisibility(View.GONE);
        }
    }

    /** Enables or disables load-more; either way a finished load may fire the next one. */
    public void setPullLoadMore(boolean enable) {
        pullLoadEnable = enable;
        loading = false;
        footerText.setText("查看更多");
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerContent.setVisibility(View.GONE);
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    protected void startRefresh() {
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

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
