package com.dalrira.mobile.meipinjie.ui.activity;

import android.os.Bundle;

/**
 * Web screen of the page given in the "URL" extra.
 */
public class GroupUserIndexActivity extends WebBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWebClient(null, null);
	}
}
