/*
 * Checks the server for a newer app version and offers to download it. checkAppUpdate fetches the
 * update info on a background thread and posts either the result or the exception to a Handler.
 * The Handler compares the server's version code with the installed one, records the outcome in
 * the property perf_is_have_new_version, and shows the download dialog or, when showAll is set, a
 * toast. The dialog opens the download URL with an ACTION_VIEW intent, and getUpdateManager hands
 * out one shared instance.
 */
package com.ai9475.mimi.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.bean.Update;

/**
 * 应用程序更新工具包：检查服务器上的版本，有新版本时提示下载
 */
public class UpdateManager {

	private static UpdateManager updateManager;

	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新
	 * @param showAll 是否也提示“已经是最新版本”和检查出错
	 */
	public void checkAppUpdate(final Context context, final boolean showAll) {
		final AppContext ac = (AppContext) context.getApplicationContext();
		// The Handler binds to the calling thread's looper, so checkAppUpdate must run on a thread
		// with a looper, such as the main thread, where the dialog and toasts then appear.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Update update = (Update) msg.obj;
					// A null result counts as no update; server code 12 against installed 11 shows
					// the dialog, while 11 against 11 records "no".
					if (update != null && update.getVersionCode() > getCurrentVersionCode(context)) {
						ac.setProperty("perf_is_have_new_version", "yes");
						showNoticeDialog(context, update);
					} else {
						ac.setProperty("perf_is_have_new_version", "no");
						if (showAll)
							UIHelper.ToastMessage(context, "已经是最新版本");
					}
				} else if (showAll) {
					((AppException) msg.obj).makeToast(context);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ac.getUpdateInfo();
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					// what -1 marks failure and carries the AppException, which the handler turns
					// into a toast only when showAll is set.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
			// Returning 0 when the package lookup fails makes any positive server version count as
			// newer.
			return 0;
		}
	}

	/**
	 * 有新版本：确定后用浏览器打开下载地址
	 */
	private void showNoticeDialog(final Context context, final Update update) {
		new AlertDialog.Builder(context)
		.setTitle("软件版本更新")
		.setMessage("发现新版本 " + update.getVersionName()
				+ (StringUtils.isEmpty(update.getUpdateLog()) ? "" : "\n" + update.getUpdateLog()))
		.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Hands the download URL to whatever app handles ACTION_VIEW, usually a browser;
				// the negative button only closes the dialog.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getDownloadUrl())));
			}
		})
		.setNegativeButton("以后再说", null)
		.show();
	}
}
