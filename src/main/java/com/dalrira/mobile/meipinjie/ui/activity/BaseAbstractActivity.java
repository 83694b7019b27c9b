package com.dalrira.mobile.meipinjie.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrira.mobile.meipinjie.MeiPinJieApplication;
import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.ui.view.HeaderTitleLayout;

/**
 * Base of every screen of the app. Each one registers itself with the application, so that
 * MeiPinJieApplication.backToMain can close it.
 */
public class BaseAbstractActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MeiPinJieApplication.getInstance().addActivity(this);
	}

	/**
	 * The screen's title bar (R.id.title_bar) with its title and a back button that closes the
	 * screen.
	 */
	protected HeaderTitleLayout initBackTitleBar(String title) {
		HeaderTitleLayout titleBar = (HeaderTitleLayout) findViewById(R.id.title_bar);
		titleBar.setTitle(title);
		titleBar.setLeftIcon(R.drawable.back);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return titleBar;
	}
}
