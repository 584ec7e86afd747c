/*
 * Exercises the mimi detail screen under Robolectric against a stub server restarted for every
 * test. It covers reading a mimi, its tags, labels and picture, comment paging, ding, bury and
 * thumbs, comments and replies, long-press actions, angel handling and opening from a push. Setup
 * goes straight through AppContext (login, publish, comment), and then open() waits for the mimi
 * and its first comment page. Child screens started for a result are built by hand, filled in, and
 * their result is handed back with receiveResult. List positions always count two header rows, the
 * pull header and the mimi header, plus one footer.
 */
package com.ai9475.mimi.ui;

import static com.ai9475.mimi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.TestSupport;
import com.ai9475.mimi.bean.Comment;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.bean.User;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Read a mimi, ding and bury, comments and replies, angel handling, open from a push. */
@RunWith(RobolectricTestRunner.class)
public class MimiDetailJobsTest {

	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void startServer() { server = StubServer.start(); }

	@After
	public void stopServer() { server.stop(); }

	/** Number, title, content, details, coloured tags and relevance labels opening their lists, the picture; an unknown number is told. */
	@Test
	public void readShowsTheMimiItsTagsLabelsAndPicture() throws Exception {
		// Opening an id the server does not know ends in the load-is-null toast; this happens
		// before anyone logs in.
		start(MimiDetail.class, new Intent(app, MimiDetail.class).putExtra("id", 99));
		waitFor(() -> app.getString(R.string.msg_load_is_null).equals(ShadowToast.getTextOfLatestToast()));
		login("owner");
		File pic = File.createTempFile("pic", ".jpg");
		// The picture file only needs to exist and be non-empty for the upload; its three bytes
		// are arbitrary.
		java.nio.file.Files.write(pic.toPath(), new byte[] {1, 2, 3});
		Mimi m = publish("我的秘密", "旅行 读书", pic);
		m.setSex(2);
		m.setDegree(4);
		m.setJobPosition(2);
		m.setFamilyState(5);
		m.setIncome(6);
		m.setAttachContent("后来的事");
		// The extra profile fields and the attached text are sent with editMimiAttach, after
		// publishing, so the detail shows them.
		assertTrue(app.editMimiAttach(m).OK());
		MimiDetail d = open(m.getId());
		View h = header(d);
		assertEquals("" + m.getId(), text(h, R.id.mimi_detail_listitem_number));
		assertEquals("我的秘密", text(h, R.id.mimi_detail_title));
		assertTrue(text(h, R.id.mimi_detail_listitem_content).startsWith("第一行\n第二行"));
		assertEquals("支持(0)", text(h, R.id.mimi_detail_content_ding_tbn));
		assertEquals("追加秘密：后来的事", text(h, R.id.mimi_detail_listitem_attach_content));
		// The second tag view, 读书, is expected in deep pink, and clicking it opens that tag's
		// list.
		TextView second = (TextView) ((LinearLayout) h.findViewById(R.id.mimi_detail_tag_list)).getChildAt(1);
		assertEquals(d.getResources().getColor(R.color.deep_pink), second.getCurrentTextColor());
		second.performClick();
		assertEquals("读书", next(d).getStringExtra("tag_name"));
		// Each entry gives the label's view id, the search catalog it should open and the keyword
		// value. For example the sex label shows 女性, opens catalog 11 and searches with keyword
		// "2".
		int[][] labels = {{R.id.mimi_detail_content_relevant_current_age, 4, 22}, {R.id.mimi_detail_content_relevant_sex, 11, 2},
				{R.id.mimi_detail_content_relevant_degree, 12, 4}, {R.id.mimi_detail_content_relevant_job_position, 13, 2},
				{R.id.mimi_detail_content_relevant_family_state, 14, 5}, {R.id.mimi_detail_content_relevant_income, 15, 6}};
		String[] shown = {"22岁", "女性", "本科生", "自由职业", "一个人生活", "8000-12000"};
		for (int i = 0; i < labels.length; i++) {
			assertEquals(shown[i], text(h, labels[i][0]));
			h.findViewById(labels[i][0]).performClick();
			Intent search = next(d);
			assertEquals(SearchKeywordActivity.class.getName(), screen(search));
			assertEquals(labels[i][1], search.getIntExtra("catalog", 0));
			assertEquals("" + labels[i][2], search.getStringExtra("keyword"));
		}
		// Tapping the picture is expected to show a dialog.
		h.findViewById(R.id.mimi_detail_listite_image).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Comments come 20 a page, a fling to the end loads the next, the owner's own comment says 主人. */
	@Test
	public void commentsPageByScrollingAndTheOwnerIsLabelled() throws Exception {
		login("owner");
		Mimi m = publish("评论多的秘密", "", null);
		comment(m, "主人的话");
		login("reader");
		// Forty-four reader comments come after the owner's single comment, 45 in all, so the
		// pages hold 20, 20 and 5.
		for (int i = 1; i < 45; i++)
			comment(m, "评论" + i);
		MimiDetail d = open(m.getId());
		assertEquals(20, comments(d));
		// Comments come newest first, so the top row is a reader's and the owner's comment is
		// last.
		assertEquals("reader", text(row(d, 0), R.id.comment_listitem_username));
		// the scroll stops at the end twice while the page loads: it is asked for once
		list(d).setSelection(list(d).getCount() - 1);
		shadowOf(d.getMainLooper()).idle();
		TestSupport.flingStops(list(d));
		// The second page brings the count to 40. settle() is called before the fling, so the
		// earlier scroll does not carry into it.
		waitFor(() -> comments(d) == 40);
		TestSupport.settle();
		list(d).fling(20000);
		// After a fast fling, three seconds of looper time are run so the scroll can come to rest
		// at the end and ask for the last five.
		shadowOf(d.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> comments(d) == 45);
		// Position 46 is comment index 44, shifted by the two headers: the oldest comment, which
		// is the owner's. Its username label reads 主人.
		View last = list(d).getAdapter().getView(46, null, list(d));
		assertEquals("主人的话", text(last, R.id.comment_listitem_content));
		assertEquals("主人", text(last, R.id.comment_listitem_username));
	}

	/** Ding shows and counts one more, bury asks first then tells, a comment's thumb adds one. */
	@Test
	public void dingBuryAndThumb() throws Exception {
		login("owner");
		Mimi m = publish("支持我", "", null);
		comment(m, "好");
		comment(m, "也好");
		MimiDetail d = open(m.getId());
		TextView ding = (TextView) header(d).findViewById(R.id.mimi_detail_content_ding_tbn);
		ding.performClick();
		waitFor(() -> "支持(1)".equals(ding.getText().toString()));
		// The count shown on the button is checked against the server's own ding count.
		assertEquals(1, app.getMimi(m.getId(), true).getDataDing());
		header(d).findViewById(R.id.mimi_detail_content_bury_tbn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确认此秘密含有不适合公开的信息?", shadowOf(ask).getMessage().toString());
		// Bury only goes ahead after the confirm dialog's positive button, and then success is
		// shown in a toast.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "尘封秘密成功".equals(ShadowToast.getTextOfLatestToast()));
		View row = row(d, 0), other = row(d, 1);
		row.findViewById(R.id.comment_listitem_data_ding_wrap).performClick();
		other.findViewById(R.id.comment_listitem_data_ding_wrap).performClick(); // before the first reply
		waitFor(() -> "1".equals(text(row, R.id.comment_listitem_data_ding)) && "1".equals(text(other, R.id.comment_listitem_data_ding)));
		// Both thumbs must reach the server, not only the row labels.
		assertEquals(1, comments(m).get(0).getCommentDing());
		assertEquals(1, comments(m).get(1).getCommentDing());
	}

	/** The reply bar opens CommentPub for the mimi even before it has loaded (here the server is down). */
	@Test
	public void replyBarWorksBeforeTheMimiLoads() throws Exception {
		login("amy");
		// With the server down the mimi never loads, and the wait below is only for the loading
		// indicator to go away.
		server.stop();
		MimiDetail d = start(MimiDetail.class, new Intent(app, MimiDetail.class).putExtra("id", 7).putExtra("mimi_title", "问问"));
		waitFor(() -> d.findViewById(R.id.mimi_detail_load_ing).getVisibility() == View.GONE);
		d.findViewById(R.id.mimi_detail_footbar_editebox).performClick();
		// The reply bar starts CommentPub for a result, so it is read from the activity's
		// for-result queue. The id and title come from the launch intent.
		Intent reply = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(7, reply.getIntExtra("id", 0));
		assertEquals("问问", reply.getStringExtra("mimi_title"));
		// The server is started again so the @After stop has a running server to stop.
		server = StubServer.start();
	}

	/** The reply bar opens CommentPub, the sent comment tops the list; a tapped comment gets a reply, anonymous as 密友. */
	@Test
	public void commentAndReplyComeBackToTheTopOfTheList() throws Exception {
		login("bob");
		Mimi m = publish("问问大家", "", null);
		comment(m, "你好");
		login("amy");
		MimiDetail d = open(m.getId());
		d.findViewById(R.id.mimi_detail_footbar_editebox).performClick();
		// A comment that is not anonymous comes back with the username 我, and it is placed at the
		// top of the list.
		assertEquals("我", send(d, "回复秘密：问问大家", "我也是", false).getUsername());
		assertEquals("我也是", text(row(d, 0), R.id.comment_listitem_content));
		// Item position 3 is comment index 1 plus the two headers, the other user's comment now
		// that the new one is on top.
		list(d).performItemClick(row(d, 1), 3, 0);
		assertEquals("密友", send(d, "回复：bob", "谢谢", true).getUsername());
		View top = row(d, 0);
		// A reply is sent as 回复@ followed by the name, a space and the text, and an anonymous
		// reply shows 密友.
		assertEquals("回复@bob 谢谢", text(top, R.id.comment_listitem_content));
		assertEquals("密友", text(top, R.id.comment_listitem_username));
		assertEquals("回复@bob 谢谢", comments(m).get(0).getContent());
		top.performLongClick();
		// Item 1 of the long-press menu is reply, so this replies to the anonymous comment and is
		// addressed to 密友.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		send(d, "回复：密友", "补充一句", false);
		assertEquals("回复@密友 补充一句", comments(m).get(0).getContent());
	}

	/** Fills in the CommentPub the detail started (an empty text refused first) and hands its result back. */
	private Comment send(MimiDetail d, String tips, String words, boolean anonymous) {
		IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
		// The detail starts its comment screen with request code 1.
		assertEquals(1, started.requestCode);
		CommentPub pub = start(CommentPub.class, started.intent);
		assertEquals(tips, text(pub.getWindow().getDecorView(), R.id.comment_pub_tips));
		pub.findViewById(R.id.rightButtonImg).performClick();
		// Sending with no text is refused with a toast, and the screen stays open for the real
		// text.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) pub.findViewById(R.id.comment_pub_content)).setText(words);
		((CheckBox) pub.findViewById(R.id.comment_pub_anonymous)).setChecked(anonymous);
		pub.findViewById(R.id.rightButtonImg).performClick();
		waitFor(pub::isFinishing);
		// The result is passed back to the detail by hand, because Robolectric does not deliver it
		// between separately built activities.
		shadowOf(d).receiveResult(started.intent, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());
		return (Comment) shadowOf(pub).getResultIntent().getSerializableExtra("COMMENT_SERIALIZABLE");
	}

	/** Another's comment offers copy and reply; one's own also delete, which removes it, not the mimi of that number. */
	@Test
	public void longPressDeletesOnlyOnesOwnComment() throws Exception {
		login("amy");
		Mimi first = publish("第一个", "", null);
		Mimi second = publish("第二个", "", null);
		login("bob");
		int others = comment(first, "别人的");
		login("amy");
		// Comments are posted until the new comment's id equals the second mimi's id. A delete
		// that used the wrong kind of number would then remove that mimi.
		assertEquals(second.getId(), comment(first, "我的"));
		MimiDetail d = open(first.getId());
		row(d, 1).performLongClick();
		// The other user's comment offers only two items; the second of them, reply, carries that
		// comment's id as reply_id.
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(others, next(d).getIntExtra("reply_id", 0));
		row(d, 0).performLongClick();
		ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// One's own comment gets a third item, 删除, and choosing it removes the row and shows
		// 评论已删除.
		assertEquals("删除", options.getItems()[2].toString());
		options.clickOnItem(2);
		waitFor(() -> comments(d) == 1);
		assertEquals("评论已删除", ShadowToast.getTextOfLatestToast());
		List<Comment> left = comments(first);
		assertEquals(1, left.size());
		assertEquals("别人的", left.get(0).getContent());
		// The mimi whose id equals the deleted comment's id still loads.
		assertEquals(second.getId(), app.getMimi(second.getId(), true).getId());
	}

	/** An angel's reply bar opens the handling screen; tags picked in GetTagsActivity and stars go with the comment. */
	@Test
	public void angelHandlesTheMimiWithTagsAndStars() throws Exception {
		login("owner");
		// Only this earlier mimi has a tag, so the tag picker is expected to list exactly one tag,
		// 心情.
		publish("别的秘密", "心情", null);
		Mimi m = publish("求天使", "", null);
		login("angel");
		for (int i = 0; i < 3; i++)
			comment(m, "陪你" + i);
		// Three comments come before the upgrade call, which must succeed.
		assertTrue(app.operData(Result.OPER_DATA_UPGRADE_ANGEL_LEVEL, 0, "", 0, "", "").OK());
		// A fresh login after the upgrade saves the user info fetched after it, before the detail
		// is opened.
		login("angel");
		MimiDetail d = open(m.getId());
		d.findViewById(R.id.mimi_detail_footbar_editebox).performClick();
		IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(AngelCommentOrHandlerActivity.class.getName(), screen(started.intent));
		AngelCommentOrHandlerActivity a = start(AngelCommentOrHandlerActivity.class, started.intent);
		a.findViewById(R.id.angel_handler_tags_wrap).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		GetTagsActivity g = start(GetTagsActivity.class, pick.intent);
		ListView tagList = (ListView) g.findViewById(R.id.get_tags_page_tag_list);
		waitFor(() -> tagList.getAdapter().getCount() == 1);
		tagList.performItemClick(tagList.getAdapter().getView(0, null, tagList), 0, 0);
		// The picker's left top-bar button finishes it with the picked tags as its result. That
		// result is handed back to the angel screen by hand.
		g.findViewById(R.id.topbar_left_button).performClick();
		shadowOf(a).receiveResult(pick.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		a.findViewById(R.id.angel_handler_stars_wrap).performClick();
		// Item 3 of the stars dialog is the choice that should be sent as 3 stars.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		((EditText) a.findViewById(R.id.angel_handler_comment_content)).setText("抱抱");
		a.findViewById(R.id.rightButtonImg).performClick();
		waitFor(a::isFinishing);
		shadowOf(d).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("抱抱", text(row(d, 0), R.id.comment_listitem_content));
		Mimi handled = app.getMimi(m.getId(), true);
		assertEquals("心情", StringUtils.getUserTagsStrByStr(handled.getTags(), " "));
		// is_refresh reopens the handled mimi. This time the reply bar starts a plain activity
		// carrying the saved tags and stars, not one for a result.
		MimiDetail again = open(new Intent(app, MimiDetail.class).putExtra("id", m.getId()).putExtra("is_refresh", true));
		again.findViewById(R.id.mimi_detail_footbar_editebox).performClick();
		Intent handling = next(again);
		assertEquals("心情", handling.getStringExtra("tags"));
		assertEquals(3, handling.getIntExtra("stars", 0));
		a = start(AngelCommentOrHandlerActivity.class, handling);
		// For a mimi that has already been handled, the handling section is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.angel_handler_handler_wrap).getVisibility());
	}

	/** The push's custom content alone opens its mimi with its comment highlighted, and back goes home. */
	@Test
	public void pushOpensTheMimiHighlightsTheCommentAndBackGoesHome() throws Exception {
		login("owner");
		Mimi m = publish("推送的秘密", "", null);
		comment(m, "第一条");
		int cid = comment(m, "被回复的");
		comment(m, "第三条");
		// The push content alone carries the id, title, an empty content and the comment id to
		// highlight.
		String custom = new JSONObject().put("id", m.getId()).put("mimi_title", m.getTitle()).put("mimi_content", "")
				.put("comment_id", cid).toString();
		MimiDetail d = open(new Intent(app, MimiDetail.class).putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, custom));
		assertEquals("推送的秘密", text(header(d), R.id.mimi_detail_title));
		// Comments come newest first, so row 0 is the third comment, drawn plain. Row 1 is the
		// replied-to comment, drawn highlighted.
		assertEquals(R.drawable.shape_white, background(row(d, 0)));
		assertEquals(R.drawable.shape_high_light, background(row(d, 1)));
		// Back from a screen opened by a push starts Main and finishes the detail.
		d.findViewById(R.id.topbar_left_button).performClick();
		assertEquals(Main.class.getName(), screen(next(d)));
		assertTrue(d.isFinishing());
	}

	/** Registers the name, or logs it in again, and keeps the login as the login screen does. */
	private void login(String name) throws Exception {
		User u = app.register(name, "pw");
		// Registering an existing name fails validation, so the name is logged in instead; this
		// lets tests switch between users freely.
		if (!u.getValidate().OK()) u = app.loginVerify(name, "pw", "");
		u.setPwd("pw");
		app.saveLoginInfo(u, "login");
	}

	private Mimi publish(String title, String tags, File pic) throws Exception {
		Mimi m = new Mimi();
		m.setTitle(title);
		m.setContents("第一行\n第二行，写满二十个字的秘密内容就在这里了");
		m.setTags(tags);
		m.setCurrentAge(22);
		m.setImageFile(pic);
		return app.editMimi(m);
	}

	private int comment(Mimi m, String words) throws Exception {
		// The server returns the new comment's id as the result's info text.
		return Integer.parseInt(app.pubComment(1, m.getId(), app.getLoginUid(), words, 0, 0).getInfo());
	}

	private List<Comment> comments(Mimi m) throws Exception {
		return app.getCommentList(1, m.getId(), 0, 1, true).getCommentList();
	}

	/** The detail as a list row opens it; waits for the mimi and its first page of comments. */
	private MimiDetail open(int id) {
		// The detail is launched the way a list row does, and the queued intent is then built into
		// the activity.
		UIHelper.showMimiDetail(app, id, "", "", 0, false);
		return open(shadowOf(app).getNextStartedActivity());
	}

	private MimiDetail open(Intent intent) {
		MimiDetail d = start(MimiDetail.class, intent);
		// The footer sits at position comments + 2. The wait ends once the adapter exists and the
		// footer no longer reads load_ing.
		waitFor(() -> list(d).getAdapter() != null && !app.getString(R.string.load_ing).equals(text(
				list(d).getAdapter().getView(comments(d) + 2, null, list(d)), R.id.listview_foot_more)));
		return d;
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static ListView list(MimiDetail d) { return (ListView) d.findViewById(R.id.mimi_detail_commentlist); }

	/**
	 * Position 0 is the pull header, so the mimi header is at 1.
	 */
	private static View header(MimiDetail d) { return list(d).getAdapter().getView(1, null, list(d)); }

	/** The list's rows less the pull header, the mimi header and the footer. */
	private static int comments(MimiDetail d) { return list(d).getAdapter().getCount() - 3; }

	/** A comment row as the list lays it out, scrolled to the top (positions count the two headers). */
	private static View row(MimiDetail d, int index) {
		// The row is scrolled to the top and the looper is run, so it is laid out as a real child.
		// Its child index is its position minus the first visible position.
		list(d).setSelection(index + 2);
		shadowOf(d.getMainLooper()).idle();
		return list(d).getChildAt(index + 2 - list(d).getFirstVisiblePosition());
	}

	private static int background(View row) {
		// The row's background is read back as the resource it was created from, which tells a
		// plain row from a highlighted one.
		return shadowOf(row.findViewById(R.id.comment_listitem_line_wrap).getBackground()).getCreatedFromResId();
	}

	private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

	private static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

	private static String screen(Intent intent) { return intent.getComponent().getClassName(); }
}
