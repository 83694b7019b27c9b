/*
 * Serializable pair of group id and group name, created empty or from both values, and written out
 * as JSON with Gson.
 */
package com.dalrira.mobile.meipinjie.json;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 群组
 */
public class QGroup implements Serializable {
	public String gid;
	public String gname;

	public QGroup() {
		super();
	}

	public QGroup(String gid, String ganme) {
		super();
		this.gid = gid;
		this.gname = ganme;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
