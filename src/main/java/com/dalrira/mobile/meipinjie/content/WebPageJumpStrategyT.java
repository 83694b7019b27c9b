/*
 * Recognises forum, essay, group and message pages by comparing the whole URL against
 * ServerContent addresses. Only isBBS ignores case; the others are case-sensitive prefix, suffix
 * or substring tests. Each method stands alone, and none guards against a null url.
 */
package com.dalrira.mobile.meipinjie.content;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 识别地址信息<br/>
 * 页面内识别
 * 
 **/
public class WebPageJumpStrategyT {

	/**
	 * 验证URL
	 */
	private static boolean mactherUrl(String url, String src) {
		Pattern p = Pattern.compile(src, Pattern.CASE_INSENSITIVE);
		Matcher match = p.matcher(url);
		boolean b = match.find();
		match.reset();
		return b;
	}

	/**
	 * 多群论
	 */
	public static boolean isBBS(String url) {
		// Requires the whole url to equal the forum address apart from case. A query string or
		// trailing slash makes it false.
		return url.equalsIgnoreCase(ServerContent.URL_BBS);
	}

	/**
	 * 显示发布文章的界面
	 */
	public static boolean isAddEssay(String url) {
		// A suffix test, so any url ending in the add-essay address matches, whatever its host.
		return url.endsWith(ServerContent.URL_ADD_ESSAY);
	}

	public static boolean isAddEssay2(String url) {
		// A substring test, looser than isAddEssay: the address may appear anywhere in the url.
		return url.contains(ServerContent.URL_ADD_ESSAY2);
	}

	/**
	 * 查看文章内容
	 */
	public static boolean isEssayDetail(String url) {
		// A case-sensitive prefix test, so extra path or query after the address still matches.
		return url.startsWith(ServerContent.URL_ESSAY_DETAIL);
	}

	/**
	 * 查看群信息详情
	 */
	public static boolean isGroupIndex(String url) {
		return url.startsWith(ServerContent.URL_GROUP_INDEX);
	}

	/**
	 * 查看用户信息详情
	 */
	public static boolean isBBSUserIndex(String url) {
		return url.startsWith(ServerContent.URL_BBS_USER_INDEX);
	}

	/**
	 * 查找群信息
	 */
	public static boolean isBBSGroupSearch(String url) {
		return url.startsWith(ServerContent.URL_GROUP_SEARCH);
	}

	/**
	 * 创建群信息
	 */
	public static boolean isBBSGroupCreate(String url) {
		return url.startsWith(ServerContent.URL_GROUP_CREATE);
	}

	/**
	 * 消息列表
	 */
	public static boolean isHomeMessage(String url) {
		return url.startsWith(ServerContent.URL_HOME_MESSAGE);
	}

}
