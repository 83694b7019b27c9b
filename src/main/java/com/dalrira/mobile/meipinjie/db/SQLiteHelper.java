/*
 * Owns the schema of the app's local database: the table names, the column names in the nested
 * classes, and the create statements. Constructing it opens a writable database at once, which
 * creates or upgrades the file. The three data helpers each build one of these and keep only the
 * returned SQLiteDatabase, so closing that handle through either side ends its use.
 */
package com.dalrira.mobile.meipinjie.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class SQLiteHelper {

    public static final String DB_NAME = "MeiLianBao.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on next open, which discards all
     * cached rows in the three tables.
     */
    public static final int DB_VERSION = 5;//版本

    public static final String HS_TABLE_NAME = "HairShow_table";
    public static final String SHS_TABLE_NAME = "HS_Server_table";
    public static final String HS_COMMENTS_TABLE_NAME = "HS_Comments_table";

    private static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * 创建表
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // 创建
            StringBuilder sql = new StringBuilder();
            // 新秀
            sql.append("create table ");
            sql.append(HS_TABLE_NAME);
            // The integer primary key becomes the SQLite rowid, assigned in increasing order,
            // which DBHairShowHelper's "_id desc" ordering depends on.
            sql.append(" (_id integer primary key,");
            sql.append(HairShowColumns.localPath);
            sql.append(" text, ");
            sql.append(HairShowColumns.localImagePath);
            sql.append(" text, ");
            sql.append(HairShowColumns.width);
            sql.append(" integer, ");
            sql.append(HairShowColumns.height);
            sql.append(" integer, ");
            sql.append(HairShowColumns.length);
            sql.append(" integer, ");
            sql.append(HairShowColumns.isCamera);
            // SQLite has no real boolean type; the column takes numeric affinity and holds the 1
            // or 0 values written by the helpers.
            sql.append(" boolean ");
            sql.append(")");
            db.execSQL(sql.toString());

            sql = new StringBuilder();
            sql.append("create table ");
            sql.append(SHS_TABLE_NAME);
            sql.append(" (_id integer primary key,");
            sql.append(HS_ServerColumns.HS_ID);
            sql.append(" integer, ");
            sql.append(HS_ServerColumns.UserId);
            sql.append(" integer, ");
            sql.append(HS_ServerColumns.UserName);
            sql.append(" varchar(100), ");
            // Title, Longitude and Latitude are created but DBHS_ServerHelper neither writes nor
            // reads them.
            sql.append(HS_ServerColumns.Title);//影集标题
            sql.append(" varchar(100), ");
            sql.append(HS_ServerColumns.Description);//影集简介
            sql.append(" varchar(500), ");
            sql.append(HS_ServerColumns.VideoAddr);//视频地址
            sql.append(" varchar(500), ");
            sql.append(HS_ServerColumns.ThumbUrl);//缩略图地址
            sql.append(" varchar(500), ");
            sql.append(HS_ServerColumns.VideoWidth);
            sql.append(" integer, ");
            sql.append(HS_ServerColumns.VideoHeight);
            sql.append(" integer, ");
            sql.append(HS_ServerColumns.VideoSize);//视频文件大小
            sql.append(" integer, ");
            sql.append(HS_ServerColumns.Longitude);
            sql.append(" float, ");
            sql.append(HS_ServerColumns.Latitude);
            sql.append(" float, ");
            sql.append(HS_ServerColumns.PointCount);//赞的数量
            sql.append(" integer, ");
            sql.append(HS_ServerColumns.PlayCount);//播放的数量
            sql.append(" integer, ");
            sql.append(HS_ServerColumns.CommentCount);//评论数
            sql.append(" integer, ");
            sql.append(HS_ServerColumns.CreateTimeStr);//创建时间
            // SQLite does not enforce declared lengths such as char(20) or varchar(500), so longer
            // text is stored in full.
            sql.append(" char(20), ");
            sql.append(HS_ServerColumns.Distance);//距离
            sql.append(" char(10), ");
            //下载使用
            sql.append(HS_ServerColumns.VideoPath);//本地存储地址
            sql.append(" varchar(500), ");
            sql.append(HS_ServerColumns.IsFocus);//是否关注
            sql.append(" boolean, ");
            sql.append(HS_ServerColumns.IsPoint);//是否点赞
            sql.append(" boolean ");
            sql.append(")");
            db.execSQL(sql.toString());

            // 评论进行缓存
            sql = new StringBuilder();
            sql.append("create table ");
            sql.append(HS_COMMENTS_TABLE_NAME);
            sql.append(" (_id integer primary key,");
            sql.append(HS_CommentsColumns.HS_ID);
            sql.append(" integer, ");
            sql.append(HS_CommentsColumns.JSON);
            sql.append(" text");
            sql.append(")");
            db.execSQL(sql.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every upgrade, whatever the old version, drops the three tables and rebuilds them
            // empty; no data is migrated.
            db.execSQL("DROP TABLE IF EXISTS " + HS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + SHS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + HS_COMMENTS_TABLE_NAME);
            onCreate(db);
        }

    }

    private SQLiteDatabase db;


    private DBOpenHelper dbOpenHelper;

    /**
     * getWritableDatabase runs here, so onCreate or onUpgrade happens during construction and any
     * disk failure surfaces from the constructor.
     */
    public SQLiteHelper(Context context) {
        // OpenHelper
        dbOpenHelper = new DBOpenHelper(context);

        // 获取数据库实例
        establishDb();
    }

    private void establishDb() {
        // Opens only when no handle is held, so a second call keeps the existing one.
        if (db == null) {
            db = dbOpenHelper.getWritableDatabase();
        }
    }

    /**
     * Returns the same object this class closes in cleanup, or null after it.
     */
    public SQLiteDatabase getDB() {
        return db;
    }

    public void cleanup() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * BaseColumns supplies _ID as "_id", matching the primary key created in onCreate.
     */
    public static final class HairShowColumns implements BaseColumns {
        public static final String localPath = "localPath";
        public static final String localImagePath = "localImagePath";
        public static final String width = "width";
        public static final String height = "height";
        public static final String length = "length";
        public static final String isCamera = "isCamera";

    }

    public static final class HS_ServerColumns implements BaseColumns {
        public static final String HS_ID = "HS_ID";
        public static final String UserId = "UserId";
        public static final String UserName = "UserName";
        public static final String VideoAddr = "VideoAddr";
        public static final String Title = "Title";
        public static final String Description = "Description";
        public static final String VideoWidth = "VideoWidth";
        public static final String VideoHeight = "VideoHeight";
        public static final String VideoSize = "VideoSize";
        public static final String Longitude = "Longitude";
        public static final String Latitude = "Latitude";
        public static final String PointCount = "PointCount";
        public static final String PlayCount = "PlayCount";
        public static final String CommentCount = "CommentCount";
        public static final String CreateTimeStr = "CreateTimeStr";
        public static final String Distance = "Distance";
        public static final String ThumbUrl = "ThumbUrl";
        public static final String VideoPath = "VideoPath";
        /**
         * The Java name differs in case from the column, and SQLite matches column names without
         * regard to case.
         */
        public static final String IsFocus = "isFocus";
        public static final String IsPoint = "isPoint";
    }

    public static final class HS_CommentsColumns implements BaseColumns {
        /**
         * The same column name is used in the server table, but the two tables are never joined in
         * the code shown.
         */
        public static final String HS_ID = "HS_ID";
        public static final String JSON = "JSON";
    }

}
