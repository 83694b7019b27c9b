/*
 * Plain holder for a local video and its cover image; the constructor copies all six values as
 * given, with no checks or defaults.
 */
package com.dalrira.mobile.meipinjie.hairshow;

/**
 * 本地美发师秀视频
 */
public class HairShowData {

	public String localPath;// 视频路径
	public String localImagePath;// 封面图路径
	public int width;
	public int height;
	public int length;// 时长
	public boolean isCamera;// 是否拍摄的(否则为本地导入)

	public HairShowData(String localPath, String localImagePath, int width,
			int height, int length, boolean isCamera) {
		this.localPath = localPath;
		this.localImagePath = localImagePath;
		this.width = width;
		this.height = height;
		this.length = length;
		this.isCamera = isCamera;
	}
}
