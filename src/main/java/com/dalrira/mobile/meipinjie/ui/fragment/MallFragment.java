/*
 * Shows the mall web page in the shared web layout. Its client intercepts mall URLs and switches
 * MainActivity to item 1, closing the sliding menu instead of loading them. Order-confirm URLs
 * open WebFirstLevelActivity with a slide-in transition, and all other URLs go to the base client.
 */
package com.dalrira.mobile.meipinjie.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategy;
import com.dalrira.mobile.meipinjie.ui.activity.MainActivity;
import com.dalrira.mobile.meipinjie.ui.activity.WebFirstLevelActivity;

public class MallFragment extends BaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		url = ServerContent.URL_MALL;
		webLayout.setWebClient(new BaseWebChromeClient(),
				new MyWebViewClient());
		webLayout.startUrl(url);

	}


	private class MyWebViewClient extends BaseWebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean rtn;
			if (url.equals(ServerContent.URL_MALL) || url.equals(ServerContent.URL_MALL_1)) {
				((MainActivity) getActivity()).getSlidingMenu().showContent();
				((MainActivity) getActivity()).showCurrentItem(1);
                rtn = true;
            } else if (WebPageJumpStrategy.OrderConfirmOne(url)) {
				Intent intent = new Intent(getActivity(), WebFirstLevelActivity.class);
				intent.putExtra("URL",url);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.alpha_out);
                rtn = true;
			} else {
                rtn = super.shouldOverrideUrlLoading(view, url);
            }
			return rtn;
		}
	}
}
