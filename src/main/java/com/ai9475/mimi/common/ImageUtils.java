package com.ai9475.mimi.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片操作工具包
 */
public class ImageUtils {

	/**
	 * 按宽高缩放载入图片
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap == null)
			return null;
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 获取图库中图片的系统缩略图
	 */
	public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DISPLAY_NAME + "=?",
				new String[] { imgName }, null);
		if (cursor == null)
			return null;
		try {
			if (!cursor.moveToFirst())
				return null;
			return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), cursor.getLong(0), kind, null);
		} finally {
			cursor.close();
		}
	}

	/**
	 * 判断当前Url是否标准的content://样式，如果不是，则返回绝对路径
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
		if ("file".equals(mUri.getScheme()))
			return mUri.getPath();
		return null;
	}

	/**
	 * 通过uri获取文件的绝对路径
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
			return "";
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	/**
	 * 创建缩略图：宽度不超过squareSize，按quality压缩保存为JPEG
	 */
	public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
			int squareSize, int quality) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(largeImagePath);
		if (bitmap == null)
			throw new IOException("cannot decode " + largeImagePath);
		if (bitmap.getWidth() > squareSize) {
			int h = bitmap.getHeight() * squareSize / bitmap.getWidth();
			bitmap = Bitmap.createScaledBitmap(bitmap, squareSize, Math.max(h, 1), true);
		}
		File thumb = new File(thumbfilePath);
		FileOutputStream out = new FileOutputStream(thumb);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
