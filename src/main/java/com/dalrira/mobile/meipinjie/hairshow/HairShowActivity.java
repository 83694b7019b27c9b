/*
 * Shows three hair-show list fragments in a ViewPager driven by a tab RadioGroup, and remembers
 * the last page in shared preferences. Tabs and pages are linked by index: checking a radio button
 * moves the pager to that child's position, and selecting a page saves the position and calls init
 * on that fragment. The title bar sends users with a stored positive User_ID to recording and
 * everyone else to login first; a double tap on it scrolls the current list to the top.
 */
package com.dalrira.mobile.meipinjie.hairshow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.adapter.FragmentAdapter;
import com.dalrira.mobile.meipinjie.listener.MultiTouchListener;
import com.dalrira.mobile.meipinjie.listener.MyOnPageChangeListener;
import com.dalrira.mobile.meipinjie.ui.activity.BaseAbstractActivity;
import com.dalrira.mobile.meipinjie.ui.activity.VideoRecordActivity;
import com.dalrira.mobile.meipinjie.ui.activity.WebLoginActivity;
import com.dalrira.mobile.meipinjie.ui.view.HeaderTitleLayout;
import com.dalrira.mobile.meipinjie.util.SPHelper;

import java.util.ArrayList;

/**
 * 美发师秀：关注、最热、同城三个列表
 */
public class HairShowActivity extends BaseAbstractActivity {
	private ViewPager mViewPager;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hairshow);
		HeaderTitleLayout titleLayout = initBackTitleBar("美发师秀");
		// 录制：已登录直接录制，否则先登录
		titleLayout.setRightIconAndText(R.drawable.hairshow_record, "录制", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing or non-numeric User_ID leaves userId at 0, which the check below
				// treats as not logged in.
				int userId = 0;
				try {
					userId = Integer.valueOf(SPHelper.getString(HairShowActivity.this, "User_ID", "0"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				Intent intent;
				if (userId > 0) {
					intent = new Intent(HairShowActivity.this, VideoRecordActivity.class);
					intent.putExtra("Time", getIntent().getStringExtra("TimeLength"));
				} else {
					intent = new Intent(HairShowActivity.this, WebLoginActivity.class);
					// The login screen gets the recording screen's simple class name as text, not
					// a class object.
					intent.putExtra("NextActivity", VideoRecordActivity.class.getSimpleName());
				}
				startActivity(intent);
			}
		});
		// 双击标题返回顶部
		titleLayout.setOnTouchListener(new MultiTouchListener() {
			@Override
			public boolean onMultiTouch(View v, MotionEvent event, int touchCount) {
				// Only a count of 2 acts, and the cast needs every entry of mFragments to be a
				// HairShowFragment; returning false does not consume the event.
				if (touchCount == 2) {
					((HairShowFragment) mFragments.get(mViewPager.getCurrentItem())).scrollToTop();
				}
				return false;
			}
		});

		// 页序：0 关注(pageNo=1)，1 最热(pageNo=2)，2 同城(pageNo=3)
		mFragments.add(new HairShowFragment(1));
		mFragments.add(new HairShowFragment(2));
		mFragments.add(new HairShowFragment(3));
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mFragments));
		// A limit of 2 keeps both neighbours of any page, so all three fragments stay created
		// whichever page is shown.
		mViewPager.setOffscreenPageLimit(2);// 三页都保留
		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.tab_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The page index is the button's child position, not checkedId, so the buttons in
				// tab_group must be in the same order as mFragments.
				mViewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		// Both listeners are installed before the saved tab is checked at the end, so restoring
		// runs through them: a saved 2 checks the third button, which moves the pager to page 2,
		// which saves 2 again and calls init on the 同城 fragment. Without a saved value the default
		// 1 opens 最热. The saved value must be 0–2, or getChildAt returns null.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener(radioGroup) {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// 记住当前页，列表按它决定创建时初始化哪一页
				SPHelper.saveInt(HairShowActivity.this, "HS_CURR_PAGE_NO", position);
				((HairShowFragment) mFragments.get(position)).init();
			}
		});
		((RadioButton) radioGroup.getChildAt(SPHelper.getInt(this, "HS_CURR_PAGE_NO", 1))).setChecked(true);
	}
}
