/*
 * Fixed storage folders under a BeautyApp root on external storage, plus the integer codes used as
 * activity result values.
 */
package com.dalrira.mobile.meipinjie.content;

import android.os.Environment;

/**
 * Folder paths are built by plain concatenation, and the result codes run from 801 to 805.
 */
public class Constants{

	/**
	 * Computed once when the class loads; every derived path ends with a slash so file names can
	 * be appended directly.
	 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile()+"/BeautyApp/";
	
	// 视频文件
	public static final String VIDEO_PATH = ROOT_PATH + "Video/";
	
	// 试看视频文件 
	public static final String HS_VIDEO_PATH = ROOT_PATH + "hs/video/";
	
	// 临时文件 
	public static final String VIDEO_TEMP_PATH = VIDEO_PATH + "Temp/";
	
	// 图片文件
	public static final String PIC_PATH = ROOT_PATH + "Pic/";
	
	// 图片减压文件
	public static final String PIC_CONVERT_PATH = PIC_PATH + "convert/";
	
	// 临时文件 	上传图片
	public static final String PIC_TEMP_PATH = ROOT_PATH + "Pic/Temp/";
	
	// 音频文件
	public static final String MUSIC_PATH = ROOT_PATH + "Music/";
	
	// ActivityResult
	public static final int ACTIVITY_BACK = 801;
	
	// 返回
	public static final int ACTIVITY_BACK_BACK = 802;
	
	// 修改
	public static final int ACTIVITY_BACK_UPDATE = 803;
	
	// 未修改
	public static final int ACTIVITY_BACK_NOT_UPDATE = 804;		
	
	// 直播间返回
	public static final int ACTIVITY_VIDEO_BACK = 805;
		

	
}
