/*
 * Stores app preferences, and a draft of the ask-a-question screen, in SharedPreferences. Every
 * method uses the application context and ignores its Context parameter. String values pass
 * through encryptionStr on write and decipheringStr on read, while string sets, booleans and ints
 * are stored as they are. saveQContent writes the draft as several keys in HOST_PREFS, and the
 * getQContent, getAtPersons, getQuanZi, getPics, getIsShowAddr and getIsAnonymous methods read
 * them back. Each write commits synchronously.
 */
package com.dalrira.mobile.meipinjie.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dalrira.mobile.meipinjie.MeiPinJieApplication;
import com.dalrira.mobile.meipinjie.json.AtPerson;
import com.dalrira.mobile.meipinjie.json.QGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.fireking.app.imagelib.entity.ImageBean;
import org.json.JSONArray;
import org.json.JSONException;

public class SPHelper {

	/**
	 * 用于生成加解密密钥
	 */
	private static final String SESSIONID_KEY = "SESSION_KEY_PLACEHOLDER";
	public static final String HOST_PREFS = "MeiLianBao_Preference";

	/**
	 * Derives the key as the MD5 digest of SESSIONID_KEY and encrypts with EncryptUtil's desede
	 * encoder. Any exception is printed and an empty string is returned, so a failed encryption
	 * stores an empty value.
	 */
	public static String encryptionStr(String str) {
		String sStr = "";
		String Key = "";
		try {
			Key = EncryptUtil.getInstance().md5Digest(SESSIONID_KEY);
			sStr = EncryptUtil.getInstance().desedeEncoder(str, Key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sStr;
	}

	/**
	 * Mirrors encryptionStr with the same derived key; on any exception the result is an empty
	 * string.
	 */
	public static String decipheringStr(String encryptStr) {
		String sStr = "";
		String Key = "";
		try {
			Key = EncryptUtil.getInstance().md5Digest(SESSIONID_KEY);
			sStr = EncryptUtil.getInstance().desedeDecoder(encryptStr, Key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sStr;
	}

	public static void saveString(Context c, String Key, String Value) {
		saveString(c, HOST_PREFS, Key, Value);
	}

	public static void saveString(Context c, String name, String Key,
			String Value) {
		Context context = MeiPinJieApplication.getInstance().getContext();
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Only string values are encrypted here; saveStringSet, saveBoolean and saveInt write
		// plain values.
		e.putString(Key, encryptionStr(Value));
		e.commit();
	}

	public static void saveStringSet(Context c, String name, String Key,
			Set<String> Value) {
		Context context = MeiPinJieApplication.getInstance().getContext();
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putStringSet(Key, Value);
		e.commit();
	}

	public static Set<String> getStringSet(Context c, String name, String Key,
			Set<String> def) {
		Context context = MeiPinJieApplication.getInstance().getContext();
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		return sp.getStringSet(Key, def);
	}

	public static String getString(Context c, String name, String Key,
			String def) {
		Context context = MeiPinJieApplication.getInstance().getContext();
		String va;
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		// When the key is absent, the default also goes through decipheringStr, so callers get its
		// decoded form rather than def itself.
		va = sp.getString(Key, def);
		return decipheringStr(va);
	}

	public static String getString(Context c, String key, String def) {
		return getString(c, HOST_PREFS, key, def);
	}

	public static void saveBoolean(Context c, String name, String key,
			boolean values) {
		Context context = MeiPinJieApplication.getInstance().getContext();
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(key, values);
		e.commit();
	}

	public static void saveBoolean(Context c, String key, boolean vaule) {
		saveBoolean(c, HOST_PREFS, key, vaule);
	}

	public static boolean getBoolean(Context c, String name, String Key,
			boolean def) {
		Context context = MeiPinJieApplication.getInstance().getContext();
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		return sp.getBoolean(Key, def);
	}

	public static boolean getBoolean(Context c, String key, boolean def) {
		return getBoolean(c, HOST_PREFS, key, def);
	}

	public static void saveInt(Context c, String key, int value) {
		saveInt(c, HOST_PREFS, key, value);
	}

	public static void saveInt(Context c, String name, String Key, int value) {
		Context context = MeiPinJieApplication.getInstance().getContext();
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putInt(Key, value);
		e.commit();
	}

	public static int getInt(Context c, String key, int def) {
		return getInt(c, HOST_PREFS, key, def);
	}

	public static int getInt(Context c, String name, String Key, int def) {
		Context context = MeiPinJieApplication.getInstance().getContext();
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		return sp.getInt(Key, def);
	}

	/**
	 * 保存我要提问界面的数据
	 * 
	 * @param c
	 * @param content
	 * @param atids
	 * @param qGroup
	 * @param pics
	 */
	public static void saveQContent(Context c, String content,
			List<AtPerson> atids, QGroup qGroup, List<ImageBean> pics,
			boolean isShowAddr, boolean isAnonymous) {
		// Stored encrypted under QContent in HOST_PREFS. An empty or null question is saved as an
		// empty string, so an older draft is overwritten.
		if (StringUtils.isNotEmpty(content))
			saveString(c, "QContent", content);// 问题
		else
			saveString(c, "QContent", "");

		// Each person becomes one JSON string in a HashSet, so people with identical JSON collapse
		// into one entry and their order is lost.
		if (atids != null && atids.size() > 0) {// AtIDs
			Set<String> value = new HashSet<String>();
			for (AtPerson item : atids) {
				value.add(item.toJson());
			}
			saveStringSet(c, HOST_PREFS, "AtIDs", value);
		} else {
			// With no people, null is written for AtIDs; getAtPersons then returns an empty list.
			saveStringSet(c, HOST_PREFS, "AtIDs", null);
		}
		if (qGroup != null) {// QuanZi
			saveString(c, "QuanZi", qGroup.toJson());
		} else {
			saveString(c, "QuanZi", "");
		}
		if (pics != null && pics.size() > 0) {// Pics
			Gson gson = new Gson();
			// The picture list is written as a JSON array so getPics can read it back with
			// JSONArray.
			String picToJson = gson.toJson(pics, List.class);
			saveString(c, "Pics", picToJson);
		} else {
			saveString(c, "Pics", "");
		}
		saveBoolean(c, "isShowAddr", isShowAddr);// isShowAddr
		saveBoolean(c, "isAnonymous", isAnonymous);// isAnonymous
	}

	/**
	 * 获取问题
	 * 
	 * @param c
	 * @return
	 */
	public static String getQContent(Context c, String def) {
		return getString(c, "QContent", def);
	}

	/**
	 * 获取@的人的列表
	 * 
	 * @param c
	 * @return
	 */
	public static List<AtPerson> getAtPersons(Context c) {
		// Never returns null: a missing or empty set yields an empty list; otherwise each stored
		// JSON string is parsed back into an AtPerson.
		Set<String> sets = getStringSet(c, HOST_PREFS, "AtIDs", null);
		List<AtPerson> users = null;
		if (sets != null && sets.size() > 0) {
			users = new ArrayList<AtPerson>();
			Iterator<String> atPersons = sets.iterator();
			while (atPersons.hasNext()) {
				Gson gson = new Gson();
				AtPerson atid = gson.fromJson(atPersons.next(), AtPerson.class);
				users.add(atid);
			}
		} else {
			users = new ArrayList<AtPerson>();
		}
		return users;
	}

	/**
	 * 获取选择的圈子
	 * 
	 * @param c
	 * @return
	 */
	public static QGroup getQuanZi(Context c) {
		QGroup selectGroup = null;
		// Returns null when no circle was saved, because an empty string is skipped before
		// parsing.
		String groupToJson = getString(c, "QuanZi", "");
		if (StringUtils.isNotEmpty(groupToJson)) {
			Gson gson = new Gson();
			selectGroup = gson.fromJson(groupToJson, QGroup.class);
		}
		return selectGroup;
	}

	/**
	 * 获取选择的图片
	 * 
	 * @param c
	 * @return
	 */
	public static List<ImageBean> getPics(Context c) {
		String pics = getString(c, "Pics", "");
		int picsLength = pics.length();
		try {
			// A length of 2 or less returns null without parsing; this covers "[]" and the empty
			// string saved when there were no pictures.
			if (picsLength > 2) {// 非空json数组，最小要包含两个字符[]
				JSONArray jArray = new JSONArray(pics);
				if (jArray.length() > 0) {
					Gson gson = new Gson();
					List<ImageBean> pictures = new ArrayList<ImageBean>();
					int len = jArray.length();
					for (int i = 0; i < len; i++) {
						// Each element is turned back into text and parsed by Gson. An image whose
						// file no longer exists at its path is dropped, so the list can come back
						// shorter or empty.
						Object item = jArray.get(i);
						ImageBean img = gson.fromJson(String.valueOf(item),
								ImageBean.class);
						// 判断文件是否存在
						if (FileUtils.getInstance().isFileExit(img.path))
							pictures.add(img);
					}
					return pictures;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns null, not an empty list, for no saved pictures, an empty array or a JSON parse
		// failure; callers must check for it.
		return null;
	}

	/**
	 * 获取是否需要显示地址标识
	 * 
	 * @param c
	 * @return
	 */
	public static boolean getIsShowAddr(Context c) {
		// When no draft has been saved, showing the address defaults to on and anonymity to off.
		return getBoolean(c, "isShowAddr", true);
	}

	/**
	 * 获取是否匿名标识
	 * 
	 * @param c
	 * @return
	 */
	public static boolean getIsAnonymous(Context c) {
		return getBoolean(c, "isAnonymous", false);
	}

}
