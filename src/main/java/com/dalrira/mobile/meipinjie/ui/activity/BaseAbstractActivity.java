package com.dalrira.mobile.meipinjie.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalrira.mobile.meipinjie.MeiPinJieApplication;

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
}
