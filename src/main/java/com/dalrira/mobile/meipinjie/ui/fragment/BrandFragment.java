/*
 * Shows the brand web page with BaseFragment's default behaviour. Its client adds one rule: a link
 * back to the brand page, compared ignoring case, closes the main activity's sliding menu and
 * selects item 2 instead of loading. All other links go to the base routing.
 */
package com.dalrira.mobile.meipinjie.ui.fragment;

import android.os.Bundle;
import android.webkit.WebView;

import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.ui.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class BrandFragment extends BaseFragment
{
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		url = ServerContent.URL_BRAND;

		webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart( "BrandFragment" );
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd( "BrandFragment" );
	}
	
	private class MyWebViewClient extends BaseWebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String urlStr)
		{
			boolean flag;
			// Compared ignoring case, matching the check the base class makes on the brand URL for
			// the right title icon.
			if (urlStr.equalsIgnoreCase(ServerContent.URL_BRAND))
			{
				((MainActivity) getActivity()).getSlidingMenu().showContent();
				((MainActivity) getActivity()).showCurrentItem(2);
				flag = true;
			}
			else 
			{
				flag = super.shouldOverrideUrlLoading(view, urlStr);
			}
			return flag;
		}
	}
}
