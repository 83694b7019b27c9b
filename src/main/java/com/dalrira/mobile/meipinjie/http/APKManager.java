/*
 * Downloads either an update APK or any file through VolleyRequest into Constants.ROOT_PATH and
 * mirrors the callback codes in one status notification. download picks the target file and stores
 * it in mFile, which the notification title and the install and open intents read later, so only
 * the latest download's file is described. When it finishes, an APK also opens the system
 * installer at once, while other files wait for a tap on the notification.
 */
package com.dalrira.mobile.meipinjie.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.ui.view.MyToast;
import com.dalrira.mobile.meipinjie.ui.view.NotificationEngine;
import com.dalrira.mobile.meipinjie.util.FileUtils;

import java.io.File;

/**
 * 下载管理：应用更新(APK)和网页上的文件下载，进度显示在通知栏
 */
public class APKManager implements HttpCallBack {

	/**
	 * 下载通知的ID(APK 和普通文件共用，新下载会替换旧通知)
	 */
	public static final int NOTIFICATION_ID = 1001;

	/**
	 * These ids go through VolleyRequest and come back in httpCallBack to tell an APK download
	 * from a file download.
	 */
	private static final int REQUEST_DOWNLOAD_APK = 401;
	private static final int REQUEST_DOWNLOAD_FILE = 402;

	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	/**
	 * 本站的域名：安装包只从这里(及其子域名)下载
	 */
	private static final String SITE_DOMAIN = "app.example";

	private Context mContext;
	private VolleyRequest volleyRequest;
	private NotificationEngine notificationEngine;
	private File mFile;

	public APKManager(Context context) {
		mContext = context.getApplicationContext();
		volleyRequest = new VolleyRequest(mContext);
		notificationEngine = new NotificationEngine(mContext);
	}

	/**
	 * 下载新版本APK到 Constants.ROOT_PATH，完成后打开系统安装界面；不是本站的地址不下载
	 */
	public void downloadAPK(String url) {
		download(REQUEST_DOWNLOAD_APK, url);
	}

	/**
	 * 下载文件到 Constants.ROOT_PATH，完成后点击通知打开文件
	 */
	public void downloadFile(String url) {
		download(REQUEST_DOWNLOAD_FILE, url);
	}

	private void download(int requestId, String url) {
		String name = FileUtils.getInstance().getDownloadName(url);
		String host = Uri.parse(url).getHost();
		// && binds tighter than ||: a url with no download name is always rejected, while the host
		// test applies to APK requests only. The leading dots accept SITE_DOMAIN and its
		// subdomains, e.g. "dl." + SITE_DOMAIN becomes ".dl." + SITE_DOMAIN, but not "my" +
		// SITE_DOMAIN, which does not end in "." + SITE_DOMAIN.
		if (name == null || requestId == REQUEST_DOWNLOAD_APK
				&& (host == null || !("." + host.toLowerCase()).endsWith("." + SITE_DOMAIN))) {
			// Clearing mFile makes the failure notification use the generic title rather than an
			// earlier download's file name.
			mFile = null;
			onFailed("下载地址无效");
			return;
		}
		mFile = new File(Constants.ROOT_PATH, name);
		volleyRequest.downloadFile(requestId, this, url, mFile.getPath());
	}

	@Override
	public void httpCallBack(int requestId, int responseCode, String returnStr) {
		switch (responseCode) {
		case 4:// 开始
			notifyDownloading("开始下载", 0);
			break;
		// For example, "2000=500" gives 500*100/2000 = 25%; an unknown size of 0 or -1 shows 0%.
		case 5:// 进度 "文件大小=已下载大小"
			String[] item = returnStr.split("=");
			long fileSize = Long.parseLong(item[0]);
			long downSize = Long.parseLong(item[1]);
			int percent = fileSize > 0 ? (int) (downSize * 100 / fileSize) : 0;
			notifyDownloading(null, percent);
			break;
		case 6:// 完成
			if (requestId == REQUEST_DOWNLOAD_APK) {
				notifyDone("下载完成，点击安装", buildInstallIntent());
				// The installer also starts right away; the intent carries FLAG_ACTIVITY_NEW_TASK
				// because mContext is the application context, not an activity.
				mContext.startActivity(buildInstallIntent());
			} else {
				notifyDone("下载完成，点击打开", buildOpenIntent());
			}
			break;
		default:// 失败
			// Code 1 comes from the no-network check; 7 and any other code get the generic retry
			// text.
			onFailed(responseCode == 1 ? "没有网络连接" : "下载失败，请稍后重试");
			break;
		}
	}

	/**
	 * 下载中：状态 DOWNING，文字里显示百分比
	 */
	private void notifyDownloading(String ticker, int percent) {
		sendNotification(NotificationEngine.DOWNING, ticker, "已下载 " + percent
				+ "%", new Intent());
	}

	/**
	 * 下载完成：状态 DOWNED，点击通知执行 intent
	 */
	private void notifyDone(String message, Intent intent) {
		sendNotification(NotificationEngine.DOWNED, "下载完成", message, intent);
	}

	/**
	 * 失败：通知栏显示失败文字，并提示
	 */
	private void onFailed(String message) {
		sendNotification(NotificationEngine.DOWNED, "下载失败", message,
				new Intent());
		MyToast.getInstance().showText("下载失败：" + message, Toast.LENGTH_SHORT);
	}

	private void sendNotification(int state, String ticker, String message,
			Intent intent) {
		// The title falls back to the generic text when no file was chosen, and gets the
		// in-progress prefix while downloading.
		String title = mFile != null ? mFile.getName() : "下载";
		if (state == NotificationEngine.DOWNING)
			title = "正在下载 " + title;
		// One NotificationEngine and NOTIFICATION_ID serve every state, so the tap action is set
		// again before each send; progress updates set an empty Intent.
		notificationEngine.setPendingIntent(intent);
		notificationEngine.sendNotification(notificationEngine,
				R.drawable.icon, ticker, title, message, NOTIFICATION_ID);
	}

	/**
	 * 系统安装界面
	 */
	private Intent buildInstallIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mFile), APK_MIME_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 用系统应用打开下载的文件(类型按扩展名，未知时 *\/*)
	 */
	private Intent buildOpenIntent() {
		String type = null;
		String name = mFile.getName();
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(dot + 1).toLowerCase());
		}
		if (type == null)
			type = "*/*";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mFile), type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
