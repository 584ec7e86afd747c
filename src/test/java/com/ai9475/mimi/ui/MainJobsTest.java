/*
 * Checks the start screen, the intro pages and the main screen's tabs, lists, slides, discovery
 * links and message button under Robolectric. A fresh stub server is started per test and stopped
 * after it; a test that stops it must start it again before the end. Helpers publish mimis and log
 * users in directly through the shared AppContext, and only then build an activity. The activity
 * is driven by clicks or synthetic drags, and each screen it opens is read from the application
 * shadow's queue of started intents. waitFor polls until background loads have updated a view.
 */
package com.ai9475.mimi.ui;

import static com.ai9475.mimi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.AppStart;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.bean.User;
import com.ai9475.mimi.widget.ScrollLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** 任务 1-5 和 23：启动时自动登录、引导页、首页的最热和最新列表、幻灯片、发现页、未读消息 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	private final AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Publishes straight through AppContext, so the mimi exists on the stub server before any
	 * screen is built.
	 */
	private Mimi publish(String title, String tags) throws AppException {
		Mimi m = new Mimi();
		m.setTitle(title);
		m.setContents(title + "：说出来心里好受多了，谢谢愿意听的人");
		m.setCurrentAge(22);
		m.setCateId(1);
		m.setTags(tags);
		return ac.editMimi(m);
	}

	/**
	 * The password and the remember-me flag are set on the registered user before saving, so the
	 * saved login info holds them.
	 */
	private User login(String name) throws AppException {
		User u = ac.register(name, "secret");
		u.setPwd("secret");
		u.setRememberMe(true);
		ac.saveLoginInfo(u, "login");
		return u;
	}

	/**
	 * Pops the oldest intent from the application's started-activity queue, or returns null when
	 * the queue is empty.
	 */
	private Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
	private Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return next();
	}

	private static String footer(ListView lv) {
		// The footer is the adapter's last item; a fresh view is built from the adapter, so this
		// works even when the footer is scrolled off screen.
		View f = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		return ((TextView) f.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}
	private static Mimi mimi(ListView lv, int position) {
		// Each row keeps its Mimi as the tag of its title view, and this is how tests learn which
		// mimi a position shows.
		return (Mimi) row(lv, position).findViewById(R.id.mimi_listitem_title).getTag();
	}

	/** 手指从 (fromX, fromY) 拖到 (toX, toY) 再松开：step 毫秒一步，共十步；慢拖在终点停一秒 */
	private static void drag(View v, float fromX, float fromY, float toX, float toY, int step) {
		// Fast drags end ten steps after the down event, for example step 5 gives end = t + 50.
		// Slow drags add the pause, for example step 100 gives t + 1000 + 1000 = t + 2000.
		long t = SystemClock.uptimeMillis(), end = t + 10 * step + (step > 10 ? 1000 : 0);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// Move i lies i tenths of the way along the drag. Going from 0.9w to 0.2w, move 5 lands at
		// 0.55w.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * i, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		// A last move at the end point, stamped with the end time, comes before the up event, so
		// the up event happens with no further travel.
		v.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_MOVE, toX, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private static void assertOpens(Intent intent, Class<?> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}
	private static void assertDot(Activity a, int current) {
		for (int id : new int[] { R.id.about_dot_1, R.id.about_dot_2, R.id.about_dot_3 }) {
			// The drawable's resource id is read back through its shadow, which records the
			// resource it was created from.
			int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
			// The current page's dot is expected to use icon_dot_gray_normal and every other dot
			// icon_dot_gray_pressed.
			assertEquals(id == current ? R.drawable.icon_dot_gray_normal : R.drawable.icon_dot_gray_pressed, res);
		}
	}

	@Test
	public void startLogsARememberedUserInAgain() throws Exception {
		User amy = login("amy");
		ac.logout();
		ac.saveLoginInfo(amy, "login"); // 记住的用户，但服务器上的会话已经没有了
		ac.setProperty("conf_app_frist_introduce", "looked");
		Robolectric.buildActivity(AppStart.class).create();
		waitFor(() -> ac.getProperty("cookie") != null);
		assertEquals(1, ac.getNormalData(3, 0, "", 0, "").getDataNum());
	}

	@Test
	public void introPagesFollowTheSwipeAndTheButtonSaysWhereItGoes() {
		About about = Robolectric.buildActivity(About.class,
				new Intent(ac, About.class).putExtra("type", "introduce")).setup().get();
		ScrollLayout pages = about.findViewById(R.id.about_scrolllayout);
		TextView desc = about.findViewById(R.id.about_description);
		// Drags are sized from the layout's measured width, so a swipe from 0.9w to 0.2w crosses
		// most of a page whatever the screen size.
		int w = pages.getWidth();
		assertEquals("立即体验", ((TextView) about.findViewById(R.id.about_main_btn)).getText());
		// A leftward swipe is expected to show the second page's text and move the highlighted
		// dot.
		drag(pages, w * 0.9f, 100, w * 0.2f, 100, 5);
		assertEquals(about.getString(R.string.app_introduce_2), desc.getText());
		assertDot(about, R.id.about_dot_2);
		drag(pages, w * 0.9f, 100, w * 0.2f, 100, 5);
		assertEquals(about.getString(R.string.app_introduce_3), desc.getText());
		assertDot(about, R.id.about_dot_3);
		// The rightward swipe returns to page two, so the pages follow the drag's direction.
		drag(pages, w * 0.2f, 100, w * 0.9f, 100, 5);
		assertEquals(about.getString(R.string.app_introduce_2), desc.getText());

		// Without the introduce type extra, the same screen labels its button to return to the
		// main page.
		About fromSetting = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("返回主页", ((TextView) fromSetting.findViewById(R.id.about_main_btn)).getText());
	}

	@Test
	public void newListPagesByTwentyRefreshesAndOpensARow() throws Exception {
		// Twenty-five mimis are published, newest last, so the first page of twenty runs from 秘密25
		// down to 秘密6 (25 − 19 = 6).
		for (int i = 1; i <= 25; i++)
			publish("秘密" + i, "");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = main.findViewById(R.id.frame_listview_new);
		waitFor(() -> "更多".equals(footer(list)));
		assertEquals(22, list.getAdapter().getCount()); // 刷新头 + 20 行 + 底部
		assertEquals("秘密25", mimi(list, 1).getTitle());
		assertEquals("秘密6", mimi(list, 20).getTitle());

		// Each slow drag scrolls up; the loop stops once position 21, the footer, is visible, or
		// after twenty tries.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < 21; i++) // 往上划到底部栏
			drag(list, 10, 300, 10, 50, 100);
		waitFor(() -> "已加载全部".equals(footer(list)));
		// After the second page the list holds 27 items: the header, all 25 mimis and the footer.
		// 秘密1, the oldest, sits at position 25.
		assertEquals(27, list.getAdapter().getCount());
		assertEquals("秘密1", mimi(list, 25).getTitle());

		publish("秘密26", "");
		for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) // 划回顶部再下拉
			drag(list, 10, 50, 10, 300, 100);
		// After scrolling back to the top, a longer downward drag pulls the header and starts a
		// refresh.
		drag(list, 10, 50, 10, 350, 100);
		waitFor(() -> "更多".equals(footer(list)));
		// A refresh reloads only the first page, so the list goes back to 22 items, with the new
		// mimi at the top.
		assertEquals(22, list.getAdapter().getCount());
		assertEquals("秘密26", mimi(list, 1).getTitle());
		assertEquals("有1条新秘密", ShadowToast.getTextOfLatestToast());
		// The last-update label is the second child of the header's second child.
		TextView updated = (TextView) ((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(1);
		assertTrue(updated.getText().toString().startsWith("最后更新："));

		Mimi second = mimi(list, 2);
		// performItemClick uses the adapter position, so position 2 is the second mimi after the
		// header. The detail intent must carry that mimi's id.
		list.performItemClick(row(list, 2), 2, 0);
		Intent detail = next();
		assertOpens(detail, MimiDetail.class);
		assertEquals(second.getId(), detail.getIntExtra("id", 0));
	}

	@Test
	public void tabsMoveThePagesAndLoadAListThatFailedWhenItIsShown() throws Exception {
		// The server is stopped before Main starts, so both initial list loads fail and at least
		// two toasts are waited for.
		server.stop();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView hot = main.findViewById(R.id.frame_listview_hot);
		ListView news = main.findViewById(R.id.frame_listview_new);
		ScrollLayout pages = main.findViewById(R.id.main_scrolllayout);
		waitFor(() -> ShadowToast.shownToastCount() >= 2);
		assertEquals(main.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());

		server = StubServer.start();
		Mimi old = publish("旧的", "");
		publish("新的", "");
		// Dinging the older mimi is what should put it ahead of the newer one in the hot list.
		ac.operData(Result.OPER_DATA_MIMI_DING, old.getId(), "", 0, "", "");
		main.findViewById(R.id.frame_btn_new).performClick();
		// The new tab scrolls the pager one page width. Showing that page loads its list again,
		// because it failed at start-up.
		assertEquals(pages.getWidth(), pages.getScrollX());
		waitFor(() -> "已加载全部".equals(footer(news)));
		assertEquals("新的", mimi(news, 1).getTitle());

		main.findViewById(R.id.frame_btn_discovery).performClick();
		// The discovery tab is the third page, at twice the width, and its button gets the
		// bottom-border background.
		assertEquals(2 * pages.getWidth(), pages.getScrollX());
		assertEquals(R.drawable.button_bottom_border,
				shadowOf(main.findViewById(R.id.frame_btn_discovery).getBackground()).getCreatedFromResId());
		main.findViewById(R.id.frame_btn_hot).performClick();
		assertEquals(0, pages.getScrollX());
		// Returning to the hot page also reloads the list that failed earlier.
		waitFor(() -> "已加载全部".equals(footer(hot)));
		assertEquals("旧的", mimi(hot, 2).getTitle()); // 0 刷新头，1 幻灯片
		assertEquals("新的", mimi(hot, 3).getTitle());
		hot.performItemClick(row(hot, 2), 2, 0);
		assertEquals(old.getId(), next().getIntExtra("id", 0));
	}

	@Test
	public void slidesHeadTheHotListEvenWithNoMimisAndFollowTheirLinks() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView hot = main.findViewById(R.id.frame_listview_hot);
		AdapterView<?> gallery = row(hot, 1).findViewById(R.id.slideGallery);
		// With no mimis the hot list still shows the slide row with four slides, and its footer
		// reads 暂无数据.
		waitFor(() -> gallery.getCount() == 4 && "暂无数据".equals(footer(hot)));

		// 数据文件里的四张：detail,1  huati,1  tel,x  url,http://m.sample-site.example/site/app
		Class<?>[] screens = { MimiDetail.class, TagMimiListActivity.class, TelphoneActivity.class, WebViewActivity.class };
		Intent[] opened = new Intent[4];
		for (int i = 0; i < 4; i++) {
			// Each slide is clicked by position with no view, and the screen it opens is compared
			// with the entry at the same index in screens.
			gallery.performItemClick(null, i, i);
			assertOpens(opened[i] = next(), screens[i]);
		}
		assertEquals(1, opened[0].getIntExtra("id", 0));
		assertEquals(1, opened[1].getIntExtra("tag_id", 0));
		assertEquals("http://m.sample-site.example/site/app", opened[3].getStringExtra("url"));
	}

	@Test
	public void discoveryTabOpensItsTagsListsAndScreens() throws Exception {
		// 戊 is used by both mimis and so is expected to head the tag ranking; the other tags
		// follow in the order they were given.
		publish("一", "甲 乙 丙 丁 戊");
		publish("二", "戊");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		TextView tag1 = main.findViewById(R.id.frame_huati_tag_1);
		waitFor(() -> "戊".equals(tag1.getText().toString()));
		assertEquals("甲", ((TextView) main.findViewById(R.id.frame_huati_tag_2)).getText());
		assertEquals("丙", ((TextView) main.findViewById(R.id.frame_huati_tag_4)).getText());
		// Empties the queue of intents started while Main loaded, so each later click() returns
		// only the intent that click started.
		while (next() != null) {
		}
		Intent tag = click(main, R.id.frame_huati_tag_1);
		assertOpens(tag, TagMimiListActivity.class);
		assertEquals(5, tag.getIntExtra("tag_id", 0));
		assertEquals("戊", tag.getStringExtra("tag_name"));

		int[] ids = { R.id.frame_huati_age_16_20, R.id.frame_huati_age_20_25, R.id.frame_huati_age_25_30,
				R.id.frame_huati_age_30_40, R.id.frame_huati_age_40_100, R.id.frame_huati_hot_recommend,
				R.id.frame_huati_hot_love, R.id.frame_hot_ad_rank, R.id.frame_hot_ad_pic };
		String[] keywords = { "16,20", "20,25", "25,30", "30,40", "40,100", "热门推荐", "热门情感", "近日热门", "热门图片" };
		int[] catalogs = { 4, 4, 4, 4, 4, 21, 23, 20, 22 };
		// ids, keywords and catalogs are parallel arrays read by the same index, so all three must
		// keep the same length and order.
		for (int i = 0; i < ids.length; i++) {
			Intent search = click(main, ids[i]);
			assertOpens(search, SearchKeywordActivity.class);
			assertEquals(catalogs[i], search.getIntExtra("catalog", 0));
			assertEquals(keywords[i], search.getStringExtra("keyword"));
		}
		assertOpens(click(main, R.id.frame_huati_age_diy), Search.class);
		assertOpens(click(main, R.id.frame_huati_hot_search), Search.class);
		assertOpens(click(main, R.id.frame_hot_ad_cate), CategoryActivity.class);
		assertOpens(click(main, R.id.frame_huati_call_me), TelphoneActivity.class);
		assertEquals("http://m.portal.example/site/app", click(main, R.id.frame_huati_recommend_app).getStringExtra("url"));
		assertEquals("活动", click(main, R.id.frame_huati_hot_activity).getStringExtra("title"));

		// Sharing wraps the send intent in a chooser, so the text is read from the chooser's
		// EXTRA_INTENT.
		Intent share = click(main, R.id.frame_huati_share_app);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://service.example"));

		// a later start shows the server's new ranking, not the first answer's saved copy
		for (String title : new String[] { "三", "四", "五" })
			publish(title, "己");
		TextView newFirst = Robolectric.buildActivity(Main.class).setup().get().findViewById(R.id.frame_huati_tag_1);
		waitFor(() -> "己".equals(newFirst.getText().toString()));
	}

	@Test
	public void unreadCommentLightsTheMessageButtonWhichOpensTheMessagePage() throws Exception {
		Main loggedOut = Robolectric.buildActivity(Main.class).setup().get();
		// With no one logged in, the message button is hidden.
		assertEquals(View.GONE, loggedOut.findViewById(R.id.main_head_message).getVisibility());

		login("amy");
		Mimi mine = publish("我的秘密", "");
		ac.register("bob", "secret");
		// The comment is posted on the logged-in user's own mimi after a second account is
		// registered; the new Main is expected to light the red dot for it.
		ac.pubComment(0, mine.getId(), 0, "抱抱你", 0, 0);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View dot = main.findViewById(R.id.main_head_red_tips);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);

		Intent open = click(main, R.id.main_head_message);
		assertOpens(open, MessageActivity.class);
		MessageActivity page = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		// The message page's WebView only records the URL it was asked to load, so the test
		// fetches that URL itself.
		String url = shadowOf((WebView) page.findViewById(R.id.message_webview)).getLastLoadedUrl();
		// WebView 在 Robolectric 里不加载页面：照它的地址和同步的 cookie 取一次
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The cookie set for that URL in CookieManager is sent with the request, so the server
		// answers for the logged-in session.
		conn.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		try (InputStream in = conn.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("我的秘密：抱抱你"));
		}
	}
}
