package com.ai9475.mimi.common;

/**
 * 媒体文件类型工具包
 */
public class MediaUtils {

	private static final String[] PHOTO_FORMATS = { "jpg", "jpeg", "png", "gif", "bmp" };

	/**
	 * 根据扩展名获取文件类型：图片返回"photo"
	 */
	public static String getContentType(String fileFormat) {
		for (String format : PHOTO_FORMATS) {
			if (format.equalsIgnoreCase(fileFormat))
				return "photo";
		}
		return "";
	}
}
