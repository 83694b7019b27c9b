/*
 * Turns server replies shaped as an object with Tips, IsSuccess and Data into a string map, a list
 * of HS_Server, a single HS_Server, a list of HS_Comment, or a pid string. Each method builds a
 * JSONObject from the raw string and reads Data only when IsSuccess is true. A JSONException,
 * including any missing key, is printed and the method returns null. getJsonData is the exception:
 * it returns a fallback error map instead.
 */
package com.dalrira.mobile.meipinjie.json;

import com.dalrira.mobile.meipinjie.hairshow.HS_Comment;
import com.dalrira.mobile.meipinjie.hairshow.HS_Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJson {

	/**
	 * 解析json
	 * 
	 * @param json
	 * @return
	 */
	public static Map<String, String> getJsonData(String json) {
		// map stays null until the outer object parses, which lets the catch block tell a
		// malformed string from a later missing key.
		Map<String, String> map = null;
		try {
			JSONObject jb = new JSONObject(json);
			map = new HashMap<String, String>();
			// If Tips is absent, getString throws after the map exists, so the caller gets an
			// empty map with no IsSuccess key.
			map.put("Tips", jb.getString("Tips")); // 提示信息
			boolean success = jb.getBoolean("IsSuccess");
			// Callers receive the flag as the text "true" or "false" and must compare strings.
			map.put("IsSuccess", String.valueOf(success));
			if (success) {
				String data = jb.getString("Data");
				map.put("Data", data);// 返回主体数据
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a string that is not a JSON object reaches this branch. A failure after the map
			// exists keeps whatever was already put, for example only Tips when IsSuccess is
			// missing.
			if (map == null) {
				map = new HashMap<String, String>();
				map.put("Tips", "解析JSON出错");
				map.put("IsSuccess", "false");
			}
		}
		return map;
	}

	/**
	 * 发型秀服务端列表数据
	 * 
	 * @param json
	 * @return
	 */
	public static List<HS_Server> getHairShowSData(String json) {
		try {
			// lst stays null when IsSuccess is false or Data is empty, so callers get null both
			// for no data and for a parse error.
			List<HS_Server> lst = null;
			JSONObject jb = new JSONObject(json);
			// Tips is read only so that a reply without it throws; the value is discarded.
			jb.getString("Tips");// tip
			boolean success = jb.getBoolean("IsSuccess");
			if (success) {
				JSONArray data = jb.getJSONArray("Data");// 返回主体数据
				if (data != null && data.length() > 0) {
					lst = new ArrayList<HS_Server>();
					for (int i = 0; i < data.length(); i++) {
						HS_Server hs = new HS_Server();
						JSONObject itemJb = data.getJSONObject(i);
						// One missing key in any item drops the whole list, because the catch
						// returns null.
						hs.ID = itemJb.getInt("ID");// id
						hs.UserId = itemJb.getInt("UserId");// 用户id
						hs.ThumbUrl = itemJb.getString("ThumbUrl");// 缩略图url
						hs.VideoWidth = itemJb.getInt("VideoWidth");// 宽
						hs.VideoHeight = itemJb.getInt("VideoHeight");// 高
						hs.PointCount = itemJb.getInt("PointCount");// 点赞数
						// Distance comes from the Reserve key, not from a key named Distance.
						hs.Distance = itemJb.getString("Reserve");// 距离
						hs.VideoAddr = itemJb.getString("VideoAddr");// video
																		// Url
						lst.add(hs);
					}
				}
			}
			return lst;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 服务端视频详情
	 * 
	 * @param json
	 * @return
	 */
	public static HS_Server getHairShowDetail(String json) {
		try {
			JSONObject jb = new JSONObject(json);
			jb.getString("Tips");// tip
			boolean success = jb.getBoolean("IsSuccess");
			if (success) {
				// getJSONObject throws when Data is absent or not an object, which ends in a null
				// return.
				JSONObject data = jb.getJSONObject("Data");// 返回主体数据
				if (data != null) {
					HS_Server hs = new HS_Server();
					hs.ID = data.getInt("ID");// id
					hs.UserId = data.getInt("UserId");// 用户id
					hs.Description = data.getString("Description");// 描述
					hs.VideoAddr = data.getString("VideoAddr");// Video
																// Url
					hs.ThumbUrl = data.getString("ThumbUrl");// 缩略图Url
					hs.VideoWidth = data.getInt("VideoWidth");// width
					hs.VideoHeight = data.getInt("VideoHeight");// height
					hs.VideoSize = data.getInt("VideoSize");// Video 大小
					hs.PointCount = data.getInt("PointCount");// 点赞数
					hs.PlayCount = data.getInt("PlayCount");// 播放次数
					hs.CommentCount = data.getInt("CommentCount");// 评论次数
					hs.UserName = data.getString("UserName");// 用户名
					hs.CreateTimeStr = data.getString("CreateTimeStr");// 创建时间字符串
					hs.IsPoint = data.getBoolean("IsPoint");// 是否已点赞
					hs.IsFocus = data.getBoolean("IsFocus");// 是否已关注
					// Returned only after all fifteen fields parse; one missing key gives null
					// instead.
					return hs;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 评论列表
	 * 
	 * @param json
	 * @return
	 */
	public static List<HS_Comment> getCommentsList(String json) {
		try {
			JSONObject jb = new JSONObject(json);
			jb.getString("Tips");// tip
			boolean success = jb.getBoolean("IsSuccess");
			if (success) {
				JSONArray data = jb.getJSONArray("Data");// 返回主体数据
				// An empty Data array returns null, not an empty list.
				if (data != null && data.length() > 0) {
					List<HS_Comment> lst = new ArrayList<HS_Comment>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject itemJb = data.getJSONObject(i);// 评论实体
						if (itemJb != null) {
							HS_Comment hsc = new HS_Comment();
							hsc.ID = itemJb.getInt("ID");// ID
							hsc.Content = itemJb.getString("Content");// 评论内容
							hsc.UserId = itemJb.getInt("UserId");// 用户ID
							hsc.ResourceId = itemJb.getInt("ResourceId");// 资源ID
							hsc.IsAnonymous = itemJb.getBoolean("IsAnonymous");// 是否匿名评论
							hsc.CreateTimeStr = itemJb
									.getString("CreateTimeStr");// 创建时间
							hsc.UserName = itemJb.getString("UserName");// 用户名
							hsc.ReplyUserName = itemJb
									.getString("ReplyUserName");// 回复的用户名
							hsc.ReplyContent = itemJb.getString("ReplyContent");// 回复的内容
							// Every item must carry all ten keys, reply keys included; one gap
							// discards the whole list through the catch.
							hsc.ReplyID = itemJb.getInt("ReplyID");// 回复的ID

							lst.add(hsc);
						}
					}
					return lst;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取返回数据中的pid
	 * 
	 * @param json
	 * @return
	 */
	public static String getPid(String json) {
		String pid = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Unlike the other parsers, pid is read from the top level with no IsSuccess check or
			// Data wrapper.
			pid = jsonObject.getString("pid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pid;
	}
}
