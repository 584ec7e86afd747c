package com.ai9475.mimi.common;

/**
 * 文件操作工具包
 */
public class FileUtils {

	/**
	 * 根据文件绝对路径获取文件名
	 */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath))
			return "";
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}

	/**
	 * 获取文件扩展名（不含点）
	 */
	public static String getFileFormat(String fileName) {
		if (StringUtils.isEmpty(fileName))
			return "";
		int point = fileName.lastIndexOf('.');
		return fileName.substring(point + 1);
	}
}
