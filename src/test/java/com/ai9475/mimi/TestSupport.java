package com.ai9475.mimi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** Test helper: lets the app's worker threads finish and runs what they post to the main looper. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Idles the main looper until the condition holds (a condition that throws does not hold yet); fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			RuntimeException notYet = null;
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				notYet = e; // a view the condition reads may not be laid out yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time", notYet);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Tells the list's scroll listener that a fling stopped where the list now stands: two state changes in a row. */
	public static void flingStops(ListView list) {
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Idles the main looper for half a second, so that replies still on their way are handled too. */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}
}
