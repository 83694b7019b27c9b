/*
 * Turns a picture Uri into a file path and copies files by path, reporting failure through a null
 * or false result instead of throwing.
 */
package com.dalrira.mobile.meipinjie.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪用的文件工具
 */
public class CropFileUtils {

	/**
	 * uri 对应的文件路径：file:// (或无scheme)直接取路径，content:// 查 MediaStore 的 DATA 列；
	 * 取不到时返回 null
	 */
	public static String getSmartFilePath(Context context, Uri uri) {
		if (uri == null)
			return null;
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String path = null;
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection,
					null, null, null);
			if (cursor != null) {
				// Only the first row is read; an empty result, or a provider without a DATA column
				// (index -1), leaves path null.
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0)
						path = cursor.getString(index);
				}
				cursor.close();
			}
			return path;
		}
		return null;
	}

	/**
	 * 复制文件，成功返回 true
	 */
	public static boolean copyFile(String srcPath, String destPath) {
		if (srcPath == null || destPath == null)
			return false;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			// FileOutputStream truncates an existing destination, so the copy overwrites it rather
			// than appending.
			out = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			// true is returned only after every chunk is written and flushed; a later close
			// failure in finally is only logged and does not change the result.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
