/*
 * Singleton of stateless file helpers. copyFilesFassets and delAllFile recurse per directory: the
 * copy makes each destination folder before its children, and the delete empties each subfolder
 * before removing it.
 */
package com.dalrira.mobile.meipinjie.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtils {

	private static FileUtils mInstance;

	public static synchronized FileUtils getInstance() {
		if (mInstance == null)
			mInstance = new FileUtils();
		return mInstance;
	}

	/**
	 * 创建目录(含父目录)，已存在时不做任何事
	 */
	public void createFileDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 把 assets 中的目录(或文件)递归复制到 destDir 下；assets 中不存在时什么也不复制
	 */
	public void copyFilesFassets(Context context, String assetDir, String destDir) {
		AssetManager assets = context.getAssets();
		try {
			// A file or a missing path lists no children, so the else branch tells those two apart
			// by trying to open it.
			String[] names = assets.list(assetDir);
			if (names != null && names.length > 0) {// 目录
				File dir = new File(destDir);
				if (!dir.exists())
					dir.mkdirs();
				for (String name : names) {
					copyFilesFassets(context, assetDir + "/" + name,
							new File(dir, name).getPath());
				}
			} else {// 文件
				InputStream in;
				try {
					in = assets.open(assetDir);
				} catch (FileNotFoundException e) {
					return;// assets 中没有这个路径，不复制
				}
				File dest = new File(destDir);
				// FileOutputStream throws FileNotFoundException when the parent folder is missing,
				// hence the mkdirs first.
				if (dest.getParentFile() != null && !dest.getParentFile().exists())
					dest.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(dest);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.flush();
				out.close();
				in.close();
			}
		} catch (IOException e) {
			// Any failure is only logged: the copy stops where it was and the caller gets no
			// signal.
			e.printStackTrace();
		}
	}

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	public void delAllFile(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		// listFiles gives null when the path is missing, is not a directory or cannot be read, so
		// those cases do nothing.
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				// File.delete removes only empty directories, so the children go first.
				delAllFile(file.getPath());
			}
			file.delete();
		}
	}

	/**
	 * 从URL中取文件名：路径最后一段(不含参数)，没有时返回 null。
	 * 例如 http://host/a/b.mp4?x=1 得到 b.mp4
	 */
	public String getDownloadName(String url) {
		if (url == null)
			return null;
		String path = Uri.parse(url).getPath();
		if (path == null || path.endsWith("/"))
			return null;
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : null;
	}

	/**
	 * 文件(或目录)是否存在
	 */
	public boolean isFileExit(String path) {
		if (path == null)
			return false;
		return new File(path).exists();
	}
}
