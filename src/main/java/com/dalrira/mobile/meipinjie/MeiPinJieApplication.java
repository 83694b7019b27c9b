/*
 * Sets up the process at start and routes the app between its native home screen and a web page
 * screen. onCreate stores the singleton and records a device id. It then starts the Umeng
 * analytics and JPush SDKs, creates the storage folders and copies the bundled music assets on a
 * background thread. openWebActivity sends the home tab URLs to backToMain, which finishes every
 * activity registered through addActivity and restarts MainActivity on the matching tab; other
 * URLs open WebActivity. Activities must register through addActivity, or removeAllActivity cannot
 * close them.
 */
package com.dalrira.mobile.meipinjie;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.ui.activity.MainActivity;
import com.dalrira.mobile.meipinjie.ui.activity.WebActivity;
import com.dalrira.mobile.meipinjie.util.FileUtils;
import com.dalrira.mobile.meipinjie.util.SPHelper;
import com.dalrira.mobile.meipinjie.util.StringUtils;
import com.dalrira.mobile.meipinjie.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Application
 */
public class MeiPinJieApplication extends Application{

    /**
     * Registered activities, created lazily by addActivity; stays null until the first one is
     * added, which is why removeAllActivity checks for null.
     */
    private List<Activity> activities = null;
	private static MeiPinJieApplication mInstance;

    public static MeiPinJieApplication getInstance()
    {
        // Set in onCreate, so this returns null if called before the Application has been created.
        return mInstance;
    }

    public Context getContext()
    {
        return this;
    }

    @Override
    public void onCreate() {
    	// Assigned before anything else so the SDK and helper calls below can already reach the
    	// instance.
    	mInstance = this;
    	super.onCreate();
    	
    	
    	// 友盟统计
		MobclickAgent.setDebugMode(true);
		// 保存设备唯一ID
		SPHelper.saveString(mInstance, "ONLY_ID",Util.getOnlyID(mInstance));
		
		// 极光推送
		JPushInterface.setDebugMode(false); 	// 关闭调试日志
        JPushInterface.init(this);     		// 初始化 JPush

		// 创建文件目录
		FileUtils.getInstance().createFileDir(Constants.PIC_TEMP_PATH + ".nomedia/");
		FileUtils.getInstance().createFileDir(Constants.VIDEO_PATH);
		FileUtils.getInstance().createFileDir(Constants.VIDEO_TEMP_PATH);
		FileUtils.getInstance().createFileDir(Constants.HS_VIDEO_PATH);
		FileUtils.getInstance().createFileDir(Constants.PIC_PATH);
		FileUtils.getInstance().createFileDir(Constants.PIC_TEMP_PATH);
		FileUtils.getInstance().createFileDir(Constants.PIC_CONVERT_PATH);
		// Every path here comes from Constants and ends in a slash; MUSIC_PATH must exist before
		// the copy thread started below writes into it.
		FileUtils.getInstance().createFileDir(Constants.MUSIC_PATH);
		
		// 创建音频文件
		Thread thread = new Thread(new Runnable() {

			@Override
			public synchronized void run() {
				
				// Copies the asset folder named music into MUSIC_PATH off the main thread, so
				// start-up does not wait on file I/O; run is synchronized on this one Runnable,
				// which only this thread uses.
				FileUtils.getInstance().copyFilesFassets(MeiPinJieApplication.this.getContext(), "music", Constants.MUSIC_PATH);
			}
		});
		thread.start();
	}
    
    
    /**
     * 返回首页
     */
    public void backToMain(String url){
    	// Finishes the registered activities first, so the new MainActivity is not stacked above
    	// old web pages.
    	removeAllActivity();
    	
		// Tab index sent as PageNo: 0 for home or any other URL, 1 forum, 2 brand, 3 account.
		// Example: a url ending ".../account/" matches URL_ACCOUNT_1 ignoring case and yields 3.
		// The constants are the receivers, so a null url falls through to 0.
		int page=0;
		if(ServerContent.URL_BBS.equalsIgnoreCase(url)){
			
			page = 1;
		}else if (ServerContent.URL_BRAND.equalsIgnoreCase(url)) {
			
			page = 2;
		}else if (ServerContent.URL_ACCOUNT.equalsIgnoreCase(url) ||
				ServerContent.URL_ACCOUNT_1.equalsIgnoreCase(url)) {
			
			page = 3;
		}
		
		Intent it = new Intent(MeiPinJieApplication.this, MainActivity.class);
		// NEW_TASK is required because startActivity is called from the Application context, not
		// an Activity; CLEAR_TOP reuses a MainActivity already in the task.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("PageNo", page);
		startActivity(it);
    }
    
    
    /**
     * 显示WebActivity
     */
     public void openWebActivity(String url,boolean isTop){
    	 // The same six home tab URLs as WebPageJumpStrategy.isMain, compared as whole strings
    	 // ignoring case; an empty url also goes home.
    	 if(StringUtils.isEmpty(url) || url.equalsIgnoreCase(ServerContent.URL_HOME)
 				|| url.equalsIgnoreCase(ServerContent.URL_HOME_1)
 				|| url.equalsIgnoreCase(ServerContent.URL_BBS)
 				|| url.equalsIgnoreCase(ServerContent.URL_BRAND)
 				|| url.equalsIgnoreCase(ServerContent.URL_ACCOUNT)
 				|| url.equalsIgnoreCase(ServerContent.URL_ACCOUNT_1)){
     		
     		backToMain(url);
 		} else {
 			
 			Intent it = new Intent(MeiPinJieApplication.this, WebActivity.class);
 			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 			it.putExtra("URL", url);
 			// FROM is always Jpush on this path, whoever the caller is.
 			it.putExtra("FROM", "Jpush");
 			it.putExtra("ISTOP", isTop);
 			startActivity(it);
 		}
     }
	
	/**
	 * 添加 Activity
	 */
	 public void addActivity(Activity a) {
         if (null == activities)
             activities = new ArrayList<Activity>();
         // No duplicate check, so adding the same activity twice makes removeAllActivity finish it
         // twice.
         activities.add(a);
     }
	 
	 /**
	  * 关闭所有已添加的Activity
	  */
	 public void removeAllActivity(){
		 if ((null != activities) && (activities.size() > 0)) {
             for (Activity a : activities) {
                 a.finish();
             }
             // Cleared after finishing so a later call does not finish the same activities again.
             activities.clear();
         }
	 }
}
