/*
 * Keeps a list of local hair show media: file paths, width, height, length and whether it came
 * from the camera. Rows are added with insert, removed by image path or all at once, and read back
 * newest first. Each instance opens its own handle, and cleanup closes it.
 */
package com.dalrira.mobile.meipinjie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrira.mobile.meipinjie.db.SQLiteHelper.HairShowColumns;
import com.dalrira.mobile.meipinjie.hairshow.HairShowData;

import java.util.ArrayList;
import java.util.List;

public class DBHairShowHelper {

	private SQLiteDatabase db;

	public DBHairShowHelper(Context context) {
		SQLiteHelper sqlHelper = new SQLiteHelper(context);
		db = sqlHelper.getDB();
	}

	/**
	 * Returns the SQLite row id of the new row, or -1 on failure or after cleanup.
	 */
	public long insert(HairShowData data) {
		long returnCode = -1;
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put(SQLiteHelper.HairShowColumns.localPath, data.localPath);
			cv.put(SQLiteHelper.HairShowColumns.localImagePath,
					data.localImagePath);
			cv.put(SQLiteHelper.HairShowColumns.width, data.width);
			cv.put(SQLiteHelper.HairShowColumns.height, data.height);
			cv.put(SQLiteHelper.HairShowColumns.length, data.length);
			cv.put(SQLiteHelper.HairShowColumns.isCamera, data.isCamera);
			returnCode = db.insert(SQLiteHelper.HS_TABLE_NAME, null, cv);
		}
		return returnCode;
	}
	
	/**
	 * Removes every row whose localImagePath equals path and returns how many were removed. There
	 * is no null check on db.
	 */
	public long delete(String path) {
		return db.delete(SQLiteHelper.HS_TABLE_NAME, SQLiteHelper.HairShowColumns.localImagePath
				+ "=?", new String[]{path});
	}

	public long deleteAll() {
		return db.delete(SQLiteHelper.HS_TABLE_NAME, null, null);
	}

	/**
	 * Sorts by _id descending, so the latest insert comes first. No rows gives an empty list; null
	 * is returned only after cleanup.
	 */
	public List<HairShowData> queryAll() {
		List<HairShowData> list = null;
		if (db != null) {
			Cursor cur = db.query(SQLiteHelper.HS_TABLE_NAME, null, null, null,
					null, null, "_id desc");
			int num = cur.getCount();

			list = new ArrayList<HairShowData>();
			if (num > 0) {
				// 遍历
				cur.moveToFirst();
				for (int i = 0; i < num; i++) {
					String mlocalPath = cur.getString(cur
							.getColumnIndex(HairShowColumns.localPath));
					String mlocalImagePath = cur.getString(cur
							.getColumnIndex(HairShowColumns.localImagePath));
					int mWidth = cur.getInt(cur
							.getColumnIndex(HairShowColumns.width));
					int mHeight = cur.getInt(cur
							.getColumnIndex(HairShowColumns.height));
					int mLength = cur.getInt(cur
							.getColumnIndex(HairShowColumns.length));
					// The flag is stored as 1 or 0, so any other value reads as false.
					boolean isCamera = cur.getInt(cur
							.getColumnIndex(HairShowColumns.isCamera)) == 1;
					HairShowData data = new HairShowData(mlocalPath,
							mlocalImagePath, mWidth, mHeight, mLength, isCamera);
					list.add(data);
					cur.moveToNext();
				}
			}
			cur.close();
		}
		return list;
	}

	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
