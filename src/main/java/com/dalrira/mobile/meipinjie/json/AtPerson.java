package com.dalrira.mobile.meipinjie.json;

import com.google.gson.Gson;

/*
 * 相关的人
 */
public class AtPerson {
	/**
	 * toJson leaves a null uid or name out, so it reads back as null.
	 */
	public String uid;//user id
	public String name;//User name
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	public String toJson() {
		return new Gson().toJson(this);
	}
}
