/*
 * Drives the account screens in Robolectric against a StubServer started fresh for each test. Each
 * step taps views or types into fields, then waits for the toast, visibility or text the screen
 * shows once the server replies. The static helpers are package-visible so other UI tests can
 * reuse them. opened pops the next started intent and asserts its target, so started screens must
 * be consumed in order. signUp registers a user and stores the login the way the login screen
 * does, and the screens that need a user read it from storage.
 */
package com.ai9475.mimi.ui;

import static com.ai9475.mimi.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.AppStart;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Log in and out, the user centre, profile and password, the angel upgrade; helpers shared with SettingJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void startServer() { server = StubServer.start(); }
	@After
	public void stopServer() { server.stop(); }

	/** The next screen the app started, which must be the one named. */
	static Intent opened(Class<?> screen) {
		// Pops the intent, so the next call looks at the screen started after this one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T open(Class<T> screen) { return Robolectric.buildActivity(screen).setup().get(); }
	static void tap(Activity activity, int id) { activity.findViewById(id).performClick(); }
	static void write(Activity activity, int id, String text) { ((EditText) activity.findViewById(id)).setText(text); }
	static String text(Activity activity, int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

	static void yes(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button's click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only the most recent toast's text is compared.
	 */
	static void waitForToast(String toast) { waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())); }

	/** Registers (the server logs the new user in) and keeps the login as the login screen does. */
	static int signUp(AppContext app, String name) throws AppException {
		// Registering logs the user in on the server; the password is set back on the returned
		// user so that the stored login carries it.
		User user = app.register(name, "secret");
		user.setPwd("secret");
		app.saveLoginInfo(user, "");
		return user.getUid();
	}

	private int loginTimes(int uid) {
		try {
			// Every login on the server raises this count, which is how the test sees a login made
			// in the background.
			return app.getUserInfo(app, User.GET_USER_INFO_NORMAL, uid).getLoginTimes();
		} catch (AppException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void logInFromSettingAgainOnNextStartAndLogOut() throws Exception {
		int uid = app.register("carol", "secret").getUid();
		app.logout();
		// Setting is set up before logging in so that the same instance can be resumed later and
		// seen to refresh.
		ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
		Setting setting = controller.get();
		View loginRow = setting.findViewById(R.id.setting_login_wrap);
		View logoutRow = setting.findViewById(R.id.setting_logout_wrap);
		View userRows = setting.findViewById(R.id.setting_login_content_wrap);
		tap(setting, R.id.setting_login_btn);
		// Pausing matches Setting going behind Login; the later resume is when Setting reads the
		// login state again.
		controller.pause();
		Login login = Robolectric.buildActivity(Login.class, opened(Login.class)).setup().get();
		write(login, R.id.login_username, "carol");
		write(login, R.id.login_password, "secret");
		tap(login, R.id.login_btn);
		// Login finishes only after the server has accepted the credentials.
		waitFor(login::isFinishing);
		controller.resume();
		waitFor(() -> logoutRow.getVisibility() == View.VISIBLE && userRows.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, setting.findViewById(R.id.setting_basic_tips).getVisibility());

		int logins = loginTimes(uid); // remembered, the next start logs in again
		// Creating AppStart is enough for it to log in again with the remembered login; the count
		// rising by one shows the login reached the server.
		Robolectric.buildActivity(AppStart.class).create();
		waitFor(() -> loginTimes(uid) == logins + 1);

		tap(setting, R.id.setting_logout_btn);
		// Logout clears the uid and swaps the rows at once, while the server call completes later,
		// which the removed cookie shows.
		assertEquals(0, app.getLoginUid());
		assertEquals(View.VISIBLE, loginRow.getVisibility());
		assertEquals(View.GONE, userRows.getVisibility());
		waitFor(() -> app.getProperty("cookie") == null); // the server was told
	}

	private Mimi publish(String title) throws AppException {
		Mimi mimi = new Mimi();
		mimi.setTitle(title);
		mimi.setContents("twenty characters or more of content");
		return app.editMimi(mimi);
	}

	private static int rows(ListView list) {
		// Counts data rows only, leaving out the header and footer views.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The mimi on a row, where the screen reads it: the title's tag. */
	private static Mimi mimiAt(ListView list, int position) {
		return (Mimi) list.getAdapter().getView(position, null, list).findViewById(R.id.mimi_listitem_title).getTag();
	}

	/** A finger from (x0, y0) to (x1, y1) in five moves, 20 ms apart. */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		// All events share one down time, and the fifth step is the UP; for example, 10 to 300 on
		// x moves 58 px per step.
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++)
			view.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
	}

	/** Long-presses a row and picks an option of the dialog it shows. */
	private static void longPress(ListView list, int position, int option) {
		View row = list.getAdapter().getView(position, null, list);
		// The listener is called directly with a row built from the adapter, so the list needs no
		// layout.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	@Test
	public void userCentreNeedsLoginPagesByTwentyAndFreesOrDeletes() throws Exception {
		// logged out it hands over to the login screen and, finishing in onCreate, is never resumed
		assertTrue(Robolectric.buildActivity(UserCenterActivity.class).create().get().isFinishing());
		assertEquals("user_center", opened(Login.class).getStringExtra("from"));

		int uid = signUp(app, "dave");
		Mimi kept = publish("kept");
		// One comment on the first mimi, then 20 more mimis, make 21 mimis, so the first page of
		// 20 leaves the oldest one for the next page.
		app.pubComment(1, kept.getId(), uid, "my comment", 0, 0);
		for (int i = 1; i < 21; i++)
			publish("mimi " + i);
		UserCenterActivity centre = open(UserCenterActivity.class);
		ListView comments = centre.findViewById(R.id.user_center_listview_comment);
		ListView mimis = centre.findViewById(R.id.user_center_listview_mimi);
		waitFor(() -> rows(comments) == 1 && rows(mimis) == 20);
		assertEquals("kept: my comment", text(centre, R.id.mimi_and_comment_listitem_title) + ": "
				+ text(centre, R.id.mimi_and_comment_listitem_comment_contents));

		View commentBtn = centre.findViewById(R.id.user_center_frame_btn_my_comment);
		// The button of the page on show is disabled: after choosing the mimi page the comment
		// button is enabled, and a rightward drag changes the page so it is disabled again.
		tap(centre, R.id.user_center_frame_btn_my_mimi);
		assertTrue(commentBtn.isEnabled());
		drag(centre.findViewById(R.id.user_center_scrolllayout), 10, 100, 300, 100);
		assertFalse(commentBtn.isEnabled());

		// pulled, the list shows a new mimi on top; at its end it loads the next page
		publish("mimi 21");
		// A 500 px downward drag refreshes the list, and the new mimi appears at position 1.
		drag(mimis, 10, 100, 10, 600);
		waitFor(() -> mimiAt(mimis, 1).getTitle().equals("mimi 21"));
		// Selecting the last position and reporting an idle scroll makes the list load its next
		// page, which brings it to all 22 mimis.
		mimis.setSelection(mimis.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(mimis).getOnScrollListener().onScrollStateChanged(mimis, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(mimis) == 22);

		// Option 0 on a comment frees it, after which the server lists no comments for the user.
		longPress(comments, 1, 0);
		waitForToast("评论已放出");
		assertEquals(0, rows(comments));
		assertEquals(0, app.getUserCommentMimiList(11, uid, 1, true).getMimiAndCommentslist().size());
		// Option 1 on a mimi deletes the newest, leaving mimi 20 first; option 2 opens the attach
		// editor with that row's mimi id.
		longPress(mimis, 1, 1);
		waitForToast("秘密已删除");
		assertEquals(21, rows(mimis));
		assertEquals("mimi 20", app.getMyMimiList(uid, 1, true).getMimilist().get(0).getTitle());
		longPress(mimis, 1, 2);
		assertEquals(mimiAt(mimis, 1).getId(), opened(EditMimiAttach.class).getIntExtra("id", 0));
	}

	private static void editRow(Activity activity, int row, String value) {
		tap(activity, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView().findViewById(R.id.one_edit_layout_et)).setText(value);
		yes(dialog);
	}

	@Test
	public void profileIsCheckedAndStoredAtServerAndOnDevice() throws Exception {
		open(SetUserInfo.class); // nobody logged in: the load is refused and the wait ends
		waitForToast("提示：用户不存在");
		// The waiting dialog must be dismissed once the refusal arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		signUp(app, "frank");
		SetUserInfo info = open(SetUserInfo.class);
		waitFor(() -> "frank".equals(text(info, R.id.set_user_info_nickname)));
		assertEquals("正常显示", text(info, R.id.set_user_info_auditing));
		// Saving checks the fields in order and reports the first that fails: the email, then a
		// nickname of 5 to 15 characters (3 here), then an interest. Each following try fixes one
		// of them.
		tap(info, R.id.rightButtonImg);
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		editRow(info, R.id.set_user_info_email_wrap, "frank@mail.example");
		editRow(info, R.id.set_user_info_nickname_wrap, "abc");
		tap(info, R.id.rightButtonImg);
		assertEquals("请输入5-15个字符的昵称，当前为3", ShadowToast.getTextOfLatestToast());
		editRow(info, R.id.set_user_info_nickname_wrap, "Frankie");
		write(info, R.id.set_user_info_introduce, "hello");
		tap(info, R.id.rightButtonImg);
		assertEquals("请选择兴趣所在", ShadowToast.getTextOfLatestToast());
		tap(info, R.id.set_user_info_cate_id_wrap);
		// Option 4 is the interest that the reopened page later shows as 爱情.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		tap(info, R.id.rightButtonImg);
		waitForToast("提示：资料保存成功");
		// Saving also updates the stored login, and a page opened afterwards shows the saved
		// values.
		assertEquals("Frankie", app.getLoginInfo().getNickname());

		SetUserInfo again = open(SetUserInfo.class);
		waitFor(() -> "Frankie".equals(text(again, R.id.set_user_info_nickname)));
		assertEquals("frank@mail.example hello 爱情", text(again, R.id.set_user_info_email) + " "
				+ text(again, R.id.set_user_info_introduce) + " " + text(again, R.id.set_user_info_cate_id));
	}

	@Test
	public void passwordIsCheckedAndChangedAndUserSettingOpensItsRows() throws Exception {
		signUp(app, "grace");
		SetPassword page = open(SetPassword.class);
		// Each row holds the new password, its repeat, the old password and the expected toast.
		// The rows run from a too-short new password through a mismatch and a missing or wrong old
		// password to the accepted change.
		String[][] tries = { { "abc", "abc", "secret", "请输入新密码，并且密码长度为6-15位，当前3" },
				{ "newpass", "newpas2", "secret", "两次新密码不一致，请重新输入" }, { "newpass", "newpass", "", "请输入旧密码" },
				{ "newpass", "newpass", "wrongold", "提示：原密码不正确" }, { "newpass", "newpass", "secret", "提示：密码修改成功" } };
		for (String[] t : tries) {
			write(page, R.id.setting_password_new_1, t[0]);
			write(page, R.id.setting_password_new_2, t[1]);
			write(page, R.id.setting_password_old, t[2]);
			tap(page, R.id.rightButtonImg);
			waitForToast(t[3]);
		}
		// A successful change closes the page and stores the new password with the login, and the
		// server accepts only the new one.
		assertTrue(page.isFinishing());
		assertEquals("newpass", app.getLoginInfo().getPwd());
		assertEquals("error", app.loginVerify("grace", "secret", "").getValidate().getType());
		assertTrue(app.loginVerify("grace", "newpass", "").getValidate().OK());

		UserSetting userSetting = open(UserSetting.class);
		tap(userSetting, R.id.user_setting_user_info);
		opened(SetUserInfo.class);
		tap(userSetting, R.id.user_setting_user_password);
		opened(SetPassword.class);
		tap(userSetting, R.id.user_center_head_home_btn);
		opened(Main.class);
	}

	@Test
	public void angelUpgradeWaitsForTheServersRule() throws Exception {
		int uid = signUp(app, "heidi");
		Mimi mimi = publish("upgrade me");
		UpgradeAngelActivity page = open(UpgradeAngelActivity.class);
		// The rank name appears once the server replies, and the rule text loaded into the WebView
		// names the three comments needed.
		waitFor(() -> "普通密友".equals(text(page, R.id.upgrade_angel_name)));
		WebView desc = page.findViewById(R.id.upgrade_angel_desc);
		assertTrue(shadowOf(desc).getLastLoadDataWithBaseURL().data.contains("3 条评论"));
		tap(page, R.id.upgrade_angel_button);
		assertEquals("你尚未满足升级到更高级别的条件，去好好评论秘密再来升级吧", ShadowToast.getTextOfLatestToast());

		// Three comments meet the rule. A page opened afterwards reads the new count, and its
		// upgrade changes the rank name, the button text and the angel flag.
		for (int i = 0; i < 3; i++)
			app.pubComment(1, mimi.getId(), uid, "comment " + i, 0, 0);
		UpgradeAngelActivity ready = open(UpgradeAngelActivity.class);
		waitFor(() -> "普通密友".equals(text(ready, R.id.upgrade_angel_name)));
		assertFalse(app.loginUserIsAngel());
		tap(ready, R.id.upgrade_angel_button);
		waitFor(() -> "见习天使".equals(text(ready, R.id.upgrade_angel_name)));
		assertEquals("已升级成功", text(ready, R.id.upgrade_angel_button));
		assertTrue(app.loginUserIsAngel());
	}
}
