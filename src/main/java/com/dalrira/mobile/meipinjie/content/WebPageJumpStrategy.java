/*
 * Classifies a WebView URL so the caller can decide how to handle a page jump; each public method
 * answers yes or no for one page or page group. Three matching styles are used. Some compare whole
 * strings against ServerContent constants, and some compare prefixes after lowercasing both sides.
 * The rest run regular expressions through mactherUrl, which finds a path fragment anywhere in the
 * url and ignores case. The prefix and equality checks return false for empty input, while the
 * regex checks pass the url straight to the Pattern matcher.
 */
package com.dalrira.mobile.meipinjie.content;

import com.dalrira.mobile.meipinjie.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析页面跳转策略
 *
 */
public class WebPageJumpStrategy {
	
	// 首页
	public static boolean isMain(String url){
		// An empty url is never the home page. The url is lowercased once, and the first test uses
		// plain equals, which works because URL_HOME is already all lowercase.
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();

			if (_url.equals(ServerContent.URL_HOME) 
				|| _url.equalsIgnoreCase(ServerContent.URL_HOME_1)
				|| _url.equalsIgnoreCase(ServerContent.URL_BBS)
				|| _url.equalsIgnoreCase(ServerContent.URL_BRAND)
				|| _url.equalsIgnoreCase(ServerContent.URL_ACCOUNT)
				|| _url.equalsIgnoreCase(ServerContent.URL_ACCOUNT_1)) {
				
				return true;
			}
		}
		
