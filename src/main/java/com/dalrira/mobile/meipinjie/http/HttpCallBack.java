package com.dalrira.mobile.meipinjie.http;

/**
 * 网络请求回调(在主线程调用)
 */
public interface HttpCallBack {

	/**
	 * @param requestId    发起请求时传入的ID
	 * @param responseCode 200:成功，1:无网络或请求失败；下载：4 开始，5 进度("文件大小=已下载大小")，6 完成，其它为失败
	 * @param returnStr    返回内容
	 */
	void httpCallBack(int requestId, int responseCode, String returnStr);
}
