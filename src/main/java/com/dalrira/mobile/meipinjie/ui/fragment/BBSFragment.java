/*
 * Shows the forum web page and turns forum links into native activities. Each link carries its URL
 * in the "URL" extra. The predicates are tested top to bottom, so a URL that two of them accept
 * goes to the earlier one. A URL for the forum page itself switches the main activity to item 1
 * instead of loading. Links that match nothing fall back to BaseFragment's default routing.
 */
package com.dalrira.mobile.meipinjie.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategy;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategyT;
import com.dalrira.mobile.meipinjie.ui.activity.EssayDetailActivity;
import com.dalrira.mobile.meipinjie.ui.activity.GroupCreateActivity;
import com.dalrira.mobile.meipinjie.ui.activity.GroupIndexActivity;
import com.dalrira.mobile.meipinjie.ui.activity.GroupMessageActivity;
import com.dalrira.mobile.meipinjie.ui.activity.GroupSearchActivity;
import com.dalrira.mobile.meipinjie.ui.activity.GroupUserIndexActivity;
import com.dalrira.mobile.meipinjie.ui.activity.MainActivity;
import com.dalrira.mobile.meipinjie.ui.activity.WebActivity;
import com.umeng.analytics.MobclickAgent;

public class BBSFragment extends BaseFragment
{
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Only url is set here; BaseFragment.init() loads it later, and only once.
		url = ServerContent.URL_BBS;
		webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart( "BBSFragment" );
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd( "BBSFragment" );
	}
	
	private class MyWebViewClient extends BaseWebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String urlStr)
		{
			boolean flag;
			// Clicking a forum-page link inside the forum closes the sliding menu and selects item
			// 1 rather than navigating in place.
			if (WebPageJumpStrategyT.isBBS(urlStr))
			{
				((MainActivity) getActivity()).getSlidingMenu().showContent();
				((MainActivity) getActivity()).showCurrentItem(1);
				flag = true;
			}
			else if (WebPageJumpStrategy.LoginReturn(urlStr))
			{
				// Login-return links open with plain startActivity, not for result, so this page
				// is not reloaded when that screen closes.
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("URL", urlStr);
				startActivity(intent);
				flag = true;
			}
			else if (WebPageJumpStrategyT.isEssayDetail(urlStr))
			{
				Intent mIntent = new Intent(getActivity(), EssayDetailActivity.class);
				mIntent.putExtra("URL", urlStr);
				startActivity(mIntent);
				flag = true;
			}
			else if (WebPageJumpStrategyT.isGroupIndex(urlStr))
			{
				Intent mIntent = new Intent(getActivity(), GroupIndexActivity.class);
				mIntent.putExtra("URL", urlStr);
				startActivity(mIntent);
				flag = true;
			}
			else if (WebPageJumpStrategyT.isBBSGroupSearch(urlStr))
			{
				Intent mIntent = new Intent(getActivity(), GroupSearchActivity.class);
				mIntent.putExtra("URL", urlStr);
				startActivity(mIntent);
				flag = true;
			}
			else if (WebPageJumpStrategyT.isBBSGroupCreate(urlStr))
			{
				Intent mIntent = new Intent(getActivity(), GroupCreateActivity.class);
				mIntent.putExtra("URL", urlStr);
				startActivity(mIntent);
				flag = true;
			}
			else if (WebPageJumpStrategyT.isHomeMessage(urlStr))
			{
				Intent mIntent = new Intent(getActivity(), GroupMessageActivity.class);
				mIntent.putExtra("URL", urlStr);
				startActivity(mIntent);
				flag = true;
			}
			else if (WebPageJumpStrategyT.isBBSUserIndex(urlStr))
			{
				Intent mIntent = new Intent(getActivity(), GroupUserIndexActivity.class);
				mIntent.putExtra("URL", urlStr);
				startActivity(mIntent);
				flag = true;
			}
			else
			{
				// The base rules consume every other link and return false only for the login
				// URLs.
				flag = super.shouldOverrideUrlLoading(view, urlStr);
			}
			return flag;
		}
	}
}
