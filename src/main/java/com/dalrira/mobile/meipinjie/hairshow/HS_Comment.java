package com.dalrira.mobile.meipinjie.hairshow;

import java.io.Serializable;

/**
 * 美发师秀的评论
 */
public class HS_Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	public int ID;// 评论ID
	public String Content;// 评论内容
	public int UserId;// 用户ID
	public int ResourceId;// 资源ID
	public boolean IsAnonymous;// 是否匿名
	public String CreateTimeStr;// 创建时间
	public String UserName;// 用户名
	public String ReplyUserName;// 回复的用户名
	public String ReplyContent;// 回复的内容
	public int ReplyID;// 回复的ID
}
