/*
 * Keeps a RadioGroup in step with a ViewPager by checking the radio button whose child index
 * equals the selected page index. Scroll callbacks do nothing. The selection stays unchanged when
 * the group is null, when the index is past the last child (getChildAt returns null), or when that
 * child is not a RadioButton.
 */
package com.dalrira.mobile.meipinjie.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 适用于viewPage和radiogroup联动需要
 * 
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private RadioGroup radioGroup;

	public MyOnPageChangeListener(RadioGroup radio) {
		this.radioGroup = radio;
	}

	/**
	 * 当新的页面被选中时调用
	 *
	 * @param arg0
	 */
	@Override
	public void onPageSelected(int arg0) {
		if (radioGroup != null) {
			View view = radioGroup.getChildAt(arg0);
			if (view instanceof RadioButton) {
				if (view != null) {
					((RadioButton) view).setChecked(true);
				}
			}
		}
	}

	/**
	 * 滑动状态改变时调用
	 * 
	 * @param arg0
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * 当页面滚动过程中的回调
	 * 
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}
}
