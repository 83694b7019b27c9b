/*
 * Caches one JSON text of comments per numeric id in the comments table. Each instance opens the
 * database through its own SQLiteHelper. After cleanup, methods that check db return -1 or null,
 * but deleteAll does not check.
 */
package com.dalrira.mobile.meipinjie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrira.mobile.meipinjie.db.SQLiteHelper.HS_CommentsColumns;
import com.dalrira.mobile.meipinjie.util.StringUtils;

/**
 * 新秀评论列表
 * 
 **/
public class DBHS_CommentsHelper {

	private SQLiteDatabase db;

	public DBHS_CommentsHelper(Context context) {
		SQLiteHelper sqlHelper = new SQLiteHelper(context);
		db = sqlHelper.getDB();
	}

	/**
	 * 如果ID存在,就更新,不存在就插入
	 */
	public void insertOrUpdate(int id, String json) {
		// An existing row is detected by a non-empty stored JSON. A row holding empty JSON counts
		// as absent, so a second row with the same id gets inserted.
		String s = query(String.valueOf(id));
		if (StringUtils.isNotEmpty(s)) {
			update(String.valueOf(id), json);
		} else {
			insert(id, json);
		}
	}

	public long insert(int id, String json) {
		long returnCode = -1;
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(HS_CommentsColumns.HS_ID, id);
			cv.put(HS_CommentsColumns.JSON, json);
			returnCode = db.insert(SQLiteHelper.HS_COMMENTS_TABLE_NAME, null,
					cv);
		}
		return returnCode;
	}

	public long deleteAll() {
		return db.delete(SQLiteHelper.HS_COMMENTS_TABLE_NAME, null, null);
	}

	/**
	 * Returns the JSON of the first row matching the id. It returns null when there is no match or
	 * the helper has been cleaned up.
	 */
	public String query(String id) {
		if (db != null) {
			Cursor cur = db.query(SQLiteHelper.HS_COMMENTS_TABLE_NAME, null,
					HS_CommentsColumns.HS_ID + "=?", new String[] { id }, null,
					null, null);
			int num = cur.getCount();
			if (num > 0) {
				cur.moveToFirst();
				String json = cur.getString(cur
						.getColumnIndex(HS_CommentsColumns.JSON));
				cur.close();
				return json;
			}
			cur.close();
		}
		return null;

	}

	/**
	 * Returns the number of rows changed, 0 when no row has that id.
	 */
	public long update(String id, String json) {
		long returnCode = -1;
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(HS_CommentsColumns.JSON, json);
			returnCode = db.update(SQLiteHelper.HS_COMMENTS_TABLE_NAME, cv,
					HS_CommentsColumns.HS_ID + "=?", new String[] { id });
		}
		return returnCode;
	}

	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
