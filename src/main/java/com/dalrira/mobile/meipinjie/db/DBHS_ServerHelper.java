/*
 * Caches server hair show entries, one HS_Server per HS_ID, in the server table. insertOrUpdate
 * looks the id up with query and then inserts or updates. updateVideoPath separately records where
 * a video was stored locally. Each instance opens its own database handle, and cleanup closes it.
 * After cleanup, the db-checking methods return -1 or null, while deleteAll would throw.
 */
package com.dalrira.mobile.meipinjie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrira.mobile.meipinjie.db.SQLiteHelper.HS_ServerColumns;
import com.dalrira.mobile.meipinjie.hairshow.HS_Server;

/**
 * 新秀数据列表
 * 
 **/
public class DBHS_ServerHelper {

	private SQLiteDatabase db;

	public DBHS_ServerHelper(Context context) {
		SQLiteHelper sqlHelper = new SQLiteHelper(context);
		db = sqlHelper.getDB();
	}

	/**
	 * 如果ID存在,就更新,不存在就插入
	 */
	public void insertOrUpdate(HS_Server data) {
		// The schema does not make HS_ID unique, so this lookup is what prevents duplicate rows
		// for one id.
		HS_Server s = query(String.valueOf(data.ID));
		if (s != null) {
			update(data,String.valueOf(data.ID));
		} else {
			insert(data);
		}
	}

