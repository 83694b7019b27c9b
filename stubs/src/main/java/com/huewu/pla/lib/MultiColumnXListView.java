// Stand-in for the PLA library's MultiColumnXListView: shown as a single column. Two header rows
// come before the data (the pull-to-refresh header of the XListView stand-in, then a tips header),
// then a load-more footer. Pulling down past the top (when enabled) or setToRefresh() refreshes;
// reaching the end of the list (when load-more is enabled) calls onLoadMore once until
// stopLoadMore/setPullLoadEnable.
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class MultiColumnXListView extends PLA_AdapterView<ListAdapter> {

    public interface IMXListViewListener extends XListView.IXListViewListener {
    }

    private final TextView tipsView;

    public MultiColumnXListView(Context context) {
        this(context, null);
    }

    public MultiColumnXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout tips = new LinearLayout(context);
        tipsView = new TextView(context);
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setPadding(pad, pad * 4, pad, pad * 4);
        tipsView.setCompoundDrawablePadding(pad);
        tipsView.setVisibility(View.GONE);
        tips.addView(tipsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addHeaderView(tips, null, false);
    }

    public void setPullLoadEnable(boolean enable) {
        setPullLoadMore(enable);
    }

    /** Starts a refresh: shows the header at the top of the list and calls onRefresh. */
    public void setToRefresh() {
        setSelection(0);
        startRefresh();
    }

    public void stopLoadMore() {
        setPullLoadMore(pullLoadEnable);
    }

    public void setTipsViewContent(String text, int drawableResId) {
        tipsView.setText(text);
        tipsView.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
    }

    public void setTipsViewEnable(boolean enable) {
        tipsView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
