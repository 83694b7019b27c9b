/*
 * Shows the contact web page. Unlike the other fragments, it starts loading url at once in
 * onActivityCreated instead of waiting for init(). Its client catches three kinds of link. A link
 * back to the contact page selects main item 2. A tel: link opens the phone dialer. Anything else
 * goes to the base routing.
 */
package com.dalrira.mobile.meipinjie.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.ui.activity.MainActivity;

public class ContactFragment extends BaseFragment
{
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		url = ServerContent.URL_CONTACT;
		webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
		webLayout.startUrl(url);
	}

	private class MyWebViewClient extends BaseWebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String urlStr)
		{
			boolean flag;
			if (urlStr.equals(ServerContent.URL_CONTACT))
			{
				((MainActivity) getActivity()).getSlidingMenu().showContent();
				((MainActivity) getActivity()).showCurrentItem(2);
				flag = true;
			}
			else if(urlStr.startsWith("tel:"))
			{
				// ACTION_DIAL only fills the dialer with the number from the tel: URI; the user
				// still has to place the call.
				startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse(urlStr)));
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
