/*
 * Central list of the server addresses the app loads or recognises: web page URLs for each
 * section, relative paths for the Android JS calls, local error pages and video hosts.
 * WebPageJumpStrategy and MeiPinJieApplication compare incoming URLs against these strings, mostly
 * ignoring case, either as whole strings or as prefixes. Changing a value therefore changes which
 * pages are routed where.
 */
package com.dalrira.mobile.meipinjie.content;

public class ServerContent {
	
	/**
	 * Host name only, with no scheme and no port.
	 */
	public static final String IP_SERVER = "m.app.example"; 

	/**
	 * Each port suffix carries its leading colon, so it can be appended straight after a host
	 * name.
	 */
	private static final String PORT_1 = ":84";
	private static final String PORT_2 = ":85";
	private static final String PORT_3 = ":88";
	private static final String PORT_4 = ":92";

	/** 地址 */
	// 首页
	public static final String URL_HOME = "http://m.app.example/";			
	/**
	 * Second spelling of the home URL; openWebActivity and isMain compare whole strings, so each
	 * spelling that should count as home needs its own constant.
	 */
	public static final String URL_HOME_1 = "http://m.app.example/Home";
	
	// 发表文章
	public static final String URL_SUBMIT_ESSAY = "http://q.m.app.example/Home/AddEssay/";
	
	// 菜单
	public static final String URL_MENU = "http://m.app.example/other/nav";
	
	// 关于
	public static final String URL_ABOUT = "http://m.app.example/Home/About";
	// 反馈
	public static final String URL_FEEDBACK = "http://m.app.example/Home/FeedBack";
	// 注册
	public static final String URL_REGISTER = "http://user.m.app.example/Login/Register";
	// 忘记密码
	public static final String URL_FORGETPWD = "http://user.m.app.example/Login/ForgetPwd";
	// 登陆
	public static final String URL_LOGIN = "http://user.m.app.example/Login?ReturnUrl=%2fAccount";
	//  登陆账户
	public static final String URL_LOGIN_ACCOUNT = "http://user.m.app.example/Login";
	
	// 论坛
	public static final String URL_BBS = "http://q.m.app.example/";
	// 品牌
	public static final String URL_BRAND = "http://m.app.example/Home/BRAND";
	// 我的
	public static final String URL_ACCOUNT = "http://user.m.app.example/Account";
	/**
	 * Same as URL_ACCOUNT plus a trailing slash; backToMain maps both to tab 3, and isMain treats
	 * both as home pages.
	 */
	public static final String URL_ACCOUNT_1 = "http://user.m.app.example/Account/";
	
	// 个人首页
	public static final String URL_BBS_USER_INDEX = "http://q.m.app.example/User/Index/";
	// 建群
	public static final String URL_GROUP_CREATE = "http://q.m.app.example/Group/Create";
	// 加群
	public static final String URL_GROUP_INDEX = "http://q.m.app.example/Group/Index/";
	// 搜索群
	public static final String URL_GROUP_SEARCH = "http://q.m.app.example/Group/Search";
	// 选择群（@）
	public static final String URL_SELECT_GROUP = "http://q.m.app.example/Group/SelGroup";
	// 选择AT
	public static final String URL_SELECT_AT = "http://q.m.app.example/Group/SelAt";
	
	// 商城
	public static final String URL_MALL = "http://mall.m.app.example/Product";
	/**
	 * Trailing slash form of URL_MALL, kept as its own constant because comparisons here are on
	 * exact or prefix strings.
	 */
	public static final String URL_MALL_1 = "http://mall.m.app.example/Product/";
	// 搜索商品
	public static final String URL_PRODUCT_SEARCH = "http://mall.m.app.example/Product/Search";
	
	// 订单
	public static final String URL_ORDER_ALL = "http://user.m.app.example/order/index";	//全部
	/**
	 * The final digit selects the order status named in each note; isOrderPayFinish uses
	 * URL_ORDER_1 as a prefix, so any url starting with ".../order/index/1" counts.
	 */
	public static final String URL_ORDER_1 = "http://user.m.app.example/order/index/1";	//待付款
	public static final String URL_ORDER_2 = "http://user.m.app.example/order/index/2";	//待发货
	public static final String URL_ORDER_3 = "http://user.m.app.example/order/index/3";	//待收货
	public static final String URL_ORDER_4 = "http://user.m.app.example/order/index/4";	//待评价
	/**
	 * Base order address; isOrderCancle treats any url ending with this whole string as a return
	 * after cancelling.
	 */
	public static final String URL_ORDER = "http://user.m.app.example/order"; 
	// 订单详情
	public static final String URL_ORDER_DETAIL = "http://user.m.app.example/order/detail";
	
	// 联系我们
	public static final String URL_CONTACT = "http://m.app.example/Home/Contact";	
	
