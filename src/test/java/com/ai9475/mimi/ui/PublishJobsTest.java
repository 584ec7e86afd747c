/*
 * Robolectric tests for publishing a mimi through the editor, picking tags, completing its
 * details, viewing it and keeping local copies, each against a stub server. Activities are not
 * chained by the framework: a test reads the next started intent from the application's shadow and
 * builds the target activity from it. Results go back by hand through receiveResult. Seed mimis
 * are created directly with ac.editMimi. After the screens act, the stored data is read back with
 * ac.getMimi, getLocalMimi and getProperty.
 */
package com.ai9475.mimi.ui;

import static com.ai9475.mimi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.MimiList;
import com.ai9475.mimi.common.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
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

import stubserver.StubServer;

/** Publish a mimi, complete its details, local mimis. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

	/**
	 * The content is 24 characters long, above the 20-character minimum that the editor's refusal
	 * message names.
	 */
	private static final String CONTENT = "那年夏天在图书馆遇见他，之后每天都去同一个位置。";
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

	private Intent next() {
		// The application's shadow records starts from any activity and from UIHelper calls made
		// with ac, so one call catches them all.
		return shadowOf(ac).getNextStartedActivity();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view also finds views outside the content layout.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String rowTitle(ListView list, int pos) {
		// populateItems creates the list's child views without a layout pass, so getChildAt works.
		// Position 0 is the header, so the first row is 1.
		shadowOf(list).populateItems();
		return text(list.getChildAt(pos), R.id.mimi_listitem_title);
	}

	/** Picks the item labelled label from the list dialog the click opened. */
	private static void pick(Activity a, int wrapId, String label) {
		click(a, wrapId);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Options are found by their shown label, so a test names "24岁" instead of a position in
		// the dialog's items.
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(label));
	}

	/** The picture button, then the album, which answers with the file as a file:// Uri. */
	private static void pickFromAlbum(EditMimi edit, File file) {
		click(edit, R.id.edit_mimi_pub_footbar_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the button before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Mimi publish(String title, String tags) throws Exception {
		Mimi m = new Mimi();
		m.setTitle(title);
		m.setContents(CONTENT);
		m.setTags(tags);
		return ac.editMimi(m);
	}

	@Test
	public void publishWithTagsAndPictureOpensDetailsAndTopsTheNewList() throws Exception {
		// An earlier mimi with the tags "初恋 暗恋" puts exactly those two on the server, so the tag
		// picker later shows 2 items.
		publish("旧的秘密", "初恋 暗恋");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		click(main, R.id.main_head_edit);
		// The controller is kept because the page is paused and resumed later, as when returning
		// from the details page.
		ActivityController<EditMimi> page = Robolectric.buildActivity(EditMimi.class, next()).setup();
		EditMimi edit = page.get();
		// The random name is filled in once the editor has loaded. It later becomes the stored
		// username.
		waitFor(() -> text(edit, R.id.edit_mimi_random_str).startsWith("密友"));

		type(edit, R.id.edit_mimi_pub_title, "第一次心动");
		type(edit, R.id.edit_mimi_pub_content, CONTENT);
		// The labels map to stored values: "24岁" is kept as age 24 and "爱情" as category id 13.
		pick(edit, R.id.edit_mimi_pub_current_age_wrap, "24岁");
		pick(edit, R.id.edit_mimi_pub_cate_wrap, "爱情");

		// tags from the server's list, back through return_data
		click(edit, R.id.edit_mimi_pub_tags_wrap);
		Intent tagsIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
		GetTagsActivity tags = Robolectric.buildActivity(GetTagsActivity.class, tagsIntent).setup().get();
		ListView list = tags.findViewById(R.id.get_tags_page_tag_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// populateItems runs before each click because the picker may rebuild its rows after a
		// pick.
		for (int pos = 0; pos < 2; pos++) {
			shadowOf(list).populateItems();
			list.performItemClick(list.getChildAt(pos), pos, 0);
		}
		// The left top-bar button finishes the picker with its result. That result is handed to
		// the editor by hand, under the request's own intent.
		click(tags, R.id.topbar_left_button);
		shadowOf(edit).receiveResult(tagsIntent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		assertEquals("初恋 暗恋", text(edit, R.id.edit_mimi_pub_tags).trim());

		// a file that is no picture gets a hint and leaves the draft as it was
		File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		// An empty text file is not a picture. It must bring the choose_image hint and leave the
		// image hidden and the title unchanged.
		notes.createNewFile();
		pickFromAlbum(edit, notes);
		waitFor(() -> edit.getString(R.string.choose_image).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, edit.findViewById(R.id.edit_mimi_pub_image).getVisibility());
		assertEquals("第一次心动", text(edit, R.id.edit_mimi_pub_title));

		// a picture from the album, as a file:// Uri
		File pic = new File(Environment.getExternalStorageDirectory(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			// A 40 × 30 PNG is written so that the album returns a real, decodable picture.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pickFromAlbum(edit, pic);
		waitFor(() -> edit.findViewById(R.id.edit_mimi_pub_image).getVisibility() == View.VISIBLE);

		// The name is read before publishing so it can be compared with the stored author.
		String randomName = text(edit, R.id.edit_mimi_random_str);
		click(edit, R.id.rightButtonImg);
		waitFor(() -> "秘密发布成功！".equals(ShadowToast.getTextOfLatestToast()));
		Intent attach = next();
		assertEquals(EditMimiAttach.class.getName(), attach.getComponent().getClassName());
		assertEquals("edit", attach.getStringExtra("from_type"));
		// The details page is opened with from_type "edit", the new id and its create time, which
		// must match the stored record.
		Mimi stored = ac.getMimi(attach.getIntExtra("id", 0), true);
		assertEquals("第一次心动", stored.getTitle());
		assertEquals(CONTENT, stored.getContents());
		assertEquals(24, stored.getCurrentAge());
		assertEquals(13, stored.getCateId());
		assertEquals(randomName, stored.getUsername());
		// Tags are stored as name:id pairs joined by commas, such as "初恋:3,暗恋:4".
		assertTrue(stored.getTags().matches("初恋:\\d+,暗恋:\\d+"));
		assertFalse(stored.getPhotoUrl().isEmpty());
		assertEquals(stored.getCreateTime(), attach.getIntExtra("create_time", 0));
		// A successful publish clears both saved draft properties.
		assertNull(ac.getProperty("temp_mimi"));
		assertNull(ac.getProperty("temp_mimi_title"));
		// The new mimi is also put first in the local list.
		assertEquals(stored.getId(), ac.getLocalMimi(ac).getMimilist().get(0).getId());

		// back from the details the page closes for the home page, whose new list starts with it
		page.pause().resume();
		assertTrue(edit.isFinishing());
		Intent home = next();
		assertEquals(Main.class.getName(), home.getComponent().getClassName());
		Main newMain = Robolectric.buildActivity(Main.class, home).setup().get();
		click(newMain, R.id.frame_btn_new);
		ListView newList = newMain.findViewById(R.id.frame_listview_new);
		// The adapter count includes the header and footer, so a count above 2 means at least one
		// row.
		waitFor(() -> newList.getAdapter().getCount() > 2);
		assertEquals("第一次心动", rowTitle(newList, 1));
	}

	@Test
	public void publishRefusesWhatIsMissingAndKeepsDrafts() throws Exception {
		publish("旧的秘密", "初恋");
		// Opening the editor with a topic preselects it as a tag and confirms this with a toast.
		UIHelper.editMimi(ac, "暗恋");
		Intent intent = next();
		EditMimi first = Robolectric.buildActivity(EditMimi.class, intent).setup().get();
		assertEquals("已经添加秘密话题：暗恋", ShadowToast.getTextOfLatestToast());
		type(first, R.id.edit_mimi_pub_title, "草稿标题");
		type(first, R.id.edit_mimi_pub_content, "太短的内容");

		// A second editor built from the same intent shows the first one's title, content and tag,
		// so drafts are kept across instances.
		EditMimi edit = Robolectric.buildActivity(EditMimi.class, intent).setup().get();
		assertEquals("草稿标题", text(edit, R.id.edit_mimi_pub_title));
		assertEquals("太短的内容", text(edit, R.id.edit_mimi_pub_content));
		assertEquals("暗恋", text(edit, R.id.edit_mimi_pub_tags));
		View more = edit.findViewById(R.id.edit_mimi_pub_footbar_view_more);
		// The checks run in a fixed order: content length first (while the title is filled), then
		// an empty title, then age, then category. Each step fixes the previous refusal to reach
		// the next.
		assertEquals("请输入秘密内容,内容最少20个字符", refusal(edit));
		type(edit, R.id.edit_mimi_pub_title, "");
		assertEquals("请输入秘密标题", refusal(edit));
		type(edit, R.id.edit_mimi_pub_title, "草稿标题");
		type(edit, R.id.edit_mimi_pub_content, CONTENT);
		assertEquals("请选择你当前年龄", refusal(edit));
		assertEquals(View.VISIBLE, more.getVisibility());
		pick(edit, R.id.edit_mimi_pub_current_age_wrap, "30岁");
		click(edit, R.id.edit_mimi_pub_footbar_more);
		// The footbar button hides the more panel. The category refusal shows it again so the
		// missing field is visible.
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("请选择你秘密所属分类", refusal(edit));
		assertEquals(View.VISIBLE, more.getVisibility());
		// Still one mimi in the new list, so no refused submit reached the server.
		assertEquals(1, ac.getMimiList(MimiList.CATALOG_NEW, 1, true).getMimilist().size());

		// the picker takes no fourth tag
		click(edit, R.id.edit_mimi_pub_tags_wrap);
		Intent tagsIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The editor's intent is given three tags before the picker is built, so the picker starts
		// full.
		tagsIntent.putExtra("tags", "一 二 三");
		GetTagsActivity tags = Robolectric.buildActivity(GetTagsActivity.class, tagsIntent).setup().get();
		ListView list = tags.findViewById(R.id.get_tags_page_tag_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Picking the one server tag is refused as a fourth, and the input stays as it was.
		assertEquals("每个秘密最多3个标签,你可删除已有标签再添加", ShadowToast.getTextOfLatestToast());
		assertEquals("一 二 三", text(tags, R.id.get_tags_page_tags_input));
	}

	private static String refusal(EditMimi edit) {
		// The toast shadow is reset first, so the result comes from this click alone.
		ShadowToast.reset();
		click(edit, R.id.rightButtonImg);
		return ShadowToast.getTextOfLatestToast();
	}

	private EditMimiAttach openAttach(int id, String from, int createTime) {
		Intent intent = new Intent(ac, EditMimiAttach.class).putExtra("id", id).putExtra("from_type", from)
				.putExtra("create_time", createTime);
		EditMimiAttach attach = Robolectric.buildActivity(EditMimiAttach.class, intent).setup().get();
		// The cover hides once the mimi has loaded, so waiting for GONE means the form is ready.
		waitFor(() -> attach.findViewById(R.id.edit_mimi_attach_content_cover_ll).getVisibility() == View.GONE);
		return attach;
	}

	@Test
	public void detailsFromTheUserCentreAreStoredAndShownOnTheDetail() throws Exception {
		// Registering logs amy in, so the details are saved under her login as the author.
		ac.register("amy", "secret");
		Mimi mine = publish("我的秘密", "");
		EditMimiAttach attach = openAttach(mine.getId(), "userCenter", 0);
		assertEquals("我的秘密", text(attach, R.id.edit_mimi_attach_content_title));
		type(attach, R.id.edit_mimi_attach_content_attach_content, "后来我们在一起了");
		pick(attach, R.id.edit_mimi_attach_content_sex_wrap, "女");
		pick(attach, R.id.edit_mimi_attach_content_degree_wrap, "本科");
		pick(attach, R.id.edit_mimi_attach_content_job_position_wrap, "IT互联网行业");
		pick(attach, R.id.edit_mimi_attach_content_family_state_wrap, "单亲家庭");
		pick(attach, R.id.edit_mimi_attach_content_income_wrap, "3000-5000");
		click(attach, R.id.edit_mimi_attach_head_sub_btn);
		confirm();
		waitFor(() -> "提示：完善秘密成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent detail = next();
		assertEquals(MimiDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(mine.getId(), detail.getIntExtra("id", 0));

		Mimi stored = ac.getMimi(mine.getId(), true);
		// The picked labels are stored as codes: sex 2, degree 4, job 14, family 2 and income 4.
		// The detail page turns some of them back into wording such as "女性" and "本科生".
		assertEquals(List.of(2, 4, 14, 2, 4), List.of(stored.getSex(), stored.getDegree(), stored.getJobPosition(),
				stored.getFamilyState(), stored.getIncome()));
		assertEquals("后来我们在一起了", stored.getAttachContent());

		MimiDetail page = Robolectric.buildActivity(MimiDetail.class, detail).setup().get();
		waitFor(() -> text(page, R.id.mimi_detail_content_relevant_sex).equals("女性"));
		assertEquals("本科生", text(page, R.id.mimi_detail_content_relevant_degree));
		assertEquals("IT互联网行业", text(page, R.id.mimi_detail_content_relevant_job_position));
		assertEquals("单亲家庭", text(page, R.id.mimi_detail_content_relevant_family_state));
		assertEquals("追加秘密：后来我们在一起了", text(page, R.id.mimi_detail_listitem_attach_content));
	}

	@Test
	public void detailsNeedOnePickAndSkipAsksThenOpensTheDetail() throws Exception {
		Mimi anonymous = publish("无名的秘密", "");
		EditMimiAttach attach = openAttach(anonymous.getId(), "edit", anonymous.getCreateTime());
		// The extra-text field stays hidden on this page.
		assertEquals(View.GONE, attach.findViewById(R.id.edit_mimi_attach_content_attach_content_wrap).getVisibility());
		click(attach, R.id.edit_mimi_attach_head_sub_btn);
		// Submitting with nothing picked is refused with a toast.
		assertEquals("你至少得选择一个内容", ShadowToast.getTextOfLatestToast());

		click(attach, R.id.edit_mimi_attach_head_skip);
		// Skipping asks first: nothing starts until the dialog is confirmed, and then the detail
		// page opens for this id.
		assertNull(next());
		confirm();
		assertEquals(anonymous.getId(), next().getIntExtra("id", 0));
		// An id the server does not hold shows a toast on load. Skip still opens the detail page
		// with 9999.
		Intent gone = new Intent(ac, EditMimiAttach.class).putExtra("id", 9999).putExtra("from_type", "edit");
		EditMimiAttach unloaded = Robolectric.buildActivity(EditMimiAttach.class, gone).setup().get();
		waitFor(() -> "提示：秘密不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
		click(unloaded, R.id.edit_mimi_attach_head_skip);
		confirm();
		assertEquals(9999, next().getIntExtra("id", 0));

		// published without login, the time of publishing proves the author
		pick(attach, R.id.edit_mimi_attach_content_sex_wrap, "男");
		click(attach, R.id.edit_mimi_attach_head_sub_btn);
		confirm();
		waitFor(() -> "提示：完善秘密成功".equals(ShadowToast.getTextOfLatestToast()));
		// "男" is stored as sex 1.
		assertEquals(1, ac.getMimi(anonymous.getId(), true).getSex());
	}

	@Test
	public void localMimisAreListedOpenedAndDeleted() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		// The local-mimi entry is hidden while there are no local mimis. Setting is rebuilt after
		// adding them so it reads them again.
		assertEquals(View.GONE, setting.findViewById(R.id.setting_local_mimi_wrap).getVisibility());
		ac.addLocalMimi(ac, publish("第一条", ""));
		ac.addLocalMimi(ac, publish("第二条", ""));

		setting = Robolectric.buildActivity(Setting.class).setup().get();
		click(setting, R.id.setting_local_mimi_wrap);
		AnonymousActivity local = Robolectric.buildActivity(AnonymousActivity.class, next()).setup().get();
		assertEquals(View.GONE, local.findViewById(R.id.anonymous_no_mimi_ll).getVisibility());
		ListView list = local.findViewById(R.id.anonymous_mimi_list_listview);
		// The newest local mimi is first, at position 1 under the header. Clicking position 2
		// opens the older one, passing its title as mimi_title.
		assertEquals("第二条", rowTitle(list, 1));
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent detail = next();
		assertEquals(MimiDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("第一条", detail.getStringExtra("mimi_title"));

		// A long click and confirm delete one local mimi, and the list refreshes in place.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		confirm();
		assertEquals(1, ac.getLocalMimi(ac).getMimilist().size());
		assertEquals("第一条", rowTitle(list, 1));

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		confirm();
		// After the last deletion, a rebuilt screen shows its empty-state layout.
		local = Robolectric.buildActivity(AnonymousActivity.class).setup().get();
		assertEquals(View.VISIBLE, local.findViewById(R.id.anonymous_no_mimi_ll).getVisibility());
	}
}
