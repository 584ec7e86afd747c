/*
 * Robolectric tests that drive the phone-list screen and the feedback screen against a stub
 * server. The server is started before each test and stopped after it. Helpers first seed the
 * server through the app's own register call, the phone-settings form post and feedback
 * submissions. A test then builds an activity, waits for its list's first page and reads or clicks
 * rows by view id. Each list has a refresh header at position 0 and a load-state footer at the
 * last position, so a list of n entries holds n + 2 items. The tests cover masking, revealing and
 * dialling numbers, the daily reveal limit, paging by twenty, the everyone-or-mine switch and a
 * feedback draft that outlives its screen.
 */
package com.ai9475.mimi.ui;

import static android.os.Looper.getMainLooper;
import static com.ai9475.mimi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.TestSupport;
import com.ai9475.mimi.api.ApiClient;
import com.ai9475.mimi.bean.FeedBack;
import com.ai9475.mimi.bean.URLs;
import com.ai9475.mimi.bean.User;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The phone list (reveal, four a day, dial, settings page) and feedback (all or mine, submit, draft). */
@RunWith(RobolectricTestRunner.class)
public class PhoneFeedBackJobsTest {

	/**
	 * Every helper and test changes login state and makes server calls through this one object.
	 */
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void startServer() {
		// Each test seeds the server itself before opening a screen, because the screens show only
		// what the server returns.
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Registers (and so logs in at the server) and joins the phone list. */
	private User join(String name, String phone, int gender) throws AppException {
		User user = app.register(name, "secret");
		// telSetting posts as the user named by the kept cookie, so it has to follow register.
		telSetting(phone, gender, name + "的介绍");
		return user;
	}

	/** The phone settings page's form, posted as the page does for the user of the kept cookie. */
	private void telSetting(String phone, int gender, String introduce) throws AppException {
		// The response body is closed unread and null is returned, since only the server-side
		// effect matters here.
		ApiClient.post(app, URLs.TEL_SETTING_PAGE, Map.<String, Object>of("phone", phone, "introduce", introduce,
				"gender", gender), null, in -> { in.close(); return null; });
	}

	/** What the login screen keeps after the server accepts the user. */
	private void loggedIn(User user) {
		// The password is set to the one register used before the login info is saved.
		user.setPwd("secret");
		app.saveLoginInfo(user, "");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the list and waits for its first page (the footer shows the load state). */
	private static <T extends Activity> T open(Class<T> screen, int listId, int rows) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		ListView list = activity.findViewById(listId);
		// Both conditions are needed: the count alone does not show that loading has finished. For
		// rows = 2 the list must hold 4 items and the footer must no longer read the loading text.
		// Calling findViewById on the list reaches the footer view.
		waitFor(() -> list.getCount() == rows + 2 && !text(list, R.id.listview_foot_more).equals("正在加载…"));
		return activity;
	}

	/** The row at this position (1 is the first under the refresh header), scrolled into view. */
	private static View row(ListView list, int position) {
		// setSelection alone does not lay children out; idling the main looper runs the layout
		// pass. getChildAt indexes only visible children, so the first visible position is
		// subtracted: position 25 with first visible 20 gives child 5.
		list.setSelection(position);
		shadowOf(getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The row of the phone list showing this nickname. */
	private static View row(ListView list, String nickname) {
		// Only data rows 1 to count − 2 are checked, which skips the header and the footer.
		for (int p = 1; p < list.getCount() - 1; p++)
			if (nickname.equals(text(row(list, p), R.id.telphone_listitem_nickname)))
				return row(list, p);
		// Throwing AssertionError fails the test at the lookup, so no null view reaches the
		// assertions that follow.
		throw new AssertionError("no row for " + nickname);
	}

	/** Shows the footer and drags the list, as a user scrolling to its end, then lets go. */
	private static void scrollToEnd(ListView list) {
		// Selecting the last position brings the footer on screen. The three events share the down
		// time t and move the finger from three quarters of the height up to one quarter within 40
		// ms. That is a drag toward the list's end, and ACTION_UP ends it.
		list.setSelection(list.getCount() - 1);
		shadowOf(getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, list.getHeight() * 3 / 4, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, list.getHeight() / 4, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, list.getHeight() / 4, 0));
	}

	private String nextStarted(Activity from) {
		// The next recorded start is turned into text such as ".ui.Login". The url extra is
		// appended after a space when the intent has one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent.getComponent().getShortClassName()
				+ (intent.hasExtra("url") ? " " + intent.getStringExtra("url") : "");
	}

	private static ListView phones(Activity a) {
		return a.findViewById(R.id.telphone_item_list_listview_list);
	}

	@Test
	public void phoneListShowsMaskedNumbersRevealsThemAndDials() throws Exception {
		// bob joins with gender 2, shown as "女", and amy joins and stays logged in. That gives two
		// rows, so open waits for 4 items.
		join("bob", "13800138000", 2);
		loggedIn(join("amy", "13900139000", 1));
		TelphoneActivity screen = open(TelphoneActivity.class, R.id.telphone_item_list_listview_list, 2);
		View bob = row(phones(screen), "bob");
		assertEquals("女", text(bob, R.id.telphone_listitem_gender));
		assertEquals("bob的介绍", text(bob, R.id.telphone_listitem_introduce));
		// Only the last four digits are hidden: "13800138000" shows as "1380013****".
		assertEquals("1380013****", text(bob, R.id.telphone_listitem_phone));

		// The first click reveals the full number and relabels the button "拨号". The second click
		// on the same button starts an ACTION_CALL intent with a tel: URI.
		bob.findViewById(R.id.telphone_listitem_phone_oper).performClick();
		assertEquals("13800138000", text(bob, R.id.telphone_listitem_phone));
		assertEquals("拨号", text(bob, R.id.telphone_listitem_phone_oper));
		bob.findViewById(R.id.telphone_listitem_phone_oper).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138000", call.getDataString());

		// The top bar's right button opens the settings page in WebViewActivity, with the page
		// address as its url extra.
		screen.findViewById(R.id.rightButtonImg).performClick();
		assertEquals(".ui.WebViewActivity " + URLs.TEL_SETTING_PAGE, nextStarted(screen));
	}

	@Test
	public void revealAsksToLogInThenToJoinWithAValidNumber() throws Exception {
		join("bob", "13800138000", 1);
		// Logging out after the join leaves bob listed while no one is logged in. Both the reveal
		// and the settings button then toast and start Login.
		app.logout();
		TelphoneActivity screen = open(TelphoneActivity.class, R.id.telphone_item_list_listview_list, 1);
		row(phones(screen), "bob").findViewById(R.id.telphone_listitem_phone_oper).performClick();
		assertEquals("需登录后才能查看联系方式", ShadowToast.getTextOfLatestToast());
		assertEquals(".ui.Login", nextStarted(screen));
		screen.findViewById(R.id.rightButtonImg).performClick();
		assertEquals("需要登录后才能设置自己的电话号码", ShadowToast.getTextOfLatestToast());
		assertEquals(".ui.Login", nextStarted(screen));

		loggedIn(app.register("carl", "secret"));
		// Each pair holds an optional number to post first and the toast expected. With null
		// nothing is posted, so carl is logged in but not on the list. With "12345" the reopened
		// screen still has one row, so carl is still not listed. Both refusals open the settings
		// page and leave bob's number masked.
		String[][] refusals = {{null, "需要加入密电才能查看别人的电话号码"}, {"12345", "未认证帐号或认证帐号失败"}};
		for (String[] refusal : refusals) {
			if (refusal[0] != null)
				telSetting(refusal[0], 1, "");
			screen = open(TelphoneActivity.class, R.id.telphone_item_list_listview_list, 1);
			View bob = row(phones(screen), "bob");
			bob.findViewById(R.id.telphone_listitem_phone_oper).performClick();
			assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
			assertEquals(".ui.WebViewActivity " + URLs.TEL_SETTING_PAGE, nextStarted(screen));
			assertEquals("1380013****", text(bob, R.id.telphone_listitem_phone));
		}
	}

	@Test
	public void fourDifferentNumbersADayAndASeenOneAgain() throws Exception {
		// Five users, u1 to u5, get numbers ending 1 to 5. With amy that makes six rows.
		for (int i = 1; i <= 5; i++)
			join("u" + i, "1380000000" + i, 1);
		loggedIn(join("amy", "13900139000", 2));
		ListView list = phones(open(TelphoneActivity.class, R.id.telphone_item_list_listview_list, 6));
		for (int i = 1; i <= 4; i++) {
			View row = row(list, "u" + i);
			row.findViewById(R.id.telphone_listitem_phone_oper).performClick();
			assertEquals("1380000000" + i, text(row, R.id.telphone_listitem_phone));
		}
		View fifth = row(list, "u5");
		fifth.findViewById(R.id.telphone_listitem_phone_oper).performClick();
		// The fifth distinct number is refused with a toast and stays masked as "1380000****".
		assertEquals("每天只能查看4个电话号码", ShadowToast.getTextOfLatestToast());
		assertEquals("1380000****", text(fifth, R.id.telphone_listitem_phone));
		View first = row(list, "u1");
		// Revealing u1 again succeeds, so the limit counts distinct numbers rather than clicks.
		first.findViewById(R.id.telphone_listitem_phone_oper).performClick();
		assertEquals("13800000001", text(first, R.id.telphone_listitem_phone));
	}

	@Test
	public void bothListsLoadTwentyAPageAndTheNextOnScroll() throws Exception {
		// 41 users each post one feedback, so both lists hold 41 entries. These load as pages of
		// 20, 20 and 1.
		for (int i = 0; i < 41; i++) {
			join("u" + i, String.valueOf(13800000000L + i), 1);
			app.editFeedBack(feedBack("idea " + i, ""));
		}
		int[] lists = {R.id.telphone_item_list_listview_list, R.id.feed_back_listview_list};
		Activity[] screens = {open(TelphoneActivity.class, lists[0], 20), open(FeedBackActivity.class, lists[1], 20)};
		for (int i = 0; i < 2; i++) {
			ListView list = screens[i].findViewById(lists[i]);
			assertEquals("更多", text(list, R.id.listview_foot_more));
			scrollToEnd(list);
			// 40 rows plus the header and footer make 42 items. The footer reads "更多" again once
			// the second page is in.
			waitFor(() -> list.getCount() == 40 + 2 && text(list, R.id.listview_foot_more).equals("更多"));
			TestSupport.settle();
			scrollToEnd(list);
			waitFor(() -> text(list, R.id.listview_foot_more).equals("已加载全部"));
			// The last page adds the single remaining row, 41 + 2 = 43 items, and the footer
			// switches to "已加载全部".
			assertEquals(41 + 2, list.getCount());
		}
	}

	private static FeedBack feedBack(String contents, String contact) {
		FeedBack f = new FeedBack();
		f.setContents(contents);
		f.setContact(contact);
		return f;
	}

	/** Each shown feedback row as "username: contents". */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Data rows only, as in row(list, nickname). With two entries the result reads like "amy:
		// amy's idea; bob: bob's idea; ".
		for (int p = 1; p < list.getCount() - 1; p++)
			sb.append(text(row(list, p), R.id.feed_back_listitem_username)).append(": ")
					.append(text(row(list, p), R.id.feed_back_listitem_content)).append("; ");
		return sb.toString();
	}

	@Test
	public void feedbackListsEveryonesOrMine() throws Exception {
		// bob posts before amy, and amy's newer entry is listed first.
		app.register("bob", "secret");
		app.editFeedBack(feedBack("bob's idea", ""));
		loggedIn(app.register("amy", "secret"));
		app.editFeedBack(feedBack("amy's idea", ""));
		FeedBackActivity screen = open(FeedBackActivity.class, R.id.feed_back_listview_list, 2);
		ListView list = screen.findViewById(R.id.feed_back_listview_list);
		assertEquals("amy: amy's idea; bob: bob's idea; ", rows(list));

		TextView mine = screen.findViewById(R.id.rightButtonImg);
		// The right button acts as a toggle. Showing only amy's entry gives 3 items (1 + 2) and
		// the label "所有留言". Clicking again restores everyone's entries (4 items) and the label
		// "我的留言".
		mine.performClick();
		waitFor(() -> list.getCount() == 3);
		assertEquals("amy: amy's idea; ", rows(list));
		assertEquals("所有留言", mine.getText().toString());
		mine.performClick();
		waitFor(() -> list.getCount() == 4);
		assertEquals("我的留言", mine.getText().toString());

		app.logout();
		// With no one logged in, the toggle sends the user to Login instead of filtering.
		mine.performClick();
		assertEquals(".ui.Login", nextStarted(screen));
	}

	private static String draft(FeedBackActivity screen) {
		return ((TextView) screen.findViewById(R.id.feed_back_layout_content)).getText().toString();
	}

	@Test
	public void feedbackRefusedEmptyKeepsItsDraftAndIsSent() throws Exception {
		loggedIn(app.register("amy", "secret"));
		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// The ask button copies a fixed text to the system clipboard. The check reads the clip's
		// first item.
		screen.findViewById(R.id.feed_back_weixin_ask).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ai9475", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// An empty submit only shows a toast. The text typed afterwards must survive finishing
		// this screen, because a new instance is checked for it.
		screen.findViewById(R.id.feed_back_layout_sub_btn).performClick();
		assertEquals("请输入意见反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.feed_back_layout_content)).setText("more colours");
		screen.finish();

		FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		assertEquals("more colours", draft(again));
		((EditText) again.findViewById(R.id.feed_back_layout_contact)).setText("amy@example.com");
		again.findViewById(R.id.feed_back_layout_sub_btn).performClick();
		// The screen finishes only after the server accepts the feedback, so the wait marks
		// completion.
		waitFor(again::isFinishing);
		assertEquals("意见反馈提交成功！", ShadowToast.getTextOfLatestToast());
		// Index 0 is the entry just sent, since amy has no other feedback.
		FeedBack sent = app.getFeedBackList(app.getLoginUid(), 1, true).getFeedBackList().get(0);
		assertEquals("more colours / amy@example.com", sent.getContents() + " / " + sent.getContact());
		// After a successful send, a fresh screen opens with an empty draft.
		assertEquals("", draft(Robolectric.buildActivity(FeedBackActivity.class).setup().get()));
	}
}
