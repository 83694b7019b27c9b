/*
 * Shows a web page and returns a selection to its caller. When a handler message 22 or 23 arrives
 * with a non-empty payload, it hands the payload back as the "JSON" extra with RESULT_OK and
 * closes.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dalrira.mobile.meipinjie.util.StringUtils;

public class SelectGroupActivity extends WebBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setWebClient(null, null);
	}
	
	@Override
	protected void onJsBack(int type, String str) {
		super.onJsBack(type, str);
	}

	@Override
	protected void onHandlerBack(Message msg) {
		super.onHandlerBack(msg);
		switch(msg.what){
		case 22:
		case 23:
			String json = String.valueOf(msg.obj);
			// An empty payload leaves the screen open with no result set.
			if (StringUtils.isNotEmpty(json)) {
				Intent mIntent = new Intent();
				mIntent.putExtra("JSON", json);
				setResult(RESULT_OK, mIntent);
				finish();
			}
			break;
		}
	}

}
