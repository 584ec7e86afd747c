/*
 * Robolectric tests for the search page, its result lists, and the path from category tiles to tag
 * lists to each tag's mimis, each against a stub server. Mimis are published through the app's own
 * calls, with optional attached details for condition searches. Tests read the next started intent
 * and open its target screen. They count rows through the adapter wrapped inside the list's header
 * and footer adapter. Lists are forced into a full layout before rows are clicked or more is
 * loaded. The tests cover which results match each condition, the refusals, paging by twenty,
 * pull-to-refresh and empty categories.
 */
package com.ai9475.mimi.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.TestSupport;
import com.ai9475.mimi.adapter.ListViewMimiTagAdapter;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.Pair;
import com.ai9475.mimi.common.MimiConfigData;
import com.ai9475.mimi.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Search and its results; category to tags to a tag's mimis. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	private StubServer server;
	private AppContext ac;

	@Before
	public void setUp() {
		server = StubServer.start();
		// The application is read after the server starts, and every publish and UIHelper call
		// goes through it.
		ac = (AppContext) RuntimeEnvironment.getApplication();
		// a finger on the screen: touch mode, as on a phone
		((Instrumentation) ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation"))
				.setInTouchMode(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Publishes through the app's own call; sex, degree, job, family, income go in the attached details. */
	private Mimi publish(String title, int cateId, int age, String tags, int... attach) throws Exception {
		Mimi m = new Mimi();
		m.setTitle(title);
		m.setContents("twenty characters or more of content");
		m.setCateId(cateId);
		m.setCurrentAge(age);
		m.setTags(tags);
		Mimi saved = ac.editMimi(m);
		// Details are attached only when values are given. Exactly five are used, in the order
		// sex, degree, job, family, income, and the attach call must report OK.
		if (attach.length > 0) {
			saved.setSex(attach[0]);
			saved.setDegree(attach[1]);
			saved.setJobPosition(attach[2]);
			saved.setFamilyState(attach[3]);
			saved.setIncome(attach[4]);
			assertTrue(ac.editMimiAttach(saved).OK());
		}
		return saved;
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the screen the intent names and gives its list. */
	private static ListView open(Class<? extends Activity> cls, Intent intent, int listId) {
		// Checking the target class first makes a wrong screen fail here rather than as a missing
		// list.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return (ListView) Robolectric.buildActivity(cls, intent).setup().get().findViewById(listId);
	}

	private static void assertDetailOpens(int id) {
		Intent detail = next();
		assertEquals(MimiDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getIntExtra("id", 0));
	}

	private static String title(View v) {
		return ((TextView) ((Activity) v.getContext()).findViewById(R.id.topbar_title)).getText().toString();
	}

	/** Waits for the list to hold n rows, then gives the rows' titles (or tag names) as shown. */
	private static List<String> waitRows(ListView lv, int n) {
		// The wrapped adapter excludes the pull header and footer, so its count is the number of
		// data rows. getView with a null convertView builds each row without any layout. Tag lists
		// and mimi lists keep their text under different ids.
		Adapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		TestSupport.waitFor(() -> adapter.getCount() == n);
		int textId = adapter instanceof ListViewMimiTagAdapter ? R.id.mimi_tag_listem_item_name : R.id.mimi_listitem_title;
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			rows.add(((TextView) adapter.getView(i, null, lv).findViewById(textId)).getText().toString());
		return rows;
	}

	/** Lays the whole list out, as when scrolled to its end, and reports a fling there that then stops. */
	private static void scrollToEnd(ListView lv) {
		// An exact height of 100000 lays every row out at once, so the end of the list is on
		// screen.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 100000);
		TestSupport.flingStops(lv);
	}

	/** The pull header's tip: 正在刷新… while a refresh is open. */
	private static String pullTip(ListView lv) {
		// The header sits at adapter position 0. Its tip is the first child of its second child.
		ViewGroup head = (ViewGroup) ((HeaderViewListAdapter) lv.getAdapter()).getView(0, null, lv);
		return ((TextView) ((ViewGroup) head.getChildAt(1)).getChildAt(0)).getText().toString();
	}

	private static void pullToRefresh(ListView lv) {
		// All three events carry the same time. The finger goes down at y 100 and moves and lifts
		// at y 500, a 400-pixel pull downward.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			lv.onTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 100 : 500, 0));
	}

	/** Clicks row i (0-based, after the pull header) as laid out on screen. */
	private static void clickRow(ListView lv, int i) {
		scrollToEnd(lv);
		// The whole list is laid out first. The child index then adds 1 for the header and
		// subtracts the first visible position.
		lv.performItemClick(lv.getChildAt(i + 1 - lv.getFirstVisiblePosition()), i + 1, 0);
	}

	private static String footer(ListView lv) {
		return ((TextView) lv.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	private static void type(Activity a, int rowId, String text) {
		// Each text row opens a one-field dialog. The text is set, the positive button pressed,
		// and the main looper idled so the row shows it.
		a.findViewById(rowId).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.one_edit_layout_et)).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static void pick(Activity a, int rowId, int item) {
		a.findViewById(rowId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void search(Activity a) {
		a.findViewById(R.id.search_save_btn).performClick();
	}

	@Test
	public void titleTagAndNumberEachOpenTheirPage() throws Exception {
		// Two titles contain "初恋" and are listed newest first, so row 1 is the older "初恋那年". Two
		// mimis carry the tag "失眠".
		Mimi first = publish("初恋那年", 1, 18, "初恋 失眠");
		publish("暗恋的人", 1, 18, "失眠");
		Mimi last = publish("我的初恋", 1, 18, "");
		ActivityController<Search> sc = Robolectric.buildActivity(Search.class).setup();
		Search s = sc.get();
		type(s, R.id.search_title_wrap, "初恋");
		search(s);
		ListView lv = open(SearchKeywordActivity.class, next(), R.id.search_keyword_listview_mimi);
		assertEquals(List.of("我的初恋", "初恋那年"), waitRows(lv, 2));
		assertEquals("搜索结果", title(lv));
		clickRow(lv, 1);
		assertDetailOpens(first.getId());

		sc.pause().resume(); // back on the search page
		type(s, R.id.search_tag_wrap, "失眠");
		// A tag search opens that tag's mimi list, titled with the tag.
		search(s);
		lv = open(TagMimiListActivity.class, next(), R.id.tag_mimi_item_list_listview_list);
		assertEquals(List.of("暗恋的人", "初恋那年"), waitRows(lv, 2));
		assertEquals("失眠", title(lv));

		sc.pause().resume();
		type(s, R.id.search_tag_wrap, "");
		// The tag is cleared before the number is typed. A number search opens the detail page
		// directly.
		type(s, R.id.search_number_wrap, String.valueOf(last.getId()));
		search(s);
		assertDetailOpens(last.getId());
	}

	@Test
	public void pickedConditionsMustAllMatchClearResetsAndRefusalsSaySo() throws Exception {
		// sex, degree, job, family, income as picked below; each other mimi misses one pick
		int[] picked = { 2, 4, 14, 1, 3 };
		publish("都相符", 1, 22, "", picked);
		publish("年龄不同", 1, 35, "", picked);
		for (int k = 0; k < picked.length; k++) {
			int[] other = picked.clone();
			other[k] = 5;
			publish("差一项" + k, 1, 22, "", other);
		}
		ActivityController<Search> sc = Robolectric.buildActivity(Search.class).setup();
		Search s = sc.get();
		pick(s, R.id.search_sex_wrap, 2);
		pick(s, R.id.search_current_age_wrap, 3);
		s.findViewById(R.id.search_more_condition_btn).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.search_more_condition_wrap).getVisibility());
		pick(s, R.id.search_degree_wrap, 4);
		pick(s, R.id.search_job_position_wrap, 14);
		pick(s, R.id.search_family_state_wrap, 1);
		pick(s, R.id.search_income_wrap, 3);
		search(s);
		ListView lv = open(SearchKeywordActivity.class, next(), R.id.search_keyword_listview_mimi);
		assertEquals(List.of("都相符"), waitRows(lv, 1));

		sc.pause().resume(); // back on the search page
		// Eleven characters are one over the limit for title and for tag alike, and the toast
		// names the count.
		type(s, R.id.search_title_wrap, "一二三四五六七八九十一");
		search(s);
		assertEquals("搜索标题最多10个字，当前11字", ShadowToast.getTextOfLatestToast());
		type(s, R.id.search_title_wrap, "");
		type(s, R.id.search_tag_wrap, "一二三四五六七八九十一");
		search(s);
		assertEquals("搜索标签最多10个字符，当前11字", ShadowToast.getTextOfLatestToast());

		// Clearing resets the text rows to "点击输入" and the pick rows to "选择". A search with no
		// condition is then refused and starts nothing.
		s.findViewById(R.id.search_clear_btn).performClick();
		for (int id : new int[] { R.id.search_title, R.id.search_tag, R.id.search_number })
			assertEquals("点击输入", ((TextView) s.findViewById(id)).getText().toString());
		for (int id : new int[] { R.id.search_sex, R.id.search_current_age, R.id.search_degree,
				R.id.search_job_position, R.id.search_family_state, R.id.search_income })
			assertEquals("选择", ((TextView) s.findViewById(id)).getText().toString());
		search(s);
		assertEquals("请至少选择一个搜索条件", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test
	public void resultsPageBy20WithLoadMoreAndPullToRefresh() throws Exception {
		for (int i = 1; i <= 41; i++)
			publish("第" + i + "个", 1, 18, "");
		// the discovery tab's "recent days" list
		UIHelper.searchKeywordPage(ac, 20, "最近", null);
		ListView lv = open(SearchKeywordActivity.class, next(), R.id.search_keyword_listview_mimi);
		assertEquals("第41个", waitRows(lv, 20).get(0));
		assertEquals("最近七天的秘密", title(lv));
		assertEquals("更多", footer(lv));
		scrollToEnd(lv); // one page is asked for, however often the scroll stops while it loads
		waitRows(lv, 40);
		TestSupport.settle();
		scrollToEnd(lv);
		assertEquals("第1个", waitRows(lv, 41).get(40));
		assertEquals("已加载全部", footer(lv));

		publish("第42个", 1, 18, "");
		// Pulling reloads from the first page, so the newly published 42nd mimi tops a list of 20.
		// The header tip then returns to its resting text.
		pullToRefresh(lv);
		assertEquals("第42个", waitRows(lv, 20).get(0));
		assertEquals("下拉可以刷新", pullTip(lv));

		// a refused refresh closes the pull header too
		UIHelper.searchKeywordPage(ac, 99, "x", null);
		ListView refused = open(SearchKeywordActivity.class, next(), R.id.search_keyword_listview_mimi);
		TestSupport.waitFor(() -> "提示：未知的搜索类别".equals(ShadowToast.getTextOfLatestToast()));
		pullToRefresh(refused);
		assertEquals("正在刷新…", pullTip(refused));
		ShadowToast.reset();
		TestSupport.waitFor(() -> "提示：未知的搜索类别".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下拉可以刷新", pullTip(refused));
	}

	@Test
	public void ageBlockAndRelevanceLabelSearchByTheirCatalogs() throws Exception {
		publish("二十二岁", 1, 22, "", 2, 0, 0, 0, 0);
		publish("十八岁", 1, 18, "", 1, 0, 0, 0, 0);
		// Catalog 4 takes an age range: "20,25" matches the 22-year-old only. Catalog 11 with "1"
		// matches sex 1, the 18-year-old.
		UIHelper.searchKeywordPage(ac, 4, "20,25", null);
		ListView lv = open(SearchKeywordActivity.class, next(), R.id.search_keyword_listview_mimi);
		assertEquals(List.of("二十二岁"), waitRows(lv, 1));
		assertEquals("20-25岁的秘密", title(lv));

		UIHelper.searchKeywordPage(ac, 11, "1", null);
		lv = open(SearchKeywordActivity.class, next(), R.id.search_keyword_listview_mimi);
		assertEquals(List.of("十八岁"), waitRows(lv, 1));
	}

	@Test
	public void categoryTileOpensItsTagsAndATagItsMimis() throws Exception {
		Mimi night = publish("睡不着", 100, 18, "失眠 加班");
		publish("第一次", 1, 18, "初恋");
		CategoryActivity c = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		Intent i = null;
		// Every tile except key 0 must start a tag list carrying its own cate_id. Only the last
		// tile's intent is kept.
		for (Pair p : MimiConfigData.mimiCateArr) {
			if (p.getKey() == 0)
				continue;
			c.findViewById(c.getResources().getIdentifier("category_cate_" + p.getKey(), "id", c.getPackageName()))
					.performClick();
			i = next();
			assertEquals(p.getKey(), i.getIntExtra("cate_id", 0));
		}
		ListView lv = open(TagListActivity.class, i, R.id.mimi_tag_listview_list); // the last tile
		// The kept tag list shows the tags of category 100's mimi, so it is category 100's, titled
		// "其它".
		assertEquals(List.of("失眠", "加班"), waitRows(lv, 2));
		assertEquals("其它", title(lv));

		clickRow(lv, 0);
		lv = open(TagMimiListActivity.class, next(), R.id.tag_mimi_item_list_listview_list);
		assertEquals(List.of("睡不着"), waitRows(lv, 1));
		assertEquals("失眠", title(lv));
		clickRow(lv, 0);
		assertDetailOpens(night.getId());
	}

	@Test
	public void tagsAndTagMimisPageBy20AndAnEmptyCategorySaysSo() throws Exception {
		// Each of the 41 mimis in category 5 shares "求助" and has its own "t" tag, so there are 42
		// distinct tags. "求助" is listed first, and the tags page as 20, 40 and 42.
		for (int i = 1; i <= 41; i++)
			publish("第" + i + "个", 5, 18, "求助 t" + i);
		Intent cate = new Intent(ac, TagListActivity.class);
		ListView lv = open(TagListActivity.class, cate.putExtra("cate_id", 5), R.id.mimi_tag_listview_list);
		assertEquals("求助", waitRows(lv, 20).get(0));
		scrollToEnd(lv);
		waitRows(lv, 40);
		TestSupport.settle();
		scrollToEnd(lv);
		waitRows(lv, 42);

		clickRow(lv, 0);
		// The "求助" list holds all 41 mimis and loads in three pages, with the oldest last.
		lv = open(TagMimiListActivity.class, next(), R.id.tag_mimi_item_list_listview_list);
		waitRows(lv, 20);
		scrollToEnd(lv);
		waitRows(lv, 40);
		TestSupport.settle();
		scrollToEnd(lv);
		assertEquals("第1个", waitRows(lv, 41).get(40));

		ListView none = open(TagListActivity.class, cate.putExtra("cate_id", 6), R.id.mimi_tag_listview_list);
		// Category 6 has no mimis, so its footer reads "暂无数据".
		TestSupport.waitFor(() -> "暂无数据".equals(footer(none)));
	}
}
