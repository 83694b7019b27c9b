package com.dalrira.mobile.meipinjie.json;

/**
 * Until something overwrites them, hs and ir start at 1 and il starts at 0.
 */
public class Body {

	public int hbm;// has body mark

	public String bc;// body background color
	public String c;// content

	// 分享
	public int hs = 1;// 是否有分享
	public Share s;

	// banner-----------------------
	public B b;// 链接

	// operations--------------------
	public String ta;// 操作的地址，
	public int ir = 1;// 是否已处理
	public int il = 0;// 是否已经赞过

	public static class B {
		public String p; // 图片地址
		public int type; // 类型
		public String n; // 标题
		public String d; // 描述
	}

	public static class Share {
		public String d; // 描述
		public String t; // 标题
		public String p; // 图片
		public String u; // 分享的网址
	}

}
