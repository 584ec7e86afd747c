/*
 * ViewGroup that lays its children side by side, each sized to the layout, and shows one page at a
 * time by scrolling horizontally. onInterceptTouchEvent takes over a gesture once horizontal
 * motion beats both the touch slop and the vertical motion. onTouchEvent then drags the content
 * and, on release, picks the previous or next page for a fast fling or the nearest page otherwise,
 * animating there with the Scroller that computeScroll advances frame by frame. mCurScreen holds
 * the current page, and the listener hears of changes from setToScreen and snapToScreen.
 */
package com.ai9475.mimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动切换的多页布局：每个子视图占一页
 */
public class ScrollLayout extends ViewGroup {

	private static final int SNAP_VELOCITY = 600;	//快速滑动翻页的速度(像素/秒)

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean isScroll = true;	//是否允许手指滑动翻页
	private OnViewChangeListener mOnViewChangeListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setIsScroll(boolean b) {
		this.isScroll = b;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured to exactly the layout's own size, so page n starts at n times
		// the width.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Realigns to the current page after a layout, e.g. when the width changes, unless an
		// animation is still running.
		if (mScroller.isFinished())
			scrollTo(mCurScreen * getWidth(), 0);
	}

	/** 直接跳到某页，并通知监听器 */
	public void setToScreen(int whichScreen) {
		// Clamps to a valid page: with 3 children, 5 becomes 2 and -1 becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mScroller.forceFinished(true);
		mCurScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
		// Notifies even when the page did not change, unlike snapToScreen.
		if (mOnViewChangeListener != null)
			mOnViewChangeListener.OnViewChange(mCurScreen);
	}

	/** 滑动到某页，页码变化时通知监听器 */
	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0)
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		boolean changed = whichScreen != mCurScreen;
		// mCurScreen changes at once, before the animation ends, so the listener already sees the
		// target page.
		mCurScreen = whichScreen;
		invalidate();
		if (changed && mOnViewChangeListener != null)
			mOnViewChangeListener.OnViewChange(mCurScreen);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps requesting frames until the Scroller reports it has finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isScroll)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// Intercepts a down only while an animation runs, so a touch can catch a moving page;
			// otherwise children receive the down.
			return !mScroller.isFinished();
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			//横向移动超过阈值且大于纵向移动时，由本布局接管
			return dx > mTouchSlop && dx > Math.abs(ev.getY() - mLastMotionY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isScroll)
			return false;
		// Obtained lazily on the first event of a gesture and recycled on up or cancel.
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished())
				mScroller.abortAnimation();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (getChildCount() - 1) * getWidth();
			// Moving the finger left lowers x and raises scrollX; the result is clamped between
			// the first and last page, so there is no overscroll.
			int newX = (int) (getScrollX() + mLastMotionX - x);
			mLastMotionX = x;
			scrollTo(Math.max(0, Math.min(newX, max)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Velocity is in pixels per second after computeCurrentVelocity(1000); a rightward
			// fling faster than 600 goes back a page and a leftward one forward, with snapToScreen
			// clamping at the ends.
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else if (getWidth() > 0) {
				// Rounds to the nearest page: width 480 and scrollX 250 give (250 + 240) / 480 =
				// 1.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	public interface OnViewChangeListener {
		public void OnViewChange(int view);
	}
}