		return false;
	}
			 
	// 未登录，跳转到登陆（登陆？ReturnUrl=返回地址）
	public static boolean LoginReturn(String url){
		
		// Finds "/Login?ReturnUrl=" anywhere in the url, so URL_LOGIN matches, while the bare
		// "/Login" of URL_LOGIN_ACCOUNT does not.
		return mactherUrl(url, "/Login\\?ReturnUrl=");
	}
	
	// 跳转到登陆，登陆页面
	public static boolean isLogin(String url){
		
		// Anchored at the end: ".../Login" and ".../Login/" match, but
		// ".../Login?ReturnUrl=%2fAccount" does not, which keeps this apart from LoginReturn.
		return mactherUrl(url, "/Login(?:/|)$");
	}
	
	// 注册
	public static boolean isRegister(String url){
		if (!StringUtils.isEmpty(url)) {
			// Prefix match, so a query string or extra path after the register address still
			// counts.
			return url.toLowerCase().startsWith(ServerContent.URL_REGISTER.toLowerCase());
		}	
		return false;
	}
	
	// 忘记密码
	public static boolean isForgetPwd(String url){
		if (!StringUtils.isEmpty(url)) {
			return url.toLowerCase().startsWith(ServerContent.URL_FORGETPWD.toLowerCase());
		}
		return false;
	}
	
	// 意见反馈
	public static boolean isFeedBacik(String url){
		if (!StringUtils.isEmpty(url)) {
			return url.toLowerCase().startsWith(ServerContent.URL_FEEDBACK.toLowerCase());
		}
		return false;
	}
		
	// 关于
	public static boolean isAbout(String url){
		if (!StringUtils.isEmpty(url)) {
			return url.toLowerCase().startsWith(ServerContent.URL_ABOUT.toLowerCase());
		}
		return false;
	}
	
	/**  确认订单  **/ 
	// 商城确认订单    /Cart/Buy/{id}
	public static boolean OrderConfirmOne(String url){
		// \d+$ needs digits at the very end, so ".../Cart/Buy/42" matches but
		// ".../Cart/Buy/42?raid=7" does not; that second form belongs to OrderConfirmBackOne.
		return mactherUrl(url, "/Cart/Buy/\\d+$");
	}
	
	// 商城选择收货地址      /Order/SelAddress?from=Buy{id}
	public static boolean AddressSelectOne(String url){
		// Example: ".../Order/SelAddress?from=Buy15" matches; the id follows Buy with nothing in
		// between and must end the url.
		return mactherUrl(url, "/Order/SelAddress\\?from=Buy\\d+$");
	}
	
	// 商城选择返回确认订单      /Cart/Buy/{id}?raid={id}
	public static boolean OrderConfirmBackOne(String url){
		return mactherUrl(url, "/Cart/Buy/\\d+\\?raid=\\d+$");
	}
	
	// 普通商城确认订单    /Cart/Confirm
	public static boolean OrderConfirmTwo(String url){
		// Only the bare path at the end matches; ".../Cart/Confirm/3" is left for
		// OrderConfirmBackTwo.
		return mactherUrl(url, "/Cart/Confirm$");
	}
	
	// 普通商城选择收货地址     /Order/SelAddress?from=OrderConfirm
	public static boolean AddressSelectTwo(String url){
		return mactherUrl(url, "/Order/SelAddress\\?from=OrderConfirm$");
	}
	
	// 普通商城选择返回确认订单     /Cart/Confirm/{id}
	public static boolean OrderConfirmBackTwo(String url){
		return mactherUrl(url, "/Cart/Confirm/\\d+$");
	}
	
	// 订单管理收货地址      /Order/Address
	public static boolean AddressManager(String url){
		return mactherUrl(url, "/Order/Address$");
	}
	
	// 编辑收货地址      /Order/AddressEdit/{id}
	public static boolean AddressEditStrategy(String url){
		return mactherUrl(url, "/Order/AddressEdit/\\d+$");
	}
	
	// 新建收货地址       /Order/AddressEdit
	public static boolean AddressNewBuild(String url){
		// The empty alternative makes the query optional: ".../Order/AddressEdit" and
		// ".../Order/AddressEdit?from=Buy8" match, while ".../Order/AddressEdit/8" goes to
		// AddressEditStrategy instead.
		return mactherUrl(url, "/Order/AddressEdit(?:\\?from=Buy\\d+|)$");
	}
	
	// 订单详情
	public static boolean isOrderDetail(String url){
		if (!StringUtils.isEmpty(url)) {
			return url.toLowerCase().startsWith(ServerContent.URL_ORDER_DETAIL.toLowerCase());
		}	
		return false;
	}
	
	// 付款
	public static boolean isOrderPay(String url){
		if (!StringUtils.isEmpty(url)) {
			return url.toLowerCase().startsWith(ServerContent.URL_ORDER_PAY.toLowerCase());
		}
		return false;
	}
	
	// 跳转到我的首页
	public static boolean isReturnAccount(String url){
		// Matches any url ending in /Account or /Account/ on any host, unlike the whole-string
		// account checks in isMain.
		return mactherUrl(url, "/Account(?:/|)$");
	}
	
	// VIP 付款
	public static boolean isVIPPay(String url){
		if (!StringUtils.isEmpty(url)) {
			return url.toLowerCase().startsWith(ServerContent.URL_VIP_PAY.toLowerCase());
		}
		return false;
	}
		
	// VIP 普通会员
	public static boolean isVIPIndex(String url){
		if (!StringUtils.isEmpty(url)) {
			return url.toLowerCase().startsWith(ServerContent.URL_VIP_INDEX.toLowerCase());
		}
		return false;
	}
	
	// VIP 付款完成，点击完成返回到订单
	public static boolean isOrderPayFinish(String url){
		if (!StringUtils.isEmpty(url)) {
			return url.toLowerCase().startsWith(ServerContent.URL_ORDER_1.toLowerCase());
		}
		return false;
	}
	
	// 取消订单，确定，返回全部订单
	public static boolean isOrderCancle(String url){
		if (!StringUtils.isEmpty(url)) {
			// Suffix match on the full URL_ORDER address, so the url must end in that whole
			// string; ".../order/index" or an order with an id does not count.
			return url.toLowerCase().endsWith(ServerContent.URL_ORDER.toLowerCase());
		}
		return false;
	}
		
	// 视频录制直播		/Video/Record 或	/Video/Record/{id}
	public static boolean VieoRecordStrategy(String url){
		// The alternation accepts three endings: "/Video/Record", "/Video/Record/" and
		// "/Video/Record/12". The three checks below use the same shape.
		return mactherUrl(url, "/Video/Record(?:/|/\\d+|)$");
	}
	
	// 每日课程 	/Video/DailyLesson 或	/Video/DailyLesson/{id}
	public static boolean DailyLessonStrategy(String url){
		// ".../Video/DailyLessonDetail/5" does not match here, because after DailyLesson the
		// pattern allows only a slash, digits or the end.
		return mactherUrl(url, "/Video/DailyLesson(?:/|/\\d+|)$");
	}
	
	// 视频详情（每日课程点击进入的视频）	/Video/DailyLessonDetail/{id}
	public static boolean DailyLessonDetailStrategy(String url){
		return mactherUrl(url, "/Video/DailyLessonDetail(?:/|/\\d+|)$");
	}
	
	// 版主直播间跳转  /Video/Detail 或 /Video/Detail/{id}
	public static boolean VideoDetailStrategy(String url){
		// "/Video/DailyLessonDetail/3" does not match, because the pattern needs the literal
		// "/Video/Detail" right after a slash.
		return mactherUrl(url, "/Video/Detail(?:/|/\\d+|)$");
	}
	
	// 匹配（不区分大小写）
	private static boolean mactherUrl(String url,String src){
		// Compiled on every call; CASE_INSENSITIVE lets the mixed-case paths in the patterns match
		// any casing of the url.
		Pattern pattern = Pattern.compile(src, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        // find looks for the pattern anywhere in the url, so only a $ anchor ties a match to the
        // end. A null url throws from pattern.matcher.
        boolean isHad = matcher.find();
        // Resetting only clears the matcher's position; the result is already held in isHad.
        matcher.reset();
        
        return isHad;
	}
	
	// ----------------------------------------- 以新的规则编码 -------------------------------
			 
	// 职访，职招
	public static boolean isJOB(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			// Either job list prefix counts. The job search addresses begin ".../job/resumesearch"
			// and ".../job/recruitsearch", which start with neither prefix, so isJobSearch handles
			// them.
			return _url.startsWith(ServerContent.URL_JOB_FIND.toLowerCase())
					|| _url.startsWith(ServerContent.URL_JOB_HR.toLowerCase());
		}
		return false;
	}

	// 职访，职招搜索
	public static boolean isJobSearch(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			return _url.startsWith(ServerContent.URL_JOB_FIND_SEARCH.toLowerCase())
					|| _url.startsWith(ServerContent.URL_JOB_HR_SEARCH.toLowerCase());
		}
		return false;
	}

	// 招聘预览
	public static boolean isPreviewRecruit(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			return _url.startsWith(ServerContent.URL_ACCOUNT_PREVIEWRECRUIT.toLowerCase());
		}
		return false;
	}

	// 招聘
	public static boolean isRecruit(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			// This prefix also matches URL_ACCOUNT_RECRUITADDEDIT, since ".../account/recruit"
			// begins ".../account/recruitaddnedit". A caller that needs to tell the two apart has
			// to test isRecruitAddNEdit first.
			return _url.startsWith(ServerContent.URL_ACCOUNT_RECRUIT.toLowerCase());
		}
		return false;
	}

	// 招聘添加编辑
	public static boolean isRecruitAddNEdit(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			return _url.startsWith(ServerContent.URL_ACCOUNT_RECRUITADDEDIT.toLowerCase());
		}
		return false;
	}

	// 求职添加编辑
	public static boolean isFindJob(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			return _url.startsWith(ServerContent.URL_ACCOUNT_FINDJOB.toLowerCase());
		}
		return false;
	}

	// 求职信息
	public static boolean isResume(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			return _url.startsWith(ServerContent.URL_ACCOUNT_RESUME.toLowerCase());
		}
		return false;
	}

	// 资询首页
	public static boolean isConsult(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			// ".../Consult/Detail" and ".../Consult/Search" start with neither prefix, so those
			// pages are left to isConsultDetail and isHomeSearch.
			return _url.startsWith(ServerContent.URL_CONSULT_1.toLowerCase())
					|| _url.startsWith(ServerContent.URL_CONSULT_2.toLowerCase());
		}
		return false;
	}

	// 资询详情
	public static boolean isConsultDetail(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			return _url.startsWith(ServerContent.URL_CONSULT_DETAIL.toLowerCase());
		}
		return false;
	}

	// 设置 添加银行账务
	public static boolean isAddBankCard(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			return _url.startsWith(ServerContent.URL_SET_ADDBANKCARD.toLowerCase());
		}
		return false;
	}

	// 钱包
	public static boolean isWallet(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			return _url.startsWith(ServerContent.URL_ACCOUNT_WALLET.toLowerCase());
		}
		return false;
	}

	// 提现
	public static boolean isWithdraw(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			return _url.startsWith(ServerContent.URL_ACCOUNT_WITHDRAW.toLowerCase());
		}
		return false;
	}

	// 设置
	public static boolean isAccountSet(String url){
		if (StringUtils.isNotEmpty(url)) {
			// Whole string comparison ignoring case, so ".../Account/Set/" or an added query
			// string does not match, unlike the prefix checks around it.
			return url.equalsIgnoreCase(ServerContent.URL_SET);
		}
		return false;
	}

	// 我的订单
	public static boolean isAccountOrder(String url){
		// There is no empty check here, so url must not be null before toLowerCase. The pattern
		// matches urls ending in "/order", "/order/index" or "/order/index/3".
		return mactherUrl(url.toLowerCase(), "/order(?:/index|/index/\\d+|)$");

	}

	// 首页搜索
	public static boolean isHomeSearch(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			return _url.startsWith(ServerContent.URL_PRODUCT_SEARCH.toLowerCase())  //商城搜索
					|| _url.startsWith(ServerContent.URL_CONSULT_SEARCH.toLowerCase()); //资讯搜索
		}
		return false;
	}

	// 推广奖金
	public static boolean isHomeSpread(String url){
		if (!StringUtils.isEmpty(url)) {
			String _url = url.toLowerCase();
			return _url.startsWith(ServerContent.URL_HOME_SPREAD.toLowerCase());
		}
		return false;
	}

	// 视频库
	public static boolean isVideoLibrary(String url){
		if (!StringUtils.isEmpty(url)) {
			// Case-sensitive suffix compare against "/Raw/VideoLibrary", unlike the lowercased
			// checks elsewhere in this class.
			return url.endsWith(ServerContent.URL_VIDEO_LIBRARY);
		}
		return false;
	}
}
