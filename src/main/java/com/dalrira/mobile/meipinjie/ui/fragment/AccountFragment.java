/*
 * Shows the account web page in the shared BaseFragment layout and sends links tapped in it to
 * native screens. onActivityCreated sets url, installs the routing client and creates the avatar
 * uploader. onActivityResult and onDestroy both call that uploader, so they depend on
 * onActivityCreated having run first. The client tests each link in a fixed order, the first match
 * wins, and links that match nothing go to BaseFragment's default routing. onResume and onPause
 * bracket analytics timing for this page.
 */
package com.dalrira.mobile.meipinjie.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategy;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategyS;
import com.dalrira.mobile.meipinjie.ui.activity.HairShowListActivity;
import com.dalrira.mobile.meipinjie.ui.activity.MainActivity;
import com.dalrira.mobile.meipinjie.ui.activity.WebActivity;
import com.dalrira.mobile.meipinjie.ui.activity.WebFirstLevelActivity;
import com.dalrira.mobile.meipinjie.util.UploadAvatar;
import com.umeng.analytics.MobclickAgent;

public class AccountFragment extends BaseFragment
{
	private UploadAvatar mUploadAvatar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Built after super.onActivityCreated, because webLayout is only assigned in onCreateView
		// and the uploader is handed that layout together with this fragment.
		mUploadAvatar = new UploadAvatar(getActivity(), this, webLayout);
		url = ServerContent.URL_ACCOUNT;
		webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The base class first reloads the page for ACTIVITY_BACK_UPDATE with RESULT_OK; every
		// result, whatever its request code, is then also passed to the uploader.
		mUploadAvatar.handleResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy()
	{
		// The uploader's cache is cleared before super.onDestroy unregisters the network receiver.
		mUploadAvatar.clearCache();
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The name string must match the one in onPageEnd, so analytics can pair the start and end
		// of this page.
		MobclickAgent.onPageStart( "AccountFragment" );
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd( "AccountFragment" );
	}

	private class MyWebViewClient extends BaseWebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String urlStr)
		{
			boolean flag;
			// A link to the account page itself is handled in one of two ways. Coming from either
			// login page, it is loaded in place, which shows the signed-in account view. From
			// anywhere else, the main activity closes its menu and switches to item 3. Returning
			// true stops the WebView from loading the link a second time.
			if (urlStr.equals(ServerContent.URL_ACCOUNT))
			{
				if (view.getUrl().equals(ServerContent.URL_LOGIN) || view.getUrl().equals(ServerContent.URL_LOGIN_ACCOUNT))
				{
					view.loadUrl(urlStr);
				}
				else
				{
					((MainActivity) getActivity()).getSlidingMenu().showContent();
					((MainActivity) getActivity()).showCurrentItem(3);
				}
				flag = true;
			}
			else if (urlStr.endsWith(ServerContent.URL_UPLOAD_AVATOR))
			{
				mUploadAvatar.showSelectPhotoDialog();
				flag = true;
			}
			else if (WebPageJumpStrategy.AddressManager(urlStr))
			{
				Intent intent = new Intent(getActivity(), WebFirstLevelActivity.class);
				intent.putExtra("URL", urlStr);
				startActivity(intent);
				flag = true;
			}
			else if(WebPageJumpStrategy.isAccountSet(urlStr)
				|| WebPageJumpStrategy.isForgetPwd(urlStr) 
				|| WebPageJumpStrategy.isAccountOrder(urlStr) 
				|| WebPageJumpStrategy.isVIPIndex(urlStr)
				|| WebPageJumpStrategy.isRegister(urlStr))
			{
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("URL", urlStr);
				// Started for result with ACTIVITY_BACK_UPDATE, so when settings, password, order,
				// VIP or register screens finish with RESULT_OK, BaseFragment reloads this page to
				// show the change.
				startActivityForResult(intent, Constants.ACTIVITY_BACK_UPDATE);
				flag = true;
			}
			else if(WebPageJumpStrategyS.isHairShowList(urlStr) || WebPageJumpStrategyS.isHairShowTable(urlStr))
			{
				Intent mIntent = new Intent(getActivity(), HairShowListActivity.class);
				mIntent.putExtra("URL", urlStr);
				startActivity(mIntent);
				flag = true;
			}
			else
			{
				// Unmatched links take the base rules, which return false only for the two login
				// URLs.
				flag = super.shouldOverrideUrlLoading(view, urlStr);
			}
			return flag;
		}
	}
}
