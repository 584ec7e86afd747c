/*
 * Checks where AppStart leads on launch, depending on two stored properties. With no intro flag it
 * finishes at once and opens the intro screen, whose button opens Main. With the flag set it fades
 * into Main, or into the unlock screen when a lock code is stored. next pops started intents one
 * at a time from the application's queue.
 */
package com.ai9475.mimi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.ai9475.mimi.ui.About;
import com.ai9475.mimi.ui.AppLockActivity;
import com.ai9475.mimi.ui.Main;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsIntroWhoseButtonGoesHome() {
		AppStart start = Robolectric.buildActivity(AppStart.class).create().get();
		// Finishing already in onCreate means the splash is never shown on the first run.
		assertTrue(start.isFinishing());
		Intent intro = next();
		assertEquals(About.class.getName(), intro.getComponent().getClassName());
		assertEquals("introduce", intro.getStringExtra("type"));

		About about = Robolectric.buildActivity(About.class, intro).setup().get();
		// Robolectric 也跑完了已结束的启动屏的渐变（设备上它不会显示），丢掉它启动的页面
		while (next() != null) {
		}
		about.findViewById(R.id.about_main_btn).performClick();
		assertEquals(Main.class.getName(), next().getComponent().getClassName());
		assertTrue(about.isFinishing());
	}

	@Test
	public void laterRunFadesIntoMain() {
		// Marking the intro as seen moves AppStart off the first-run path.
		app.setProperty("conf_app_frist_introduce", "looked");
		long shown = SystemClock.uptimeMillis();
		// Robolectric 在显示页面时就把 3 秒的渐变跑完
		Robolectric.buildActivity(AppStart.class).setup();
		assertEquals(Main.class.getName(), next().getComponent().getClassName());
		// Main is started only after the looper clock has passed the full fade.
		assertTrue(SystemClock.uptimeMillis() - shown >= 3000);
	}

	@Test
	public void lockCodeOpensUnlockPageInsteadOfMain() {
		app.setProperty("conf_app_frist_introduce", "looked");
		app.setProperty("conf_app_lock_pwd", "1234");
		Robolectric.buildActivity(AppStart.class).setup();
		Intent lock = next();
		assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals("unlock", lock.getStringExtra("type"));
		// Idling past the fade starts nothing more, so the unlock screen replaces Main rather than
		// coming before it.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertNull(next());
	}
}