	/**
	 * Returns the new row id, or -1 on failure or after cleanup. VideoPath and Distance are not
	 * written here, so they start as null.
	 */
	public long insert(HS_Server data) {
		long returnCode = -1;
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(SQLiteHelper.HS_ServerColumns.HS_ID, data.ID);
			cv.put(SQLiteHelper.HS_ServerColumns.UserId, data.UserId);
			cv.put(SQLiteHelper.HS_ServerColumns.UserName, data.UserName);
			cv.put(SQLiteHelper.HS_ServerColumns.CommentCount,
					data.CommentCount);
			cv.put(SQLiteHelper.HS_ServerColumns.CreateTimeStr,
					data.CreateTimeStr);
			cv.put(SQLiteHelper.HS_ServerColumns.Description, data.Description);
			cv.put(SQLiteHelper.HS_ServerColumns.VideoHeight, data.VideoHeight);
			cv.put(SQLiteHelper.HS_ServerColumns.VideoWidth, data.VideoWidth);
			cv.put(SQLiteHelper.HS_ServerColumns.VideoSize, data.VideoSize);
			cv.put(SQLiteHelper.HS_ServerColumns.VideoAddr, data.VideoAddr);
			cv.put(SQLiteHelper.HS_ServerColumns.PlayCount, data.PlayCount);
			cv.put(SQLiteHelper.HS_ServerColumns.PointCount, data.PointCount);
			cv.put(SQLiteHelper.HS_ServerColumns.ThumbUrl, data.ThumbUrl);
			// Android's SQLite stores these booleans as 1 or 0, which query turns back with
			// getInt()==1.
			cv.put(SQLiteHelper.HS_ServerColumns.IsFocus, data.IsFocus);
			cv.put(SQLiteHelper.HS_ServerColumns.IsPoint, data.IsPoint);
			returnCode = db.insert(SQLiteHelper.SHS_TABLE_NAME, null, cv);
		}
		return returnCode;
	}

	public long deleteAll() {
		return db.delete(SQLiteHelper.SHS_TABLE_NAME, null, null);
	}

	/**
	 * Builds the entity from the first matching row only. Columns never set by insert or update
	 * come back with SQLite's null handling (0 or null), except VideoPath once updateVideoPath has
	 * filled it.
	 */
	public HS_Server query(String hs_id) {
		if (db != null) {
			Cursor cur = db.query(SQLiteHelper.SHS_TABLE_NAME, null, "HS_ID=?",
					new String[] { hs_id }, null, null, null);
			int num = cur.getCount();
			if (num > 0) {
				cur.moveToFirst();

				HS_Server ent = new HS_Server();
				ent.ID = cur.getInt(cur
						.getColumnIndex(HS_ServerColumns.HS_ID));
				ent.UserId = cur.getInt(cur
						.getColumnIndex(HS_ServerColumns.UserId));
				ent.UserName = cur.getString(cur
						.getColumnIndex(HS_ServerColumns.UserName));
				ent.Description = cur.getString(cur
						.getColumnIndex(HS_ServerColumns.Description));
				ent.PlayCount = cur.getInt(cur
						.getColumnIndex(HS_ServerColumns.PlayCount));
				ent.CommentCount = cur.getInt(cur
						.getColumnIndex(HS_ServerColumns.CommentCount));
				ent.PointCount = cur.getInt(cur
						.getColumnIndex(HS_ServerColumns.PointCount));
				ent.CreateTimeStr = cur.getString(cur
						.getColumnIndex(HS_ServerColumns.CreateTimeStr));
				ent.ThumbUrl = cur.getString(cur
						.getColumnIndex(HS_ServerColumns.ThumbUrl));
				ent.Description = cur.getString(cur
						.getColumnIndex(HS_ServerColumns.Description));
				ent.Distance = cur.getString(cur
						.getColumnIndex(HS_ServerColumns.Distance));
				ent.VideoAddr = cur.getString(cur
						.getColumnIndex(HS_ServerColumns.VideoAddr));
				ent.VideoHeight = cur.getInt(cur
						.getColumnIndex(HS_ServerColumns.VideoHeight));
				ent.VideoWidth = cur.getInt(cur
						.getColumnIndex(HS_ServerColumns.VideoWidth));
				ent.VideoSize = cur.getInt(cur
						.getColumnIndex(HS_ServerColumns.VideoSize));
				ent.VideoPath = cur.getString(cur
						.getColumnIndex(HS_ServerColumns.VideoPath));
				ent.IsFocus = cur.getInt(cur
						.getColumnIndex(HS_ServerColumns.IsFocus)) == 1;
				ent.IsPoint = cur.getInt(cur
						.getColumnIndex(HS_ServerColumns.IsPoint)) == 1;
				cur.close();
				return ent;
			}
			cur.close();
		}
		return null;
	}

	/**
	 * The only writer of VideoPath. applyID is matched against HS_ID, and the result is the number
	 * of rows changed, 0 when the entry is not cached.
	 */
	public long updateVideoPath(String videoPath, String applyID) {
		long returnCode = -1;
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(SQLiteHelper.HS_ServerColumns.VideoPath, videoPath);
			returnCode = db.update(SQLiteHelper.SHS_TABLE_NAME, cv,
					"HS_ID=?", new String[] { applyID });
		}
		return returnCode;
	}

	/**
	 * HS_ID is not rewritten, and VideoPath is left alone, so a saved local video path survives a
	 * refresh from server data.
	 */
	public long update(HS_Server data,String keyID) {
		long returnCode = -1;
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(SQLiteHelper.HS_ServerColumns.UserId, data.UserId);
			cv.put(SQLiteHelper.HS_ServerColumns.UserName, data.UserName);
			cv.put(SQLiteHelper.HS_ServerColumns.CommentCount,data.CommentCount);
			cv.put(SQLiteHelper.HS_ServerColumns.CreateTimeStr,data.CreateTimeStr);
			cv.put(SQLiteHelper.HS_ServerColumns.Description, data.Description);
			cv.put(SQLiteHelper.HS_ServerColumns.VideoHeight, data.VideoHeight);
			cv.put(SQLiteHelper.HS_ServerColumns.VideoWidth, data.VideoWidth);
			cv.put(SQLiteHelper.HS_ServerColumns.VideoSize, data.VideoSize);
			cv.put(SQLiteHelper.HS_ServerColumns.VideoAddr, data.VideoAddr);
			cv.put(SQLiteHelper.HS_ServerColumns.PlayCount, data.PlayCount);
			cv.put(SQLiteHelper.HS_ServerColumns.PointCount, data.PointCount);
			cv.put(SQLiteHelper.HS_ServerColumns.ThumbUrl, data.ThumbUrl);
			cv.put(SQLiteHelper.HS_ServerColumns.IsFocus, data.IsFocus);
			cv.put(SQLiteHelper.HS_ServerColumns.IsPoint, data.IsPoint);
			returnCode = db.update(SQLiteHelper.SHS_TABLE_NAME, cv,
					"HS_ID=?", new String[] {keyID});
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
