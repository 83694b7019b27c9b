/*
 * Runs the app's main screen: a four-tab pager of fragments, with a sliding left menu behind it.
 * If the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, onCreate finishes without
 * building anything; otherwise it sets up the pager and then the menu. Tab clicks and onResume
 * both go through showCurrentItem, which calls init() on tabs 1–3 before switching to them.
 * onNewIntent stores each new intent so that onResume can honour a "PageNo" extra. Back must be
 * pressed twice within two seconds to close the screen.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.adapter.FragmentAdapter;
import com.dalrira.mobile.meipinjie.listener.MyOnPageChangeListener;
import com.dalrira.mobile.meipinjie.ui.fragment.AccountFragment;
import com.dalrira.mobile.meipinjie.ui.fragment.BBSFragment;
import com.dalrira.mobile.meipinjie.ui.fragment.BrandFragment;
import com.dalrira.mobile.meipinjie.ui.fragment.HomeFragment;
import com.dalrira.mobile.meipinjie.ui.fragment.LeftFragment;
import com.dalrira.mobile.meipinjie.ui.view.NoScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc app主页面
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {

	/**
	 * The list order fixes the tab indices: 0 home, 1 BBS, 2 brand, 3 account. showCurrentItem
	 * casts by index, so this order must match it.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private RadioGroup radioGroup;
	private RadioButton radioHome, radioBBS, radioBrand, radioAccount;
	private FragmentAdapter mFragmentAdapter;
	private NoScrollViewPager mViewPager;
	/**
	 * -1 means no page was requested.
	 */
	private int pageNo = -1;// 手机端传递的跳转页面，默认是-1
	/**
	 * The last tab shown; onResume returns to it when no "PageNo" extra is present.
	 */
	private int currentPageNo = 0;// 无任何跳转页面时显示当前页

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			// Turns off the analytics agent's automatic activity duration tracking; onResume and
			// onPause still report to it.
			MobclickAgent.openActivityDurationTrack(false);

			// initViewPager must run first because it calls setContentView; initSlidingMenu then
			// adds the behind view.
			initViewPager();
			initSlidingMenu(savedInstanceState);

		}
	}

	/**
	 * 初始化主页面的ViewPager
	 */
	private void initViewPager() {
		setContentView(R.layout.activity_main);

		mViewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
		mViewPager.setNoScroll(true);
		radioGroup = (RadioGroup) findViewById(R.id.tab_group);
		radioHome = (RadioButton) findViewById(R.id.tab_radio1);
		radioBBS = (RadioButton) findViewById(R.id.tab_radio2);
		radioBrand = (RadioButton) findViewById(R.id.tab_radio3);
		radioAccount = (RadioButton) findViewById(R.id.tab_radio4);

		// Tab switching is driven by these click listeners, not by the radio group's
		// checked-change events.
		radioHome.setOnClickListener(this);
		radioBBS.setOnClickListener(this);
		radioBrand.setOnClickListener(this);
		radioAccount.setOnClickListener(this);

		HomeFragment homeFragment = new HomeFragment();
		BBSFragment bbsFragment = new BBSFragment();
		BrandFragment brandFragment = new BrandFragment();
		AccountFragment accountFragment = new AccountFragment();

		// Clearing first keeps the list at four entries if this runs again.
		mFragments.clear();
		mFragments.add(homeFragment);
		mFragments.add(bbsFragment);
		mFragments.add(brandFragment);
		mFragments.add(accountFragment);

		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				mFragments);
		mViewPager.setAdapter(mFragmentAdapter);
		// With four pages, a limit of 3 keeps every page alive, so switching never destroys a
		// fragment.
		mViewPager.setOffscreenPageLimit(3);// 该页面可以缓存的个数
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener(
				radioGroup));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A fresh animation is loaded on each click and runs only on the tapped button.
		Animation mAnimation = AnimationUtils.loadAnimation(MainActivity.this,
				R.anim.my_scale_radio_action);

		switch (id) {
		case R.id.tab_radio1:
			radioHome.startAnimation(mAnimation);
			showCurrentItem(0);
			break;

		case R.id.tab_radio2:
			radioBBS.startAnimation(mAnimation);
			showCurrentItem(1);
			break;
		case R.id.tab_radio3:
			radioBrand.startAnimation(mAnimation);
			showCurrentItem(2);
			break;

		case R.id.tab_radio4:
			radioAccount.startAnimation(mAnimation);
			showCurrentItem(3);
			break;

		default:
			break;
		}
	}

	/**
	 * @return void
	 * @param pageNo
	 * @description <PRE>
	 *                  主页面切换
	 *                  </PRE>
	 */
	public void showCurrentItem(int pageNo) {
		// Tab 0 gets no init call; tabs 1–3 are initialised before they become current.
		if (pageNo == 1) {
			((BBSFragment) mFragments.get(pageNo)).init();
		}

		if (pageNo == 2) {
			((BrandFragment) mFragments.get(pageNo)).init();
		}

		if (pageNo == 3) {
			((AccountFragment) mFragments.get(pageNo)).init();
		}
		mViewPager.setCurrentItem(pageNo);
		// Recorded so onResume and the posted runnable can restore this tab.
		currentPageNo = pageNo;
	}

	/**
	 * 初始化左侧菜单
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		setBehindContentView(R.layout.frame_left);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_frame, new LeftFragment()).commit();

		SlidingMenu sm = getSlidingMenu();
		// Margin mode lets the menu be dragged open only from the screen edge.
		getSlidingMenu().setTouchModeAbove(
				SlidingMenu.TOUCHMODE_MARGIN);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int windowWidth = metric.widthPixels; // 屏幕宽度（像素）
		// The behind offset is 2/5 of the screen width, rounded half-up to whole pixels. For
		// example, a width of 1082 gives 432.8, which becomes 433. The offset is the part of the
		// content left visible while the menu is open.
		BigDecimal bigDecimal = new BigDecimal(String.valueOf(windowWidth * 2.0 / 5));
		bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
		int behindOffset = bigDecimal.intValue();
		sm.setBehindOffset(behindOffset);
		sm.setFadeDegree(0.35f);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, onResume would keep reading the extras of the first intent.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// The default of -1 also covers an intent that carries no extra.
		pageNo = getIntent().getIntExtra("PageNo", -1);
		if (pageNo != -1) {
			showCurrentItem(pageNo);
			getIntent().putExtra("PageNo", -1);// 跳转之后马上设置为-1，以免再次跳转到该页面
		} else {
			showCurrentItem(currentPageNo);
		}
		// On a fresh start the pager attaches its pages only after onResume, so the shown tab is
		// started once more when they are there; init() skips a tab that is already loaded.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				showCurrentItem(currentPageNo);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button opens or closes the sliding menu.
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 定义一个变量，来标识是否退出
	private static Boolean isExit = false;

	/**
	 * 点击后退退出程序
	 */
	@Override
	public void onBackPressed() {
		exitBy2Click();
	}

	/**
	 * The first press sets the static flag, shows a hint and schedules a timer that clears the
	 * flag after 2000 ms on the timer's own thread. A second press while the flag is still set
	 * finishes the activity.
	 */
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, R.string.exit_tips, Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			finish();
		}
	}
}
