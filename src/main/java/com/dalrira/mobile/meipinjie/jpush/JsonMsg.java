/*
 * Carries a single url field, the address to jump to.
 */
package com.dalrira.mobile.meipinjie.jpush;

public class JsonMsg {

	public String url;//跳转的URL

}