	// Android js调用方法 
	public static final String URL_BACK = "Raw/Back";								// 返回
	/**
	 * These are paths, not full URLs, and some start with a slash while others do not, so any
	 * matching against them must take each spelling as written.
	 */
	public static final String URL_SHOOT_HAIRSHOW = "/Raw/UploadHairShow/";			// 拍摄发型秀
	public static final String URL_ADD_ESSAY = "/Raw/AddEssay";						// 跳转发贴（添加系统默认下拉数据）
	public static final String URL_ADD_ESSAY2 = "/Raw/GAddEssay";						// 跳转发贴
	public static final String URL_UPLOAD_AVATOR = "Raw/UploadAvator";				// 上传用户头像
	public static final String URL_SHARE = "Raw/Share";								// 分享
	public static final String URL_CLEAR_CACHE = "/Raw/ClearCache"; 				// 清除缓存
	public static final String URL_CHECK_UPDATE = "/Raw/CheckVer";					// 检测更新
	/**
	 * isVideoLibrary compares this value as a case-sensitive suffix, so its exact casing and
	 * leading slash matter.
	 */
	public static final String URL_VIDEO_LIBRARY = "/Raw/VideoLibrary";				// 视频库
	
	
	// 错误页面地址
	public static final String URL_ERROR = "file:///android_asset/error_page.html"; 
	public static final String URL_ERROR_BLACK = "file:///android_asset/error_page2.html";
	
	// 首贴
	public static final String URL_ESSAY_DETAIL = "http://q.m.app.example/Home/Detail/";
	
	public static final String URL_HOME_MESSAGE = "http://m.app.example/Home/Message";
	
	// 职访
	public static final String URL_JOB_FIND = "http://m.app.example/job/find";
	// 职招
	public static final String URL_JOB_HR = "http://m.app.example/job/hr";
	// 招聘信息
	public static final String URL_ACCOUNT_RECRUIT = "http://user.m.app.example/Account/Recruit";
	// 求职信息
	public static final String URL_ACCOUNT_RESUME = "http://user.m.app.example/Account/Resume";
	// 招聘预览
	public static final String URL_ACCOUNT_PREVIEWRECRUIT = "http://user.m.app.example/Account/PreviewRecruit";
	// 职访搜索搜索
	public static final String URL_JOB_FIND_SEARCH = "http://m.app.example/Job/resumesearch";
	// 职招搜索搜索
	public static final String URL_JOB_HR_SEARCH = "http://m.app.example/Job/recruitsearch";
	// 招聘信息添加、编辑
	public static final String URL_ACCOUNT_RECRUITADDEDIT = "http://user.m.app.example/Account/RecruitAddNEdit";
	// 求职信息添加、编辑
	public static final String URL_ACCOUNT_FINDJOB= "http://user.m.app.example/Account/FindJob";

	// 美业视频
	public static final String HS_VIDEO_ = "http://cdn2.p.app.example";
	public static final String BUCKET_NAME = "example-video";
	// 美业试看
	public static final String HS_STATISTICS_ = "http://stat.app.example";

	// 咨询
	public static final String URL_CONSULT_1 = "http://m.app.example/Consult/Index/";
	/**
	 * Ends with a question mark, so isConsult's prefix check accepts this address followed by any
	 * query string.
	 */
	public static final String URL_CONSULT_2 = "http://m.app.example/Consult?";
	// 咨询搜索
	public static final String URL_CONSULT_SEARCH = "http://m.app.example/Consult/Search";
	// 资询详情
	public static final String URL_CONSULT_DETAIL = "http://m.app.example/Consult/Detail";
	// 晒发型
	public static final String URL_HAIRSHOW = "http://m.app.example/HairShow";
	// 晒发型 表
	public static final String URL_HAIRSHOW_TABLE = "http://user.m.app.example/HairShow/Table";
	// 晒发型 晒发型列表
	public static final String URL_HAIRSHOW_LIST = "http://user.m.app.example/HairShow/List";
	// 发型秀详情
	public static final String URL_HAIRSHOW_DETAIL = "http://m.app.example/HairShow/Detail";
	// 发型秀上传
	public static final String URL_HAIRSHOW_UPLOAD = "http://m.app.example/HairShow/Add/";

	// 设置
	public static final String URL_SET = "http://user.m.app.example/Account/Set";
	// 添加银行账号
	public static final String URL_SET_ADDBANKCARD = "http://user.m.app.example/Account/AddBank";

	// 钱包
	public static final String URL_ACCOUNT_WALLET = "http://user.m.app.example/Account/Wallet";
	// 提现
	public static final String URL_ACCOUNT_WITHDRAW = "http://user.m.app.example/Account/Withdraw";

	// 付款
	public static final String URL_ORDER_PAY = "http://user.m.app.example/order/pay";
	// VIP
	public static final String URL_VIP_INDEX = "http://user.m.app.example/vip/index";
	// VIP 付款
	public static final String URL_VIP_PAY = "http://user.m.app.example/vip/pay";

	// 首页 推广奖金
	public static final String URL_HOME_SPREAD = "http://m.app.example/Home/Spread";




}
