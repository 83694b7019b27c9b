package com.dalrira.mobile.meipinjie.hairshow;

import java.io.Serializable;

/**
 * 美发师秀(服务端数据)，列表和详情共用；经 Intent 传给详情界面
 */
public class HS_Server implements Serializable {

	private static final long serialVersionUID = 1L;

	public int ID;// 美发师秀ID
	public int UserId;// 用户ID
	public String UserName;// 用户名
	public String Description;// 描述
	public String VideoAddr;// 视频地址
	public String ThumbUrl;// 缩略图地址
	public int VideoWidth;// 视频宽
	public int VideoHeight;// 视频高
	public int VideoSize;// 视频文件大小
	public int PointCount;// 点赞数
	public int PlayCount;// 播放次数
	public int CommentCount;// 评论数
	public String CreateTimeStr;// 创建时间
	public String Distance;// 距离(列表中取自 Reserve)
	public String VideoPath;// 本地视频路径
	public boolean IsFocus;// 是否已关注
	public boolean IsPoint;// 是否已点赞
	public String loadingColor;// 图片加载时的占位颜色 "#rrggbb"
}
