package com.dalrira.mobile.meipinjie.json;

/*
 * 相关的人
 */
public class AtPerson {
	/**
	 * Values go into toJson as they are, so a null uid or name appears as the text null.
	 */
	public String uid;//user id
	public String name;//User name
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	public String toJson() {
		return "{uid:" + uid + ",name:" + name + "}";
	}
}
