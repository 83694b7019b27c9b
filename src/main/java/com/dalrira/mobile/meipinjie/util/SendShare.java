/*
 * Opens the ShareSDK one-key share dialog with a title, text, cover image and link. A fixed
 * default text and a fixed default image fill in when those arguments are empty. Before each
 * platform shares, ShareContentCustomizeDemo rewrites the parameters for that platform.
 */
package com.dalrira.mobile.meipinjie.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dalrira.mobile.meipinjie.R;

/**
 * 分享工具类
 * */
public class SendShare {
	/**
	 * 事件分享功能入口
	 * 
	 * @param title
	 *            分享的标题
	 * @param text
	 *            分享的内容
	 * @param imageUrl
	 *            分享的图
	 * @param url
	 *            连接地址
	 * */
	public static void send(Context context, String title, String text,
			String imageUrl, String url) {

		// The SDK is initialized on every send, before the share object is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		// The title URL is set even when url is empty; only setUrl and setSiteUrl are skipped in
		// that case.
		oks.setTitleUrl(url);
		// text为空时使用默认分享文本
		if (StringUtils.isEmpty(text)) {
			text ="移动掌上学院，美发行业电子百科全书，边学习边赚钱的超级平台！";
		}
		oks.setText(text);
		// imageUrl是分享封面的图，为空时使用默认图
		if (StringUtils.isEmpty(imageUrl)) {
			imageUrl = "http://m.app.example/Images/logoshare.png";
		}
		oks.setImageUrl(imageUrl);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		if (!StringUtils.isNullOrEmpty(url)) {
			oks.setUrl(url);
			oks.setSiteUrl(url);
		}
		// 启动分享GUI
		oks.setDialogMode();
		// The callback runs for the chosen platform and can override what was set above.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(context);
	}

	/**
	 * 分享时会执行这个方法
	 * */
	public static class ShareContentCustomizeDemo implements
			ShareContentCustomizeCallback {
		/**
		 * SMS drops the image. SMS, email and both weibo platforms get the title URL appended to
		 * the text after a space, so text "Hi" and URL "u" become "Hi u". WechatMoments instead
		 * joins title and text into the title. Other platforms keep their parameters unchanged.
		 */
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			if (ShortMessage.NAME.equals(platform.getName())) {
				paramsToShare.setImageUrl("");
				String text = paramsToShare.getText();
				String url = paramsToShare.getTitleUrl();
				paramsToShare.setText(text + " " + url);
			} else if (Email.NAME.equals(platform.getName())) {
				String text = paramsToShare.getText();
				String url = paramsToShare.getTitleUrl();
				paramsToShare.setText(text + " " + url);
			} else if (TencentWeibo.NAME.equals(platform.getName())
					|| SinaWeibo.NAME.equals(platform.getName())) {
				String text = paramsToShare.getText();
				String url = paramsToShare.getTitleUrl();
				paramsToShare.setText(text + " " + url);
			}// 分享新浪微博或者腾讯微薄
			else if (WechatMoments.NAME.equals(platform.getName())) {
				String title = paramsToShare.getTitle();
				String text = paramsToShare.getText();
				paramsToShare.setTitle(title + " " + text);
			}// 分享到朋友圈
		}
	}
}
