package com.dalrira.mobile.meipinjie.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One action of a TitlePopup: a title with an icon.
 */
public class TitlePopupItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public TitlePopupItem(Context context, String title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
