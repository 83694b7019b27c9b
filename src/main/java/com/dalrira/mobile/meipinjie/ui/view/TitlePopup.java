package com.dalrira.mobile.meipinjie.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrira.mobile.meipinjie.util.IgnitedScreens;

import java.util.ArrayList;

/**
 * Drop-down list of actions under a title bar button. Rows follow the order of addAction; a tap
 * on a row closes the popup and reports the item and its position.
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private LinearLayout mListLayout;
	private ArrayList<TitlePopupItem> mActionItems = new ArrayList<TitlePopupItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		mContext = context;
		setWidth(width);
		setHeight(height);
		// Touches outside close the popup; a background is needed for that.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mListLayout = new LinearLayout(context);
		mListLayout.setOrientation(LinearLayout.VERTICAL);
		mListLayout.setBackgroundColor(Color.parseColor("#E6333333"));
		setContentView(mListLayout);
	}

	/**
	 * Adds an action as the next row.
	 */
	public void addAction(TitlePopupItem item) {
		final int position = mActionItems.size();
		mActionItems.add(item);

		int padding = IgnitedScreens.dipToPx(mContext, 12);
		TextView row = new TextView(mContext);
		row.setText(item.mTitle);
		row.setTextColor(Color.WHITE);
		row.setTextSize(15);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding * 2, padding);
		row.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
		row.setCompoundDrawablePadding(padding);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener is looked up now: it may be set after show().
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		mListLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows the popup under the anchor.
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	public static interface OnItemOnClickListener {
		public void onItemClick(TitlePopupItem item, int position);
	}
}
