/*
 * Robolectric tests check four custom widgets inflated from the app's layouts with no activity and
 * a plain Application: the pull-to-refresh threshold, page-change notices, toggle notices, and
 * gallery dots that follow a timer.
 */
package com.ai9475.mimi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ai9475.mimi.R;
import com.ai9475.mimi.common.MyAdGallery;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 各界面依赖的控件规则：下拉刷新、翻页通知、开关通知、幻灯片圆点 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // 控件不依赖 AppContext
public class WidgetsTest {

	/**
	 * A null parent inflates the layout as a standalone view tree.
	 */
	private View inflate(int layout) {
		return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
	}

	/**
	 * Builds a single-pointer event at x 10 and the given y, with the down time and event time
	 * both set to now.
	 */
	private static MotionEvent touch(int action, float y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, 10, y, 0);
	}

	@Test
	public void pullAndReleaseRefreshesOnce() {
		PullToRefreshListView list = (PullToRefreshListView) inflate(R.layout.anonymous)
				.findViewById(R.id.anonymous_mimi_list_listview);
		// A one-element array lets the anonymous listener increment a count that the test can read
		// back.
		final int[] refreshed = {0};
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshed[0]++;
			}
		});
		// 下拉不够就松开：不刷新
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		// A 20-pixel pull stays below the refresh threshold, and the 400-pixel pull below goes
		// past it.
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 120));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 120));
		assertEquals(0, refreshed[0]);
		// 拉够了再松开：刷新一次
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 500));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 500));
		assertEquals(1, refreshed[0]);
	}

	@Test
	public void setToScreenNotifiesListener() {
		ScrollLayout layout = (ScrollLayout) inflate(R.layout.about).findViewById(R.id.about_scrolllayout);
		final List<Integer> pages = new ArrayList<Integer>();
		layout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			public void OnViewChange(int view) {
				pages.add(view);
			}
		});
		// The listener receives each target screen in call order.
		layout.setToScreen(2);
		layout.setToScreen(0);
		assertEquals(List.of(2, 0), pages);
	}

	@Test
	public void tapFlipsToggleAndNotifies() {
		SlipToggleButton stb = (SlipToggleButton) inflate(R.layout.app_lock_set).findViewById(R.id.app_lock_state);
		final List<Boolean> states = new ArrayList<Boolean>();
		stb.SetOnChangedListener(new SlipToggleButton.OnChangedListener() {
			public void OnChanged(boolean checkState) {
				states.add(checkState);
			}
		});
		// setCheck sets the state without notifying. Each click then flips the state and reports
		// the new value: true, then false, then true.
		stb.setCheck(true);
		assertTrue(states.isEmpty());
		stb.performClick();
		stb.performClick();
		assertEquals(List.of(false, true), states);
	}

	@Test
	public void focusedDotFollowsTheSlide() {
		View header = inflate(R.layout.frame_hot_ad);
		MyAdGallery gallery = (MyAdGallery) header.findViewById(R.id.slideGallery);
		LinearLayout dots = (LinearLayout) header.findViewById(R.id.slideGalleryDot);
		// Three image URLs give three dots, and the slide interval is 3000 ms.
		gallery.start(RuntimeEnvironment.getApplication(), new String[] { "", "", "" }, new int[] {}, 3000,
				dots, R.drawable.dot_focused, R.drawable.dot_normal);
		assertEquals(3, dots.getChildCount());
		assertFocusedDot(dots, 0);
		// Advancing the main looper by one interval moves the slide on once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFocusedDot(dots, 1);
		gallery.stopTimer();
		// Two more intervals pass after stopTimer with the focused dot unchanged, so the timer no
		// longer advances the slide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertFocusedDot(dots, 1);
	}

	/**
	 * Each dot's drawable is compared by the resource id it was created from: the focused drawable
	 * only at index, and the normal one everywhere else.
	 */
	private static void assertFocusedDot(LinearLayout dots, int index) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			assertEquals("dot " + i, i == index ? R.drawable.dot_focused : R.drawable.dot_normal, res);
		}
	}
}
