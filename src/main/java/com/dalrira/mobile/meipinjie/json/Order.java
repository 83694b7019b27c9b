package com.dalrira.mobile.meipinjie.json;

import com.google.gson.Gson;

/*
 * json订单实体--支付渠道用到的数据
 */
public class Order {
	public String n; // 商品名称
	public String o; // 对接第三方的订单号
	public String a; // 金额
	public int pt; // 支付类型 0&支付宝，1&微信，2&银联
	public int f; // 订单的交易类型
	public String r; // 备注
	public String t; // 下单时间
	public String tn; // 交易流水号---只有微信，银联支付用

	/**
	 * 转为json
	 * 
	 * @return
	 */
	public String toJson() {
		// Gson uses the short field names as JSON keys, so renaming a field changes the output
		// keys.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
