/*
 * Tells which in-app page a URL points to, mostly by lowercasing both the URL and a ServerContent
 * address and testing for that prefix. One method instead runs a regex through mactherUrl. The
 * predicates share no state and can be called in any order.
 */
package com.dalrira.mobile.meipinjie.content;

import com.dalrira.mobile.meipinjie.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 识别地址信息<br/>
 * 页面内识别
 * 
 **/
public class WebPageJumpStrategyS {

	/**
	 * 验证URL
	 */
	private static boolean mactherUrl(String url, String src) {
		// The pattern is compiled on every call, and find() accepts a match anywhere in the url,
		// so callers anchor with "$" themselves.
		Pattern p = Pattern.compile(src, Pattern.CASE_INSENSITIVE);
		Matcher match = p.matcher(url);
		boolean b = match.find();
		match.reset();
		return b;
	}

	/**
	 * 新秀页面
	 */
	public static boolean isHairShow(String url) {
		// An empty url yields false before lowercasing. Otherwise both sides are lowercased, so
		// the prefix test ignores case.
		return !StringUtils.isEmpty(url) ? url.toLowerCase().startsWith(
				ServerContent.URL_HAIRSHOW.toLowerCase()) : false;
	}

	/**
	 * 新秀详细页面
	 */
	public static boolean isHairShowDetail(String url) {
		return !StringUtils.isEmpty(url) ? url.toLowerCase().startsWith(
				ServerContent.URL_HAIRSHOW_DETAIL.toLowerCase())
				: false;
	}

	/**
	 * 新秀评论页
	 */
	public static boolean isHairShowTable(String url) {
		return !StringUtils.isEmpty(url) ? url
				.toLowerCase()
				.startsWith(
						ServerContent.URL_HAIRSHOW_TABLE
								.toLowerCase()) : false;
	}

	/**
	 * 新秀榜单页
	 */
	public static boolean isHairShowList(String url) {
		return !StringUtils.isEmpty(url) ? url.toLowerCase().startsWith(
				ServerContent.URL_HAIRSHOW_LIST.toLowerCase())
				: false;
	}

	public static boolean isShootHairShow(String url) {
		// Accepts a url whose path ends in /Raw/UploadHairShow, with or without one trailing
		// slash. Unlike the other checks there is no empty test, so a null url throws
		// NullPointerException at toLowerCase().
		return mactherUrl(url.toLowerCase(), "/Raw/UploadHairShow(?:/|)$");
	}

}
