/*
 * Robolectric tests drive the settings screen, the app lock pages and the web page screen against
 * a stub server, checking which activity each tap or script call starts and what text, toasts,
 * dialogs and stored properties follow. The tap, opened, text, yes, open and signUp helpers come
 * from AccountJobsTest. The application object is shared with the screens under test, so a sign-up
 * stores a cookie property that later requests and pages reuse.
 */
package com.ai9475.mimi.ui;

import static com.ai9475.mimi.TestSupport.waitFor;
import static com.ai9475.mimi.ui.AccountJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.MimiList;
import com.ai9475.mimi.bean.URLs;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Settings, the app lock, and web pages with the page script bridge. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	/**
	 * The screens read and write this same application's properties, so getProperty and
	 * setProperty observe what they stored.
	 */
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void startServer() { server = StubServer.start(); }
	@After
	public void stopServer() { server.stop(); }

	@Test
	public void everySettingRowOpensWhatItSays() throws Exception {
		// The returned uid is needed later to build the expected leave-message URL.
		int uid = signUp(app, "rowsuser");
		app.addLocalMimi(app, new Mimi());
		Setting setting = open(Setting.class);
		// Each pair is a row's view id and the activity class that tapping it should start.
		Object[][] rows = { { R.id.setting_feed_back, FeedBackActivity.class }, { R.id.setting_about, About.class },
				{ R.id.setting_app_lock_wrap, AppLockSetActivity.class },
				{ R.id.setting_user_center_wrap, UserCenterActivity.class },
				{ R.id.setting_user_info_wrap, SetUserInfo.class },
				{ R.id.setting_user_angel_wrap, UpgradeAngelActivity.class },
				{ R.id.setting_password_wrap, SetPassword.class },
				{ R.id.setting_local_mimi_wrap, AnonymousActivity.class } };
		for (Object[] row : rows) {
			tap(setting, (Integer) row[0]);
			opened((Class<?>) row[1]);
		}
		tap(setting, R.id.setting_recommend);
		assertEquals(URLs.AI9475_M_APP_PAGE, opened(WebViewActivity.class).getStringExtra("url"));
		tap(setting, R.id.setting_user_leave_message_wrap);
		// The leave-message URL carries the signed-up uid, so a uid of 7 would give
		// LEAVE_MESSAGE_PAGE + "?uid=7".
		assertEquals(URLs.LEAVE_MESSAGE_PAGE + "?uid=" + uid, opened(WebViewActivity.class).getStringExtra("url"));

		tap(setting, R.id.setting_share);
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://app.example"));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * True when any file in the app's private files starts with "cache_"; used to show that a list
	 * fetch cached something and that clearing removed it.
	 */
	private boolean cached() { return Arrays.stream(app.fileList()).anyMatch(f -> f.startsWith("cache_")); }

	@Test
	public void clearCacheAsksAndTheVersionRowFollowsTheServer() throws Exception {
		app.getMimiList(MimiList.CATALOG_NEW, 1, true);
		assertTrue(cached());
		// Built through a controller rather than open so the same screen can be paused and resumed
		// later in the test.
		ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
		Setting setting = controller.get();
		tap(setting, R.id.setting_clear_cache);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认清除缓存？", shadowOf(ask).getMessage());
		yes(ask);
		assertFalse(cached());
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());

		assertEquals("当前版本：1.0", text(setting, R.id.setting_check_version_tips));
		tap(setting, R.id.setting_check_version);
		// The version check finishes asynchronously, so the toast is polled for rather than read
		// at once.
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// the server's version 10 is newer than an installed 9: Main's start finds it quietly
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 9;
		// Pausing here and resuming after Main has stored the new-version flag makes the screen
		// show the updated tips text.
		controller.pause();
		open(Main.class);
		waitFor(() -> "yes".equals(app.getProperty("perf_is_have_new_version")));
		controller.resume();
		assertEquals("有新版本了，点击下载", text(setting, R.id.setting_check_version_tips));
		// The dialog shown before the tap is kept so the wait can tell when the update dialog,
		// which appears asynchronously, has replaced it.
		AlertDialog quiet = ShadowAlertDialog.getLatestAlertDialog();
		tap(setting, R.id.setting_check_version);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != quiet);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("http://m.sample-site.example/site/app", shadowOf(app).getNextStartedActivity().getDataString());
	}

	/**
	 * Indexes 0 to 9 are the digit keys and index 10 is the delete key.
	 */
	private static final int[] KEYS = { R.id.lock_input_num_0, R.id.lock_input_num_1, R.id.lock_input_num_2,
			R.id.lock_input_num_3, R.id.lock_input_num_4, R.id.lock_input_num_5, R.id.lock_input_num_6,
			R.id.lock_input_num_7, R.id.lock_input_num_8, R.id.lock_input_num_9, R.id.lock_input_num_del };

	/** Types on the lock page's keys; 'x' is the delete key. */
	private static AppLockActivity type(AppLockActivity lock, String keys) {
		// A digit maps to its own index through key - '0', and 'x' maps to 10, so "125x34" taps 1,
		// 2, 5, delete, 3, 4 and leaves 1234. Any other character gives an index outside 0..10 and
		// throws.
		for (char key : keys.toCharArray())
			tap(lock, KEYS[key == 'x' ? 10 : key - '0']);
		return lock;
	}

	private static AppLockActivity lockPage(Intent intent) {
		return Robolectric.buildActivity(AppLockActivity.class, intent).setup().get();
	}

	@Test
	public void lockCodeIsSetTwiceUnlocksAndIsForgotten() throws Exception {
		ActivityController<AppLockSetActivity> lockSet = Robolectric.buildActivity(AppLockSetActivity.class).setup();
		tap(lockSet.get(), R.id.app_lock_state);
		// The intent the toggle started is reused to build the lock page. A first four-digit entry
		// moves the page to its confirm step.
		AppLockActivity lock = type(lockPage(opened(AppLockActivity.class)), "1234");
		assertEquals("确认刚输入的密码", text(lock, R.id.lock_state_2));
		type(lock, "1239");
		assertEquals("确认密码错误,请重新输入", text(lock, R.id.lock_state_2));
		// After the mismatch, the next entry is again compared with the first code, and the
		// retyped 1234 finishes the page and stores the code.
		type(lock, "125x34");
		assertTrue(lock.isFinishing());
		assertEquals("设置锁屏密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1234", app.getProperty("conf_app_lock_pwd"));
		assertEquals("已开启", text(open(Setting.class), R.id.setting_app_lock_tips));

		// the page the start opens
		Intent unlock = new Intent(app, AppLockActivity.class).putExtra("type", "unlock");
		lock = type(lockPage(unlock), "4321");
		assertEquals("密码错误", text(lock, R.id.lock_state_2));
		type(lock, "1234");
		opened(Main.class);
		assertTrue(lock.isFinishing());

		signUp(app, "forgetful");
		// The session cookie is saved so it can be replayed after the forget-password logout.
		String session = app.getProperty("cookie");
		tap(lockPage(unlock), R.id.app_lock_forget_pwd);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, app.getLoginUid());
		waitFor(() -> app.getProperty("cookie") == null);
		app.setProperty("cookie", session);
		// Replaying the old cookie and asking for the login status (catalog 3) gives 0, so the
		// server ended the session as well as the local login.
		assertEquals(0, app.getNormalData(3, 0, "", 0, "").getDataNum());
		assertEquals("", app.getProperty("conf_app_lock_pwd"));
		opened(Main.class);

		// Typing the same four digits twice sets the code again through a setting-type page.
		// Resuming the lock-set screen lets its toggle reflect this, so the next tap switches the
		// lock off, clears the code and starts no page.
		type(lockPage(new Intent(app, AppLockActivity.class).putExtra("type", "setting")), "12341234");
		lockSet.pause().resume();
		tap(lockSet.get(), R.id.app_lock_state);
		assertEquals("", app.getProperty("conf_app_lock_pwd"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Calls the bridge as a page script does, which sees only the methods marked @JavascriptInterface. */
	private static void js(Object bridge, String name, Object... args) throws Exception {
		// getMethods includes inherited public methods. The first method matching the name and
		// annotation is invoked, whatever its parameter count, and wrong arguments make invoke
		// throw.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
				m.invoke(bridge, args);
				return;
			}
		}
		throw new AssertionError("no script method " + name);
	}

	@Test
	public void webPageOpensWithTheCookieGoesBackAndItsScriptOpensScreens() throws Exception {
		signUp(app, "webuser");
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", URLs.MIMI_ACTIONS_PAGE);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("信息", text(page, R.id.topbar_title));
		WebView web = page.findViewById(R.id.webview_web);
		assertEquals(URLs.MIMI_ACTIONS_PAGE, shadowOf(web).getLastLoadedUrl());
		// The page copies the app's stored cookie into CookieManager for its URL.
		assertEquals(app.getProperty("cookie"), CookieManager.getInstance().getCookie(URLs.MIMI_ACTIONS_PAGE));
		// Two history entries give the WebView a page to go back to, so the back key is consumed
		// as one goBack call.
		shadowOf(web).pushEntryToHistory(URLs.MIMI_ACTIONS_PAGE);
		shadowOf(web).pushEntryToHistory(URLs.MIMI_ACTIONS_PAGE + "?page=2");
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// The bridge is registered with the WebView under the name "aiJavaScript".
		Object bridge = shadowOf(web).getJavascriptInterface("aiJavaScript");
		// Arguments arrive as strings, as from a page script, and become int extras: "5" and "7"
		// give id 5 and comment_id 7.
		js(bridge, "showMimiDetail", "5", "7");
		Intent detail = opened(MimiDetail.class);
		assertEquals("5/7", detail.getIntExtra("id", 0) + "/" + detail.getIntExtra("comment_id", 0));
		js(bridge, "showMimiTag", "3", "初恋");
		assertEquals(3, opened(TagMimiListActivity.class).getIntExtra("tag_id", 0));
		js(bridge, "searchKeywordPage", "3", "初恋");
		assertEquals("初恋", opened(SearchKeywordActivity.class).getStringExtra("keyword"));
		js(bridge, "editMimi", "初恋");
		assertEquals("初恋", opened(EditMimi.class).getStringExtra("tags"));
		js(bridge, "showWebViewPage", URLs.MIMI_ACTIONS_PAGE, "活动");
		// The intent started by showWebViewPage builds the second page, whose title comes from the
		// call's second argument.
		WebViewActivity linked = Robolectric.buildActivity(WebViewActivity.class, opened(WebViewActivity.class)).setup().get();
		assertEquals("活动", text(linked, R.id.topbar_title));
		// A full press is sent, down then up, through dispatchKeyEvent.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		linked.dispatchKeyEvent(back);
		linked.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
		assertTrue(linked.isFinishing()); // no page to go back to: back closes the screen
		js(bridge, "showSetUserInfoPage");
		opened(SetUserInfo.class);
		js(bridge, "showFeedBack");
		opened(FeedBackActivity.class);
		js(bridge, "showLogin");
		assertFalse(opened(Login.class).getBooleanExtra("register", false));
		js(bridge, "showRegister");
		assertTrue(opened(Login.class).getBooleanExtra("register", false));
		js(bridge, "clipboardStr", "复制这句");
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制这句", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// showHome starts Main and also finishes the first web page.
		js(bridge, "showHome");
		opened(Main.class);
		assertTrue(page.isFinishing());
	}
}
