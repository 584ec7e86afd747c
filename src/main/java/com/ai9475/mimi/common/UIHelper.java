/*
 * Static helpers the screens call for small UI jobs: toasts, dp-to-pixel conversion, turning
 * server <br> tags into line breaks, clipboard copying, syncing login cookies into WebView,
 * restoring drafts, loading network images, clearing caches, and opening screens with the Intent
 * extras they expect. Most screen launches go through the private start methods, which add a
 * new-task flag when the caller is not an Activity. The comment and angel pages instead use
 * startActivityForResult with REQUEST_CODE_COMMENT so the calling page gets the result back. Image
 * loading shares one lazily created BitmapManager and placeholder bitmap across calls, and the
 * option dialogs map list positions to actions or to threads the caller prepared.
 */
package com.ai9475.mimi.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Comment;
import com.ai9475.mimi.bean.SearchItem;
import com.ai9475.mimi.bean.URLs;
import com.ai9475.mimi.ui.About;
import com.ai9475.mimi.ui.AngelCommentOrHandlerActivity;
import com.ai9475.mimi.ui.AnonymousActivity;
import com.ai9475.mimi.ui.AppLockActivity;
import com.ai9475.mimi.ui.AppLockSetActivity;
import com.ai9475.mimi.ui.CategoryActivity;
import com.ai9475.mimi.ui.CommentPub;
import com.ai9475.mimi.ui.EditMimi;
import com.ai9475.mimi.ui.EditMimiAttach;
import com.ai9475.mimi.ui.FeedBackActivity;
import com.ai9475.mimi.ui.Login;
import com.ai9475.mimi.ui.Main;
import com.ai9475.mimi.ui.MessageActivity;
import com.ai9475.mimi.ui.MimiDetail;
import com.ai9475.mimi.ui.Search;
import com.ai9475.mimi.ui.SearchKeywordActivity;
import com.ai9475.mimi.ui.SetPassword;
import com.ai9475.mimi.ui.SetUserInfo;
import com.ai9475.mimi.ui.Setting;
import com.ai9475.mimi.ui.TagMimiListActivity;
import com.ai9475.mimi.ui.TelphoneActivity;
import com.ai9475.mimi.ui.UpgradeAngelActivity;
import com.ai9475.mimi.ui.UserCenterActivity;
import com.ai9475.mimi.ui.WebViewActivity;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/** 回复页面、天使处理页面返回时的请求码（MimiDetail.onActivityResult） */
	public static final int REQUEST_CODE_COMMENT = 1;

	/**
	 * Created on the first showLoadImage call with a non-empty URL and reused by every later call,
	 * together with loadingBmp, the placeholder decoded once from image_loading.
	 */
	private static BitmapManager bmpManager;
	private static Bitmap loadingBmp;

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * dp转像素
	 */
	public static int dp2Px(Context context, float dp) {
		// Multiplies by the screen density and adds 0.5 before truncating, so the result rounds to
		// nearest: 3dp at density 1.5 is 4.5, plus 0.5 gives 5; 10dp at 1.5 is 15.0, plus 0.5
		// gives 15.5, which truncates to 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 服务器内容中的<br />换成换行
	 */
	public static String nl2brStr(String str) {
		// Null becomes an empty string so callers can chain further string calls, as nl2brStrSpace
		// does.
		if (str == null)
			return "";
		// The pattern matches <br>, <br/> and <br /> with any whitespace before the optional
		// slash.
		return str.replaceAll("<br\\s*/?>", "\n");
	}

	/**
	 * 换行换成空格，列表预览只显示一行
	 */
	public static String nl2brStrSpace(String str) {
		// Runs of CR and LF collapse into one space, so "a<br /><br />b" first becomes "a\n\nb"
		// and then "a b".
		return nl2brStr(str).replaceAll("[\r\n]+", " ");
	}

	/**
	 * 复制到剪贴板并提示
	 */
	public static void clipboardStr(Context context, String str) {
		copy(context, str);
		ToastMessage(context, "已复制到剪贴板");
	}

	private static void copy(Context context, String str) {
		// Replaces whatever primary clip the system clipboard held with this plain text.
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, str));
	}

	/**
	 * 关注微信公众号：复制帐号并提示
	 */
	public static void followAi9475Weixin(Activity activity) {
		// Only copies the fixed account string; the toast tells the user to search for it in the
		// messaging app.
		copy(activity, "ai9475");
		ToastMessage(activity, "微信号ai9475已复制，在微信中搜索添加即可关注");
	}

	/**
	 * 把登录cookie同步给WebView
	 */
	public static void synCookies(Context context, String url, String cookie) {
		// A null or empty cookie string leaves the WebView cookie store untouched.
		if (StringUtils.isEmpty(cookie))
			return;
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// A header-style string such as "a=1; b=2" is split on semicolons, and each trimmed pair
		// is stored separately against the same URL, because setCookie takes one cookie at a time.
		for (String c : cookie.split(";")) {
			cookieManager.setCookie(url, c.trim());
		}
		// flush pushes the in-memory cookies to persistent storage.
		cookieManager.flush();
	}

	/**
	 * 页面内的链接在同一个WebView中打开
	 */
	public static WebViewClient getWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps link taps inside this
				// WebView instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}
		};
	}

	/**
	 * 把保存的草稿放回输入框，光标放到末尾
	 */
	public static void showTempEditContent(Activity context, EditText editer, String tempKey) {
		showTempEditData(context, editer, tempKey);
		// Runs after showTempEditData so the cursor lands after the restored text; with no draft
		// it goes to the end of whatever text the field already held.
		editer.setSelection(editer.getText().length());
	}

	/**
	 * 把保存的草稿放回输入框
	 */
	public static void showTempEditData(Activity context, EditText editer, String tempKey) {
		// Drafts are kept as application properties under the caller's key; a missing or empty
		// draft leaves the field's current text alone.
		String temp = ((AppContext) context.getApplication()).getProperty(tempKey);
		if (!StringUtils.isEmpty(temp)) {
			editer.setText(temp);
		}
	}

	/**
	 * 加载网络图片（errMsg：没有图片地址时的提示，可为null）
	 */
	public static void showLoadImage(ImageView imageView, String imgUrl, String errMsg) {
		// Without a URL nothing is loaded; the toast appears only when errMsg is given, and
		// showImageZoomDialog passes null to stay silent.
		if (StringUtils.isEmpty(imgUrl)) {
			if (errMsg != null)
				ToastMessage(imageView.getContext(), errMsg);
			return;
		}
		if (bmpManager == null) {
			loadingBmp = BitmapFactory.decodeResource(imageView.getResources(), R.drawable.image_loading);
			bmpManager = new BitmapManager(loadingBmp);
		}
		// The placeholder bitmap is passed so the view shows it while the real image loads.
		bmpManager.loadBitmap(imgUrl, imageView, loadingBmp);
	}

	/**
	 * 显示大图，点击关闭
	 */
	public static void showImageZoomDialog(Context context, String imgUrl) {
		// A full-screen black theme with no title bar; the image is the whole content, so a tap
		// anywhere on it dismisses the dialog.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(image);
		// Loading starts before show, so the placeholder is already in place when the dialog
		// appears.
		showLoadImage(image, imgUrl, null);
		dialog.show();
	}

	/**
	 * 清除缓存：保存的数据副本和WebView缓存
	 */
	public static void clearAppCache(Activity activity) {
		// Only private files whose names start with AppContext.CACHE_PREFIX are deleted; other
		// private files remain.
		for (String name : activity.fileList()) {
			if (name.startsWith(AppContext.CACHE_PREFIX))
				activity.deleteFile(name);
		}
		// A throwaway WebView is created just to call clearCache(true), which also removes the
		// WebView disk cache files.
		new WebView(activity).clearCache(true);
		ToastMessage(activity, "缓存清除成功");
	}

	/**
	 * 返回按钮：结束当前Activity
	 */
	public static View.OnClickListener finish(final Activity activity) {
		// The listener keeps a reference to the activity, so it belongs on a view of that same
		// activity, such as the top bar back button.
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 打开页面；不是从Activity打开时需要新任务
	 */
	private static void start(Context context, Intent intent) {
		// Starting an activity from a non-Activity context, such as the application context,
		// requires FLAG_ACTIVITY_NEW_TASK or the system throws.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static void start(Context context, Class<?> cls) {
		start(context, new Intent(context, cls));
	}

	/**
	 * 回到首页：首页移到最前，关闭其上的页面
	 */
	public static void showHome(Activity activity) {
		Intent intent = new Intent(activity, Main.class);
		// CLEAR_TOP finishes every activity above an existing Main in the task, and SINGLE_TOP
		// reuses that Main instead of creating another.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		// The caller also finishes itself, which covers the case where it was not above Main in
		// the stack.
		activity.finish();
	}

	/**
	 * 秘密详情
	 */
	public static void showMimiDetail(Context context, int id, String title, String content, int commentId,
			boolean isRefresh) {
		// Each extra key must match the key the target screen reads; a mismatch gives the target
		// the default value instead of failing.
		Intent intent = new Intent(context, MimiDetail.class);
		intent.putExtra("id", id);
		intent.putExtra("mimi_title", title);
		intent.putExtra("mimi_content", content);
		intent.putExtra("comment_id", commentId);
		intent.putExtra("is_refresh", isRefresh);
		start(context, intent);
	}

	/**
	 * 某个标签的秘密列表（tagId为0时按名字）
	 */
	public static void showTagMimiListPage(Context context, int tagId, String tagName) {
		Intent intent = new Intent(context, TagMimiListActivity.class);
		intent.putExtra("tag_id", tagId);
		intent.putExtra("tag_name", tagName);
		start(context, intent);
	}

	/**
	 * 搜索结果页面
	 */
	public static void searchKeywordPage(Context context, int catalog, String keyword, SearchItem item) {
		Intent intent = new Intent(context, SearchKeywordActivity.class);
		intent.putExtra("catalog", catalog);
		intent.putExtra("keyword", keyword);
		// With no SearchItem only catalog and keyword are sent, so the filter extras are simply
		// absent.
		if (item != null) {
			intent.putExtra("title", item.getTitle());
			intent.putExtra("sex", item.getSex());
			intent.putExtra("current_age_cate", item.getCurrentAgeCate());
			intent.putExtra("job_position", item.getJobPosition());
			intent.putExtra("family_state", item.getFamilyState());
			intent.putExtra("income", item.getIncome());
			intent.putExtra("degree", item.getDegree());
		}
		start(context, intent);
	}

	/**
	 * 发布秘密
	 */
	public static void editMimi(Context context, String tags) {
		Intent intent = new Intent(context, EditMimi.class);
		intent.putExtra("tags", tags);
		start(context, intent);
	}

	/**
	 * 完善秘密的附属信息
	 */
	public static void edtiMimiAttach(Activity activity, int id, String fromType, int createTime) {
		Intent intent = new Intent(activity, EditMimiAttach.class);
		intent.putExtra("id", id);
		intent.putExtra("from_type", fromType);
		intent.putExtra("create_time", createTime);
		// Takes an Activity and starts it directly, so the new-task fallback in start is not
		// needed here.
		activity.startActivity(intent);
	}

	/**
	 * 评论或回复，发表后的评论返回给详情页
	 */
	public static void showCommentReply(Activity activity, int id, String title, int catalog, int replyId,
			int replyUserId, String username, String quote) {
		Intent intent = new Intent(activity, CommentPub.class);
		intent.putExtra("id", id);
		intent.putExtra("mimi_title", title);
		intent.putExtra("catalog", catalog);
		intent.putExtra("reply_id", replyId);
		intent.putExtra("reply_user_id", replyUserId);
		intent.putExtra("username", username);
		intent.putExtra("quote_content", quote);
		// The request code lets the calling activity's onActivityResult pick up the posted
		// comment; showAngelCommentOrHandler uses the same code.
		activity.startActivityForResult(intent, REQUEST_CODE_COMMENT);
	}

	/**
	 * 天使评论或处理，发表后的评论返回给详情页
	 */
	public static void showAngelCommentOrHandler(Activity activity, int mimiId, String title, String tags,
			int stars, int handlerState) {
		Intent intent = new Intent(activity, AngelCommentOrHandlerActivity.class);
		intent.putExtra("mimi_id", mimiId);
		intent.putExtra("title", title);
		intent.putExtra("tags", tags);
		intent.putExtra("stars", stars);
		intent.putExtra("handlerState", handlerState);
		activity.startActivityForResult(intent, REQUEST_CODE_COMMENT);
	}

	/**
	 * 锁屏密码页面（type："setting"设置，"unlock"解锁）
	 */
	public static void showAppLockPage(Context context, String type) {
		Intent intent = new Intent(context, AppLockActivity.class);
		intent.putExtra("type", type);
		start(context, intent);
	}

	public static void showWebViewPage(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		start(context, intent);
	}

	public static void showTelSetting(Context context) {
		showWebViewPage(context, URLs.TEL_SETTING_PAGE, "加入密电");
	}

	public static void showRecommendApp(Context context) {
		showWebViewPage(context, URLs.AI9475_M_APP_PAGE, "推荐应用");
	}

	/**
	 * 某个用户的留言页
	 */
	public static void showLeaveMessage(Context context, int uid) {
		showWebViewPage(context, URLs.LEAVE_MESSAGE_PAGE + "?uid=" + uid, "留言");
	}

	/**
	 * 给某个用户留言
	 */
	public static void sendLeaveMessage(Context context, int sender, int receiver) {
		// Sender and receiver ids go into the query string, e.g. sender 3 and receiver 8 give
		// "?sender=3&receiver=8".
		showWebViewPage(context, URLs.ADD_LEAVE_MESSAGE + "?sender=" + sender + "&receiver=" + receiver, "留言");
	}

	public static void showMessagePage(Context context, int uid) {
		start(context, MessageActivity.class);
	}

	public static void showSetting(Context context) {
		start(context, Setting.class);
	}

	public static void showSearch(Context context) {
		start(context, Search.class);
	}

	public static void showCategory(Context context) {
		start(context, CategoryActivity.class);
	}

	public static void showTelphone(Context context) {
		start(context, TelphoneActivity.class);
	}

	public static void showFeedBack(Context context) {
		start(context, FeedBackActivity.class);
	}

	public static void showAbout(Context context) {
		start(context, About.class);
	}

	public static void showUserCenter(Context context) {
		start(context, UserCenterActivity.class);
	}

	public static void showSetUserInfo(Context context) {
		start(context, SetUserInfo.class);
	}

	public static void showSetPassword(Context context) {
		start(context, SetPassword.class);
	}

	public static void showUpgradeAngelPage(Context context) {
		start(context, UpgradeAngelActivity.class);
	}

	public static void showAppLockSetPage(Context context) {
		start(context, AppLockSetActivity.class);
	}

	public static void showAnonymousPage(Context context) {
		start(context, AnonymousActivity.class);
	}

	/**
	 * 登录页面；from为"user_center"时登录后打开用户中心
	 */
	public static void showLoginPage(Context context, String from) {
		Intent intent = new Intent(context, Login.class);
		intent.putExtra("from", from);
		start(context, intent);
	}

	/**
	 * 注册页面：注册后登录
	 */
	public static void showRegisterPage(Context context, String from) {
		Intent intent = new Intent(context, Login.class);
		intent.putExtra("from", from);
		// Opens the same Login screen; the register flag switches its title, button text and adds
		// the registration step before login.
		intent.putExtra("register", true);
		start(context, intent);
	}

	/**
	 * 注销：本地立即忘记登录用户，再通知服务器
	 */
	public static void logout(Activity activity) {
		final AppContext ac = (AppContext) activity.getApplication();
		// Local login info is cleared first, on the calling thread, so the app counts as logged
		// out even if the server call is slow or fails.
		ac.cleanLoginInfo();
		// The server call runs on a plain background thread; failures are only printed, with no
		// retry or message to the user.
		new Thread() {
			public void run() {
				try {
					ac.logout();
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 详情页评论的操作：复制、回复，给出删除线程时还可删除
	 */
	public static void showMimiDetailCommentOptionDialog(final Activity activity, final int catalog,
			final Thread delThread, final Comment comment) {
		// The delete entry appears only when delThread is given, so position 2 can be chosen only
		// when delThread is non-null.
		String[] items = delThread != null ? new String[] { "复制", "回复", "删除" } : new String[] { "复制", "回复" };
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					clipboardStr(activity, comment.getContent());
				} else if (which == 1) {
					// Replies to the comment's data id with an empty title, passing the comment's
					// own id, author id, name and text as the reply target and quote.
					showCommentReply(activity, comment.getDataId(), "", catalog, comment.getId(), comment.getUserId(),
							comment.getUsername(), comment.getContent());
				} else {
					// A Thread can be started only once, so each dialog needs a fresh thread from
					// the caller.
					delThread.start();
				}
			}
		}).show();
	}

	/**
	 * 用户中心我的秘密的操作：放出、删除、完善资料
	 */
	public static void showUserCenterMimiOptionDialog(final Activity activity, final Thread freeThread,
			final Thread delThread, final int mimiId) {
		new AlertDialog.Builder(activity).setItems(new String[] { "放出", "删除", "完善资料" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							freeThread.start();
						} else if (which == 1) {
							delThread.start();
						} else {
							// Passes "userCenter" as the source and 0 as the creation time.
							edtiMimiAttach(activity, mimiId, "userCenter", 0);
						}
					}
				}).show();
	}

	/**
	 * 用户中心我的评论的操作：放出、删除
	 */
	public static void showUserCenterMimiCommentOptionDialog(Activity activity, final Thread freeThread,
			final Thread delThread) {
		// Any position other than 0 starts delThread, since the list has only two entries.
		new AlertDialog.Builder(activity).setItems(new String[] { "放出", "删除" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							freeThread.start();
						} else {
							delThread.start();
						}
					}
				}).show();
	}
}
