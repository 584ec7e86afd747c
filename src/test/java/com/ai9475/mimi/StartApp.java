/*
 * Publishes the four SAMPLES to the empty stub server through editMimi, then follows the chain of
 * started activities from AppStart until Main is built, tapping through the intro screen if it
 * comes first. It then polls until each list, the first hot-tag view and the hot header's slides
 * have loaded. After that it prints the tab labels, the rows, the slide count and the tags. A
 * timeout is only printed, so the output still shows whatever did load.
 */
package com.ai9475.mimi;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.ui.About;
import com.ai9475.mimi.ui.Main;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * 启动命令（README：mvn -B -q test -Pstart）：启动替身服务器，在 Robolectric 中运行 AppStart，
 * 等启动屏结束，打开它启动的页面（第一次是引导页，然后是首页），等首页加载完，打印首页显示的内容。
 * 类名不以 Test 结尾，普通的测试运行不包括它。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Each sample is title|contents|tags, split on the literal bar in start; the tags inside are
	 * separated by spaces.
	 */
	private static final String[] SAMPLES = {
			"第一次心动|那年夏天在图书馆遇见他，之后每天都去同一个位置坐着，只为了能多看他一眼。|初恋 暗恋",
			"不敢说的话|和最好的朋友喜欢上同一个人，我选择了退出，可是到现在还是忘不掉那个人。|暗恋 友情",
			"工作的压力|每天加班到深夜，家里人都以为我过得很好，其实我已经很久没有睡过一个好觉了。|工作 压力",
			"小小的愿望|希望明年可以带爸妈出去旅行一次，他们辛苦了一辈子，还没有坐过飞机呢。|家庭 愿望" };

	@Test
	public void start() throws Exception {
		StubServer.start();
		AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		// 服务器从空开始：先像应用一样发布几条秘密
		for (String sample : SAMPLES) {
			String[] f = sample.split("\\|");
			Mimi mimi = new Mimi();
			mimi.setTitle(f[0]);
			mimi.setContents(f[1]);
			mimi.setTags(f[2]);
			// Every sample shares the same age, category id and username; only the three split
			// fields differ.
			mimi.setCurrentAge(24);
			mimi.setCateId(1);
			mimi.setUsername("路人");
			ac.editMimi(mimi);
		}

		ActivityController<AppStart> splash = Robolectric.buildActivity(AppStart.class).create();
		// 第一次启动时 AppStart 在 onCreate 里就结束了，设备上不再显示；否则等启动屏渐变结束
		if (!splash.get().isFinishing()) {
			splash.start().resume().visible();
			// 3500 ms leaves some margin over the fade's 3 seconds, so the splash has started its
			// next screen before the loop reads the queue.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
		}

		Main main = null;
		Intent next;
		// Each pass pops one started intent; tapping the intro button starts Main, which the next
		// pass picks up. The loop stops once Main is built or the queue is empty.
		while (main == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			String name = next.getComponent().getClassName();
			System.out.println("打开：" + name);
			if (name.equals(About.class.getName())) {
				// Building from the intent keeps its extras, which the intro screen reads.
				About about = Robolectric.buildActivity(About.class, next).setup().get();
				System.out.println("  引导页：" + text(about, R.id.about_description) + "  [" + text(about, R.id.about_main_btn) + "]");
				about.findViewById(R.id.about_main_btn).performClick();
			} else if (name.equals(Main.class.getName())) {
				main = Robolectric.buildActivity(Main.class, next).setup().get();
			}
		}
		if (main == null) {
			System.out.println("没有打开首页");
			return;
		}
		// The lambda below cannot capture main, which is reassigned, so a final copy is taken.
		final Main m = main;
		final ListView hot = (ListView) m.findViewById(R.id.frame_listview_hot);
		final ListView news = (ListView) m.findViewById(R.id.frame_listview_new);
		try {
			// Each check needs a server reply: a tag on each list and on the first hot-tag view
			// marks it as filled, and the slides show up as dots in the hot header.
			TestSupport.waitFor(() -> hot.getTag() != null && news.getTag() != null
					&& m.findViewById(R.id.frame_huati_tag_1).getTag() != null && slideCount(hot) > 0);
		} catch (AssertionError e) {
			System.out.println("（10 秒内没有全部加载完）");
		}
		// One more idle runs anything posted after the last check, before the views are read.
		shadowOf(getMainLooper()).idle();

		System.out.println("首页标签页：" + text(m, R.id.frame_btn_hot) + " | " + text(m, R.id.frame_btn_new) + " | "
				+ text(m, R.id.frame_btn_discovery));
		System.out.println("最热：");
		rows(hot);
		System.out.println("最新：");
		rows(news);
		System.out.println("幻灯片：" + slideCount(hot) + " 张");
		System.out.println("热门标签：" + text(m, R.id.frame_huati_tag_1) + " " + text(m, R.id.frame_huati_tag_2) + " "
				+ text(m, R.id.frame_huati_tag_3) + " " + text(m, R.id.frame_huati_tag_4));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 打印列表的每一行（跳过表头） */
	private static void rows(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are built fresh from the adapter, so the list needs no layout; header views
			// match neither branch and print nothing.
			View row = adapter.getView(i, null, lv);
			TextView title = (TextView) row.findViewById(R.id.mimi_listitem_title);
			TextView more = (TextView) row.findViewById(R.id.listview_foot_more);
			if (title != null) {
				System.out.println("  " + title.getText() + " — "
						+ ((TextView) row.findViewById(R.id.mimi_listitem_contents)).getText());
			} else if (more != null) {
				System.out.println("  （" + more.getText() + "）");
			}
		}
	}

	/** 幻灯片在最热列表的表头里，每张一个圆点 */
	private static int slideCount(ListView hot) {
		// Headers come first in the adapter, so positions below getHeaderViewsCount are header
		// views. The first one with a dot strip gives the count, and 0 means no header had one.
		for (int i = 0; i < hot.getHeaderViewsCount(); i++) {
			LinearLayout dots = (LinearLayout) hot.getAdapter().getView(i, null, hot).findViewById(R.id.slideGalleryDot);
			if (dots != null)
				return dots.getChildCount();
		}
		return 0;
	}
}
